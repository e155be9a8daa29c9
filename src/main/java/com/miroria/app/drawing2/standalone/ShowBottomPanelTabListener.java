package com.miroria.app.drawing2.standalone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener that selects the bottom panel tab. */
class ShowBottomPanelTabListener implements ActionListener
{
	ShowBottomPanelTabListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void actionPerformed(ActionEvent e) {
		app.tabs.setSelectedComponent(app.bottomPanel);
	}
}
