/*
 * Listens for viewport changes. In mode 0 it resets the view's vertical position to 0 only when it
 * has gone negative; in any other mode it resets y to 0 on every change.
 */
package com.miroria.app.configuration;

import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportClampListener implements ChangeListener
{
	ViewportClampListener(ConfigScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void stateChanged(ChangeEvent ev)
	{
		// Prevent entire config panel being scrolled beyond top of viewport
		JViewport viewport = screen.scrollPane.getViewport();
		Point viewPos = viewport.getViewPosition();
		if (ConfigScreen.mode == 0 && viewPos.y >= 0)
			return;
		// Only y is reset and x keeps its value; for example, (30, -12) becomes (30, 0).
		viewPos.y = 0;
		viewport.setViewPosition(viewPos);
	}

	private final ConfigScreen screen;
}
