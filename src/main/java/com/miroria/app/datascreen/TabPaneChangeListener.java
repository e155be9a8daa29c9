package com.miroria.app.datascreen;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A record tab chosen by the user makes its record the current one of the screen's record group; the screen
 * then shows it.
 */
class TabPaneChangeListener implements ChangeListener {

	final PageTabbedPane pane;

	TabPaneChangeListener(PageTabbedPane pane) {
		this.pane = pane;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (pane.suppressChange || pane.host == null)
			return;
		int index = pane.getSelectedIndex();
		if (index < 0)
			return;
		pane.markPageModified(false);
		pane.host.refresh();
	}
}
