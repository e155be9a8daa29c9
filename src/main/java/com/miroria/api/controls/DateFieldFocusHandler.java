package com.miroria.api.controls;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DateFieldFocusHandler extends FocusAdapter {
	final DateField owner;
	DateFieldFocusHandler (DateField dateField) {
		owner = dateField;
	}

	/**
	 * Validate the date if the focus really left the date field.
	 * @param event focus lost event
	 */
	@Override
	public void focusLost (FocusEvent event) {
		if ((event.getSource() == owner)) {
			boolean temporary = event.isTemporary();
			if (!BasicFreeDialog.bypassFlag) {
				if (temporary)
					return;
				owner.validateInput();
			}
		}
	}
}
