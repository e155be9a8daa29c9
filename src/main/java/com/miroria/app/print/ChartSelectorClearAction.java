package com.miroria.app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action to clear the chart selector selected elements
 */
class ChartSelectorClearAction implements ActionListener {

	final ChartSelector selector;

	/**
	 * Clears the selected items and empties the selectedCharts list
	 *
	 * @param e action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		selector.selectedItems.clear();
		selector.selectedCharts.setListData(selector.selectedItems);
	}

	/**
	 * Construct the action used in the selector to clear the selectedCharts list.
	 *
	 * @param s the chart selector
	 */
	ChartSelectorClearAction(ChartSelector s) {

		selector = s;
	}
}
