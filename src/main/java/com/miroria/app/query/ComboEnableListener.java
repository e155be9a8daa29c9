/*
 * Turns on the owning dialog's Apply button for every action event it receives; it never turns it
 * off.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComboEnableListener implements ActionListener
{
	final QueryEditDialog dialog;

	ComboEnableListener(QueryEditDialog d)
	{
		dialog = d;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.bApply.setEnabled(true);
	}
}
