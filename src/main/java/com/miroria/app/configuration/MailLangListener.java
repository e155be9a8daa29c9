/*
 * Passes any action to the static ConfigScreen.mailLang; the stored owner screen is not used.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MailLangListener
	implements ActionListener {
	final ConfigScreen owner;
	MailLangListener(ConfigScreen screen) {
		owner = screen;
	}

	public void actionPerformed(ActionEvent ae) {
		ConfigScreen.mailLang();
	}
}
