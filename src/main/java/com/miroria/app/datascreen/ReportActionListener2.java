package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReportActionListener2 implements ActionListener
{
	final ButtonPanel2 buttonPanel;
	final IconButton2 iconButton;

	ReportActionListener2(IconButton2 iconButton, ButtonPanel2 buttonPanel)
	{
		this.iconButton = iconButton;
		this.buttonPanel = buttonPanel;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if(source instanceof IconButton2)
			buttonPanel.activate();
	}
}
