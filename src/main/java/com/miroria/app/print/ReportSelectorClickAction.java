package com.miroria.app.print;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action that emulates a mouse click on the cancelButton.
 */
class ReportSelectorClickAction extends AbstractAction {

	/**
	 * Emulates a mouse click on the cancelButton.
	 *
	 * @param e action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		selector.cancelButton.doClick();
	}

	/**
	 * Construct
	 *
	 * @param s the selector for which this action will be performed
	 * @param action the action name
	 */
	ReportSelectorClickAction(ReportSelector s, String action) {

		super(action);

		selector = s;
	}

	final ReportSelector selector;
}
