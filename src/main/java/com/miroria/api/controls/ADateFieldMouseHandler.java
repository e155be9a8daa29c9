package com.miroria.api.controls;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ADateFieldMouseHandler extends MouseAdapter {
	final ADateField owner;
	ADateFieldMouseHandler(ADateField adateField) {
		owner = adateField;
	}

	/**
	 * Handle user double-click to enter the date in the date field.
	 * @param e the mouse clicked event.
	 */
	@Override
	public void mouseClicked (MouseEvent e) {
		boolean b = owner.isEditable();
		if (!BasicFreeDialog.bypassFlag) {
			if (!b)
				return;
			b = owner.isEnabled();
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (!b)
				return;
			b = (e.getClickCount() == 2)? true: false;
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (!b)
				return;
			b = (owner.value.length() != 0)? true: false;
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (b)
				return;
		}
		owner.setText (owner.parser.getCurrentDate());
	}

}
