/*
 * Opens a SupportMailDialog for the stored ActionPanel each time the action fires.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenPanelListener implements ActionListener
	{
	final ActionPanel panel;

	OpenPanelListener(ActionPanel panel)
		{
		this.panel = panel;
		}

	@Override
	public void actionPerformed(ActionEvent ae)
		{
		new SupportMailDialog(panel);
		}
	}
