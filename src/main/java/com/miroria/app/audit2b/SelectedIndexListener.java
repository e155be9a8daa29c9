package com.miroria.app.audit2b;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Combo-box item listener that stores the selected index as the panel's mode
 * and refreshes the panel.
 */
class SelectedIndexListener implements ItemListener
{
	/** The chart panel that owns the mode combo-box. */
	final ImageCanvas owner;

	/**
	 * Constructs the listener for the specified chart panel.
	 *
	 * @param analytechartpanel the parent chart panel
	 */
	SelectedIndexListener(ImageCanvas analytechartpanel)
	{
		owner = analytechartpanel;
	}

	/**
	 * Invoked when the combo-box selection changes.
	 *
	 * <p>Updates the owning panel's mode field to the selected index and triggers a refresh.</p>
	 *
	 * @param itemevent the item state-change event (ignored; the combo-box is read directly)
	 */
	@Override
	public void itemStateChanged(ItemEvent itemevent)
	{
		owner.mode = owner.typeCombo.getSelectedIndex();
		owner.refresh();
	}
}
