/*
 * Hides the license dialog when the action fires, without disposing of it, so the same dialog can
 * be shown again.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HideDialogListener
		implements ActionListener
	{
	final LicenseDialog dialog;

	HideDialogListener(LicenseDialog dialog)
		{
		this.dialog = dialog;
		}
		
    @Override
	public void actionPerformed(ActionEvent ae)
		{
		dialog.setVisible(false);
		}
	}
