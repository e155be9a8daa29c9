package com.miroria.app.setup;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the setup window cancels it, as its cancel button does.
 */
class WindowCloseListener extends WindowAdapter
{
	final SetupDialog dialog;

	WindowCloseListener(SetupDialog dialog)
	{
		this.dialog = dialog;
	}

	public void windowClosing(WindowEvent event)
	{
		dialog.cancelButton.doClick();
	}
}
