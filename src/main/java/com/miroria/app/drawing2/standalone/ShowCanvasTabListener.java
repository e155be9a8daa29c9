/*
 * Makes the drawing pane the selected tab in the app's shared tab control whenever the action
 * fires.
 */
package com.miroria.app.drawing2.standalone;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener that selects the drawing tab. */
class ShowCanvasTabListener implements ActionListener
{
	ShowCanvasTabListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void actionPerformed(ActionEvent e) {
		app.tabs.setSelectedComponent(app.drawPane);
	}
}
