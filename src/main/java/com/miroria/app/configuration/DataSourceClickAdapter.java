/*
 * On mouse release, has the outer panel's selector select the inner panel given at construction,
 * using the outer panel's current selected index.
 */
package com.miroria.app.configuration;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DataSourceClickAdapter extends MouseAdapter
{
	private final ConfigPanel innerPanel;
	private final ConfigPanel panel;

	DataSourceClickAdapter(ConfigPanel panel, ConfigPanel ip)
	{
		this.panel = panel;
		innerPanel = ip;
	}

	@Override
	public void mouseReleased(MouseEvent ev)
	{
		panel.selector.select(innerPanel, panel.selectedIndex);
	}
}
