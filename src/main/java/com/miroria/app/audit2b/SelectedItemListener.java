package com.miroria.app.audit2b;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Combo-box item listener that stores the selected item as the panel's
 * selected type and refreshes the panel.
 */
class SelectedItemListener implements ItemListener
{
	/** The chart panel that owns the combo-box. */
	final ImageCanvas owner;

	/**
	 * Constructs the listener for the specified chart panel.
	 *
	 * @param analytechartpanel the parent chart panel
	 */
	SelectedItemListener(ImageCanvas analytechartpanel)
	{
		owner = analytechartpanel;
	}

	/**
	 * Invoked when the combo-box selection changes.
	 *
	 * @param itemevent the item state-change event (ignored; selection is read directly)
	 */
	@Override
	public void itemStateChanged(ItemEvent itemevent)
	{
		owner.selectedType = (String)owner.analyteCombo.getSelectedItem();
		owner.refresh();
	}
}
