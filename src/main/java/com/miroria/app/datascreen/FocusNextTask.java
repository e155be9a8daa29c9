/*
 * Runnable that moves keyboard focus to the component that follows the listener's screen check box
 * in focus traversal order.
 */
package com.miroria.app.datascreen;

import java.awt.KeyboardFocusManager;

class FocusNextTask implements Runnable
{
	FocusNextTask(TabAdvanceItemListener listener)
	{
		this.listener = listener;
	}
	@Override
	public void run()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(listener.screenCheckBox);
	}

	private final TabAdvanceItemListener listener;
}
