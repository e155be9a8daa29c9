package com.miroria.app.drawing2.standalone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener that selects the canvas scroll tab. */
class ShowCanvasScrollTabListener implements ActionListener
{
	ShowCanvasScrollTabListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void actionPerformed(ActionEvent e) {
		app.tabs.setSelectedComponent(app.canvasScroll);
	}
}
