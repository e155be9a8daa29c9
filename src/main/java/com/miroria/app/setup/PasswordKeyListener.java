package com.miroria.app.setup;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Checks the password as it is typed in the user account dialog.
 */
class PasswordKeyListener extends KeyAdapter
{
	final UserAccountDialog dialog;

	PasswordKeyListener(UserAccountDialog dialog)
	{
		this.dialog = dialog;
	}

	public void keyReleased(KeyEvent event)
	{
		dialog.updateValidation();
	}
}
