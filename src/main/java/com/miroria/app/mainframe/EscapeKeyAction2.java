/*
 * Marks the licence dialog inactive, then hides and disposes it.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the licence information dialog on Escape.
 */
class EscapeKeyAction2 implements ActionListener
{
	final LicenseDialog2 dialog;

	EscapeKeyAction2(LicenseDialog2 dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event)
	{
		// Cleared before the window goes.
		dialog.active = false;
		dialog.setVisible(false);
		dialog.dispose();
	}
}
