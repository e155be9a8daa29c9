package com.miroria.api.controls;

import com.miroria.api.help.AHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the button. Displays a popup window showing information
 * on the given help topic.
 */
class InfoButtonListener implements ActionListener {
	
	/**
	 * Help topic to display.
	 */
	final String topic;
	
	/**
	 * Width of the popup window to display.
	 */
	final int width;
	
	/**
	 * Height of the popup window to display.
	 */
	final int height;
	
	/**
	 * Parent component associated with this listener.
	 */
	final InfoButton owner;
	
	/**
	 * Creates a new button listener with the specified properties.
	 *
	 * @param owner parent button
	 * @param topic help topic to display
	 * @param width width of the popup window
	 * @param height height of the popup window
	 * @see InfoButton
	 */
	
	InfoButtonListener(InfoButton owner, String topic, int width, int height) {
		this.owner = owner;
		this.topic = topic;
		this.width = width;
		this.height = height;
		}

	/**
	 * Displays the informational popup when the button is pressed.
	 * 
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void actionPerformed(ActionEvent e) {
		AHelp.showPopup(topic,owner,width,height);
		}
}
