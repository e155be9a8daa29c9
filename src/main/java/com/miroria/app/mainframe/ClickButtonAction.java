/*
 * Swing action that, when fired, presses the tip dialog's close button and so runs whatever that
 * button does.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClickButtonAction extends AbstractAction
{
	final TipDialog dialog;
	ClickButtonAction(TipDialog dialog, String name)
	{
		super(name);
		this.dialog = dialog;
	}
	public void actionPerformed(ActionEvent ae)
	{
		// A press time of 0 ms fires the click without a visible pressed delay.
		dialog.closeButton.doClick(0);
	}
}
