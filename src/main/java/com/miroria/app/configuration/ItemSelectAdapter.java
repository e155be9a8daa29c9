package com.miroria.app.configuration;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

// Selects the item under the mouse, or its linked value when the item's title is empty

class ItemSelectAdapter extends MouseAdapter
{
	ItemSelectAdapter(ConfigPanel panel)
	{
		this.panel = panel;
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{
		int m = ConfigScreen.mode;
		JComponent comp = (JComponent)ev.getSource();
		ValidatedField it = panel.itemLookup.getItem(comp);
		if (m == 0 && it == null)
			panel.selector.select(null, 0);
		else
		{
			if (it.title.equals(""))
			{
				panel.selector.select(it.primaryValue, panel.selectedIndex);
				if (m == 0)
					return;
			}
			panel.selector.select(it, panel.selectedIndex);
		}
	}

	private final ConfigPanel panel;
}
