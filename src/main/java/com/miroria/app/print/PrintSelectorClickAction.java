package com.miroria.app.print;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that emulates a mouse click on the printButton.
 */
class PrintSelectorClickAction extends AbstractAction {

	/**
	 * Emulates a mouse click on the printButton.
	 *
	 * @param e action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		selector.printButton.doClick();
	}

	/**
	 * Construct
	 *
	 * @param s the selector for which this action will be performed
	 * @param action the action name
	 */
	PrintSelectorClickAction(PrintSelector s, String action) {

		super(action);

		selector = s;
	}

	final PrintSelector selector;
}
