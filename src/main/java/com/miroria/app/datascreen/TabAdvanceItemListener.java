/*
 * Reacts to a screen check box being toggled. It records the selection as the box's filled state.
 * Unless the box is updating or has no screen, it validates the box and then either advances the
 * enclosing tabbed navigator or moves focus on.
 */
package com.miroria.app.datascreen;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class TabAdvanceItemListener implements ItemListener
{
	final ScreenCheckBox screenCheckBox;

	TabAdvanceItemListener(ScreenCheckBox screenCheckBox)
	{
		this.screenCheckBox = screenCheckBox;
	}

	public void itemStateChanged(ItemEvent itemEvent)
	{
		// Filled is recorded first, so it stays in step even during programmatic updates that
		// return early.
		screenCheckBox.filled = screenCheckBox.isSelected();
		if(screenCheckBox.updating || screenCheckBox.screen == null)
			return;
		screenCheckBox.Validate(true);
		if(screenCheckBox.filled && screenCheckBox.flag)
		{
			// Move on to the next tab, wrapping around after the last one
			JComponent parent = (JComponent)screenCheckBox.screen.getParent();
			if(parent instanceof TabbedNavigator)
			{
				TabbedNavigator tabbedNavigator = (TabbedNavigator)parent;
				// For example, with 4 tabs and tab 3 selected, i becomes 4, equals the count and
				// wraps to 0.
				int i = tabbedNavigator.getSelectedIndex() + 1;
				if(i == tabbedNavigator.getTabCount())
					i = 0;
				tabbedNavigator.setSelectedIndex(i);
			}
			return;
		}
		// A dirty check box keeps focus; otherwise FocusNextTask runs later on the event thread.
		if(screenCheckBox.dirty)
		{
			return;
		} else
		{
			SwingUtilities.invokeLater(new FocusNextTask(this));
			return;
		}
	}
}
