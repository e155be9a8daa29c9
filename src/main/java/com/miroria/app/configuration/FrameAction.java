package com.miroria.app.configuration;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action that forwards to the frame of its ConfigPanel.
 */
class FrameAction extends AbstractAction {

	final ConfigPanel configPanel;

	/**
	 * Constructor.
	 * @param configPanel The ConfigPanel instance.
	 * @param name The action name.
	 */
	FrameAction(ConfigPanel configPanel, String name) {

		//the action name
		super(name);

		this.configPanel = configPanel;

	}

	@Override
	public void actionPerformed(ActionEvent e) {

		this.configPanel.getFrame().performAction();

	}

}
