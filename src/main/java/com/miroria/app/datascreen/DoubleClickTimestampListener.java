/*
 * On a double click in an editable, enabled TimeField, fills the field with the current time from
 * ATime and validates it.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.ATime;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickTimestampListener extends MouseAdapter
{
	DoubleClickTimestampListener(TimeField timeField)
	{
		this.timeField = timeField;
	}
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Single clicks, and any click on a read-only or disabled field, change nothing.
		if (!timeField.isEditable() || !timeField.isEnabled() || e.getClickCount() != 2)
			return;
		ATime now = new ATime();
		now.setLong(false);
		// Spaces in the formatted time become zeros, so " 9" turns into "09".
		String text = now.toString().replace(' ','0');
		timeField.setText(text);
		timeField.Validate(false);
	}

	private final TimeField timeField;
}
