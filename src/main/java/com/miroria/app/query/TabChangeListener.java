/*
 * Resizes the tab pane to fit the newly selected screen, using the owner's changed flag so that
 * calls arriving while one is running return at once.
 */
package com.miroria.app.query;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener implements ChangeListener
{
	final QBuilderScreen owner;

	TabChangeListener(QBuilderScreen screen)
	{
		owner = screen;
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		if (QueryFrame.flowMode == 0) {
			if (owner.changed) return;
			owner.changed = true;
		}

		QBuilderScreen target;
		try
		{
			QBuilderScreen screen = (QBuilderScreen)owner.tabs.getSelectedComponent();
			target = screen;
			if (QueryFrame.flowMode == 0) {
				if (screen != null)
				{
					screen.setVisible(true);
					// Each tab run adds 40 px: a preferred height of 300 with 2 runs gives 380,
					// and the width is defaultWidth minus 20.
					int preferredHeight = screen.getPreferredSize().height + 40 * owner.tabs.getTabRunCount();
					owner.tabs.setSize(QBuilderScreen.defaultWidth - 20, preferredHeight);
				}
				target = owner;
			}
		}
		catch (Throwable e)
		{
			// The flag is cleared on failure too, so an error does not block later tab changes.
			owner.changed = false;
			throw e;
		}
		target.changed = false;
	}
}
