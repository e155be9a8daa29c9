package com.miroria.api.controls;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DateFieldMouseHandler extends MouseAdapter {
	final DateField owner;
	DateFieldMouseHandler (DateField dateField) {
		owner = dateField;
	}

	/**
	 * Handle user double-click to enter the date in the date field.
	 * @param e the mouse clicked event.
	 */
	@Override
	public void mouseClicked (MouseEvent e) {
		if (!BasicFreeDialog.bypassFlag) {
			if (!owner.isEditable())
				return;
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (!owner.isEnabled())
				return;
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (owner.date != null)
				return;
			if (e.getClickCount() != 2)
				return;
		}
		owner.setText (DateField.parser.getCurrentDate());
	}

}
