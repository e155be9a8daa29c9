package com.miroria.app.mainframe;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Ends the program when the closing tip frame is clicked with the Control key down.
 */
class ControlClickExitAdapter extends MouseAdapter
{
	final RandomTipFrame tipFrame;

	ControlClickExitAdapter(RandomTipFrame tipFrame)
	{
		this.tipFrame = tipFrame;
	}

	public void mouseClicked(MouseEvent event)
	{
		if(event.isControlDown())
		{
			tipFrame.setVisible(false);
			System.exit(0);
		}
	}
}
