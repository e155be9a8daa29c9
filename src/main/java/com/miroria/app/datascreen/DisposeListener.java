/*
 * Listener that closes the given DueDateDialog by disposing it whenever its source fires.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DisposeListener implements ActionListener
{
	DisposeListener(DueDateDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.dispose();
	}

	private final DueDateDialog dialog;
}
