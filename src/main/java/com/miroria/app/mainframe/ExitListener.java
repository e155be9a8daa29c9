package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ends the program when the timer of the closing tip frame runs out.
 */
class ExitListener implements ActionListener
{
	final RandomTipFrame tipFrame;

	ExitListener(RandomTipFrame tipFrame)
	{
		this.tipFrame = tipFrame;
	}

	public void actionPerformed(ActionEvent event)
	{
		tipFrame.setVisible(false);
		System.exit(0);
	}
}
