package com.miroria.app.drawing2.standalone;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Tab change listener for the content tab control. */
class TabChangeListener implements ChangeListener
{
	TabChangeListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() != app.tabs) return;
		Component active = app.tabs.getSelectedComponent();
		// Handle the tab being left.
		if (app.content == app.bottomPanel)
		{
			app.applyXmlEditorText();
			if (active != app.drawPane) app.updateDrawingView();
		}
		else if (app.content == app.drawPane)
		{
			app.updateXmlEditor();
		}
		// Handle the tab being entered.
		if (active != app.canvasScroll)
		{
			if (active == app.drawPane) app.updateDrawingView();
			else if (active == app.bottomPanel) app.updateConfigEditor();
		}
		app.content = active;
	}

}
