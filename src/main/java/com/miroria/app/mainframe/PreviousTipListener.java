/*
 * Forwards each action event to TipDialog.previousTip and ignores the event's contents.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The previous button of the tip dialog.
 */
class PreviousTipListener implements ActionListener
{
	final TipDialog dialog;

	PreviousTipListener(TipDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event)
	{
		dialog.previousTip();
	}
}
