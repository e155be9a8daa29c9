package com.miroria.api.controls;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Event listener for the WINDOW_CLOSING event. Passes the event on to the
 * owning dialog.
 */
class DialogCloseListener extends WindowAdapter {
	
	/**
	 * Dialog being closed.
	 */
	final BasicDialog owner;
	
	/**
	 * Creates a new listener watching the state of the specified parent.
	 *
	 * @param owner parent component
	 */
	
	DialogCloseListener(BasicDialog owner) {
		this.owner = owner;
		}

	/**
	 * This method is called when the window is closing. Calls
	 * {@link BasicDialog#onWindowClosing()} of the owning dialog.
	 * 
	 * @param e calling event
	 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
	 */

	@Override
	public void windowClosing(WindowEvent e) {
		owner.onWindowClosing();
		}
	}
