/*
 * Scrolls the panel's selector by the pointer's vertical movement since the last recorded drag
 * position, then records the new y.
 */
package com.miroria.app.configuration;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class DragMotionAdapter extends MouseMotionAdapter
{
	DragMotionAdapter(ConfigPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void mouseDragged(MouseEvent ev)
	{
		boolean popup = ev.isPopupTrigger();
		int display = popup ? 1 : 0;
		// In mode 0 a popup-trigger drag is ignored, and otherwise the scroll is the change in y;
		// for example, moving from 40 to 55 scrolls by 15. In other modes the scroll is 1 for a
		// popup trigger and 0 otherwise.
		if (ConfigScreen.mode == 0)
		{
			if (popup)
				return;
			display = ev.getY() - panel.dragY;
		}
		int d = display;
		panel.dragY = ev.getY();
		panel.selector.scroll(d);
	}

	private final ConfigPanel panel;
}
