/*
 * Passes any action to the static ConfigScreen.saveLang; the stored owner screen is not used.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveLangListener
	implements ActionListener {
	final ConfigScreen owner;
	SaveLangListener(ConfigScreen screen) {
		owner = screen;
	}

	public void actionPerformed(ActionEvent ae) {
		ConfigScreen.saveLang();
	}
}
