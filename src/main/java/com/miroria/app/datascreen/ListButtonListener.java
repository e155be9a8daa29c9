/*
 * Calls activate on the button panel when the action event comes from a ListButton, and ignores
 * events from any other source.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ListButtonListener implements ActionListener
{
	final ButtonPanel2 buttonPanel;
	final ListButton iconButton;

	ListButtonListener(ListButton iconButton, ButtonPanel2 buttonPanel)
	{
		this.iconButton = iconButton;
		this.buttonPanel = buttonPanel;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source instanceof ListButton)
			buttonPanel.activate();
	}
}
