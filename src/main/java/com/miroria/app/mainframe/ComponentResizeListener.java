package com.miroria.app.mainframe;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the bounds of the main window as a machine property whenever it is
 * moved or resized, so the next start restores them.
 */
class ComponentResizeListener extends ComponentAdapter
{
	final MiroriaFrame frame;

	ComponentResizeListener(MiroriaFrame frame)
	{
		this.frame = frame;
	}

	public void componentResized(ComponentEvent event)
	{
		frame.storeBounds();
	}

	public void componentMoved(ComponentEvent event)
	{
		frame.storeBounds();
	}
}
