package com.miroria.api.framework.gui;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * 
 * Class used to display messages to the user
 *
 */
public class MessageDialog {

	/**
	 * Method that shows a message/option/info dialog to the user
	 * 
	 * @param parent Parent Component
	 * @param msg Message to show
	 * @param title Dialog Title
	 * @param type JOptionPane Option Type (Error / Info / etc)
	 */
	public static void show(Component parent, String msg, String title, int type) {
		JDialog dlg = MessageDialog.createDialog(parent, msg, title, type, false);
		dlg.setVisible(true);
	}

	/**
	 * Method that shows a message/option/info dialog to the user
	 * 
	 * @param parent Parent Component
	 * @param msg Message to show
	 * @param title Dialog Title
	 * @param type JOptionPane Option Type (Error / Info / etc)
	 * @param alwaysOnTop True if the dialog has to stay on top of other windows
	 */
	public static void show(Component parent, String msg, String title, int type, boolean alwaysOnTop) {
		JDialog dlg = MessageDialog.createDialog(parent, msg, title, type, alwaysOnTop);
		dlg.setVisible(true);
	}

	private static JDialog createDialog(Component parent, String msg, String title, int type, boolean alwaysOnTop) {
		JDialog dlg = new JOptionPane(msg, type).createDialog(parent, title);
		dlg.setModal(true);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dlg.setAlwaysOnTop(alwaysOnTop);
		return dlg;
	}
}
