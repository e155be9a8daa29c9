package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * The close button of the tip dialog: closes it as its window would be,
 * so that the "show tips" choice is stored.
 */
class TipCloseListener implements ActionListener
{
	final TipDialog dialog;

	TipCloseListener(TipDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event)
	{
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
	}
}
