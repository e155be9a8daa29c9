/*
 * Ends the whole program when the action fires, by stopping the Java virtual machine with exit
 * status zero.
 */
package com.miroria.app.drawing2.standalone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for exit action. */
class ExitListener implements ActionListener
{
	ExitListener(DrawApp app) {
		this.app = app;
	}
	final DrawApp app;


	@Override
	public void actionPerformed(ActionEvent e) {
		System.exit(0);
	}
}
