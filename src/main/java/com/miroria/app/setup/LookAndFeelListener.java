package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Applies the look and feel chosen in the setup at once, as a preview.
 */
class LookAndFeelListener implements ActionListener
{
	final SetupDialog dialog;

	LookAndFeelListener(SetupDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event)
	{
		String look = (String)dialog.lookAndFeelCombo.getSelectedItem();
		if(look != null)
		{
			dialog.applyLookAndFeel(look);
			dialog.pack();
		}
	}
}
