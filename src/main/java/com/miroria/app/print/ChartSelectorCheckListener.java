package com.miroria.app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener that follows the set-unset of the selector checkbox
 */
class ChartSelectorCheckListener implements ActionListener {

	final ChartSelector selector;

	/**
	 * Stores the selection state of the check box in the selector
	 *
	 * @param e action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		selector.initialized = selector.checkBox.isSelected();
	}

	// Constructor
	ChartSelectorCheckListener(ChartSelector s) {

		selector = s;
	}
}
