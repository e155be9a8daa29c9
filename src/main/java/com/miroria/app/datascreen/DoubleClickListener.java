/*
 * Activates the button panel on a double click; any other click count is ignored because it must
 * equal exactly 2.
 */
package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter
{
	final ButtonPanel2 buttonPanel;

	DoubleClickListener(ButtonPanel2 buttonPanel)
	{
		this.buttonPanel = buttonPanel;
	}

	public void mouseClicked(MouseEvent e)
	{
		if(e.getClickCount() == 2)
			buttonPanel.activate();
	}
}
