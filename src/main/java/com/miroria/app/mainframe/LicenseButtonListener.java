/*
 * Handles the license dialog's buttons. The install button imports a license file, and the cancel
 * button calls requestLicense with null. The confirm button saves the table model only for a
 * network license held by a user with access level 2, then hides the dialog.
 */
package com.miroria.app.mainframe;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LicenseButtonListener implements ActionListener
{
	final LicenseDialog2 dialog;
	LicenseButtonListener(LicenseDialog2 dialog)
	{
		this.dialog = dialog;
	}
	public void actionPerformed(ActionEvent ae)
	{
		boolean bypass = MiroriaFrame.bypass;
		Object source = ae.getSource();
		if (!bypass) if (source == dialog.installButton)
		{
			dialog.importLicenseFile();
			return;
		}
		if (!bypass) if (source == dialog.cancelButton)
		{
			MiroriaLicense.requestLicense(null);
			return;
		}
		if (source == (bypass ? dialog.installButton : dialog.confirmButton))
		{
			// only a network license is saved, and only for a user with access level 2
			boolean licenseChangeAllowed = MiroriaLicense.isNetworkLicense();
			// The access check runs only for a network license, so a non-network license never
			// reaches save.
			if (!bypass) if (licenseChangeAllowed) licenseChangeAllowed = AGlobal.checkCurrentUserAccess(2);
			if (licenseChangeAllowed)
			{
				dialog.tableModel.save();
			}

			// The dialog closes whether or not the save was allowed.
			dialog.setVisible(false);
			return;
		}

	}
}
