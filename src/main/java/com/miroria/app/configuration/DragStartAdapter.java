/*
 * On press, records the y from which DragMotionAdapter measures drags and shows a hand cursor. On
 * release, restores the default cursor and clears the selection with select(null, 0).
 */
package com.miroria.app.configuration;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DragStartAdapter extends MouseAdapter
{
	DragStartAdapter(ConfigPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void mousePressed(MouseEvent ev)
	{
		panel.dragY = ev.getY();
		panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{
		panel.setCursor(Cursor.getDefaultCursor());
		panel.selector.select(null, 0);
	}

	private final ConfigPanel panel;
}
