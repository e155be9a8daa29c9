/*
 * On mouse release, selects the title label given at construction through the panel's selector, at
 * the panel's current selected index.
 */
package com.miroria.app.configuration;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TitleClickAdapter extends MouseAdapter
{
	private final TextItemLabel titleItem;
	private final ConfigPanel panel;

	TitleClickAdapter(ConfigPanel panel, TextItemLabel titleItem)
	{
		this.panel = panel;
		this.titleItem = titleItem;
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{
		panel.selector.select(titleItem, panel.selectedIndex);
	}

}
