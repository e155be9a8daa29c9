/*
 * When the watched component gains focus permanently, focus is handed on to the panel's first
 * button. Temporary gains, such as returning from another window, are ignored.
 */
package com.miroria.app.datascreen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusGrabAdapter extends FocusAdapter
{
	FocusGrabAdapter(ButtonPanel2 buttonPanel2)
	{
		panel = buttonPanel2;
	}
	@Override
	public void focusGained(FocusEvent e)
	{
		if (!e.isTemporary())
		{
			panel.firstButton.grabFocus();
		}
	}

	private final ButtonPanel2 panel;
}
