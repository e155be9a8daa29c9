package com.miroria.api.controls;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Event listener for the WINDOW_CLOSING event. Exits the application.
 */
final class ExitOnCloseListener extends WindowAdapter {
	
	/**
	 * This method is called when the window is closing. Exits the application.
	 * 
	 * @param e calling event
	 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
	 */

	@Override
	public void windowClosing(WindowEvent e) {
		System.exit(0);
		}
	}
