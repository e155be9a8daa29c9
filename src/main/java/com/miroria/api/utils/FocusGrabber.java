/*
 * Grabs keyboard focus for the given component whenever it runs as a task.
 */
package com.miroria.api.utils;

import javax.swing.JComponent;

public class FocusGrabber implements Runnable {
	private JComponent arg;
	
	public FocusGrabber(JComponent arg) {this.arg=arg;}
	@Override
	public void run() {arg.grabFocus();}
}
