/*
 * Shows an extended tooltip 20 pixels below the clicked label's on-screen position when that label
 * is clicked. The tip text is built from the dialog's current password, with null passed in place
 * of a confirmation value.
 */
package com.miroria.app.setup;

import com.miroria.api.setup.authentication.ChangePassword;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class ConfirmPasswordTipListener extends MouseAdapter
{
	final UserAccountDialog dialog;
	final JLabel tipLink;


	ConfirmPasswordTipListener(UserAccountDialog dialog, JLabel tipLink)
	{
		super();
		this.dialog = dialog;
		this.tipLink = tipLink;
	}


	@Override
	public void mouseClicked(MouseEvent e)
	{
		ChangePassword.showExtendedToolTip(
			tipLink
			, PasswordSetupDialog.transformTipText(dialog.passwordField.getPassword(), null)
			, tipLink.getLocationOnScreen().x
			, tipLink.getLocationOnScreen().y + 20);
	}

}
