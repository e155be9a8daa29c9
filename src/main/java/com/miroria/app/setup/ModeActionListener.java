package com.miroria.app.setup;

import com.miroria.api.controls.AButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Enables the arguments and the folder button of the machine tab only for
 * the second mode, which uses them.
 */
class ModeActionListener implements ActionListener
{
	final MachinePanel panel;
	final AButton button;

	ModeActionListener(MachinePanel panel, AButton button)
	{
		this.panel = panel;
		this.button = button;
	}

	public void actionPerformed(ActionEvent event)
	{
		boolean enabled = panel.modeCombo.getSelectedIndex() == 1;
		panel.argsField.setEnabled(enabled);
		if(panel.argsLabel != null)
		{
			panel.argsLabel.setEnabled(enabled);
		}
		button.setEnabled(enabled);
	}
}
