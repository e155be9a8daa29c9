/*
 * Shows an extended tooltip 20 pixels below the clicked label's on-screen position when that label
 * is clicked. Its text is built from both the new-password field and the confirmation field, so
 * the tip can reflect the new password and its confirmation together.
 */
package com.miroria.app.setup;

import com.miroria.api.setup.authentication.ChangePassword;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class PasswordStrengthTipListener extends MouseAdapter
{
	final PasswordSetupDialog dialog;
	final JLabel tipLink;


	PasswordStrengthTipListener(PasswordSetupDialog dialog, JLabel tipLink)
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
			, PasswordSetupDialog.transformTipText(dialog.newPasswordField.getPassword()
				, dialog.confirmPasswordField.getPassword())
			, tipLink.getLocationOnScreen().x
			, tipLink.getLocationOnScreen().y + 20);
	}

}
