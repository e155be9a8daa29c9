/*
 * Opens a new ParentDialog each time an action fires; the dialog is made visible only if its
 * initialize call returns true, and the stored panel is not read here.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdminDialogOpenListener implements ActionListener {

	AdminDialogOpenListener(AdministratorPanel administratorPanel) {
		super();
		this.administratorPanel = administratorPanel;
	}

	public void actionPerformed(ActionEvent e) {
		ParentDialog pd = new ParentDialog();
		pd.setVisible(pd.initialize());
	}
	final AdministratorPanel administratorPanel;

}
