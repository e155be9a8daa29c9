package com.miroria.app.drawing2.standalone;

import com.miroria.api.drawing2.DrawConfig;
import com.miroria.api.drawing2.Drawing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener that creates a new drawing. */
class NewDrawingListener implements ActionListener
{
	NewDrawingListener(DrawApp app) {
		this.app = app;
	}

	final DrawApp app;

	@Override
	public void actionPerformed(ActionEvent e) {
		Dimension size = app.promptDrawingSize();
		// Make sure we have the new drawing size.
		if (null == size) return;

		// Get the drawing config for the entered name.
		DrawConfig config = app.loadConfig(app.configNameField.getText());
		// Create the drawing.
		Drawing d = app.createDrawing(size, config);
		// Show the new drawing.
		app.applyDrawing(d);
	}
}
