/*
 * Forwards the dialog window's closing event to the dialog's close listener.
 */
package com.miroria.app.configuration;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter
{
	WindowCloseAdapter(ConfigDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent ev)
	{
		dialog.closeListener.close();
	}

	private final ConfigDialog dialog;
}
