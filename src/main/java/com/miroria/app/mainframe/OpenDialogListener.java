/*
 * Opens a MailReportDialog for the stored ActionPanel each time the action fires.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenDialogListener implements ActionListener
	{
	final ActionPanel panel;

	OpenDialogListener(ActionPanel panel)
		{
		this.panel = panel;
		}

	@Override
	public void actionPerformed(ActionEvent ae)
		{
		new MailReportDialog(panel);
		}

	}
