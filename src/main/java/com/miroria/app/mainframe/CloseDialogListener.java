/*
 * Hides the given ActionPanel and then disposes of it whenever the listener's action fires.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseDialogListener implements ActionListener
	{
	final ActionPanel panel;

	CloseDialogListener(ActionPanel panel)
		{
		this.panel = panel;
		}

	@Override
	public void actionPerformed(ActionEvent ae)
		{
		panel.setVisible(false);
		panel.dispose();
		}
	}
