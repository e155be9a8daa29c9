package com.miroria.app.setup;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Shows the authentication value of the machine tab only for the third mode,
 * which takes one.
 */
class AuthModeListener implements ItemListener
{
	final MachinePanel panel;

	AuthModeListener(MachinePanel panel)
	{
		this.panel = panel;
	}

	public void itemStateChanged(ItemEvent event)
	{
		boolean withValue = panel.authCombo.getSelectedIndex() == 2;
		panel.authValueField.setVisible(withValue);
		panel.authLabel.setVisible(withValue);
		panel.revalidate();
	}
}
