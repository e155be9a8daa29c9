package com.miroria.app.setup;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Escape in the setup presses its cancel button.
 */
class CancelAction extends AbstractAction
{
	final SetupDialog dialog;

	CancelAction(SetupDialog dialog, String name)
	{
		super(name);
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event)
	{
		dialog.cancelButton.doClick();
	}
}
