/*
 * When the language combo's selection is a Locale, turns the whole setup dialog to that locale's
 * reading direction and relays it out; any other selection is ignored.
 */
package com.miroria.app.setup;

import java.awt.ComponentOrientation;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

/**
 * Turns the setup to the reading direction of the language chosen.
 */
class LocaleListener implements ActionListener
{
	final SetupDialog dialog;

	LocaleListener(SetupDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event)
	{
		Object selected = dialog.localeCombo.getSelectedItem();
		if(selected instanceof Locale)
		{
			dialog.applyComponentOrientation(ComponentOrientation.getOrientation((Locale)selected));
			// Relays out the components after the orientation flip so left and right placements
			// swap.
			dialog.validate();
		}
	}
}
