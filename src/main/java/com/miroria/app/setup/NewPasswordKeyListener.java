package com.miroria.app.setup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Checks the new password as it is typed in the password setup.
 */
class NewPasswordKeyListener extends KeyAdapter
{
	final PasswordSetupDialog dialog;

	NewPasswordKeyListener(PasswordSetupDialog dialog)
	{
		this.dialog = dialog;
	}

	public void keyReleased(KeyEvent event)
	{
		dialog.updateOkState();
	}
}
