/*
 * Pressing Escape calls doClick on the frame's action button, so its action listeners run as for a
 * mouse click; other keys are ignored.
 */
package com.miroria.app.query;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscapeKeyListener extends KeyAdapter
{
	final QueryFrame frame;

	EscapeKeyListener(QueryFrame queryFrame)
	{
		super();
		frame = queryFrame;
	}

	@Override
	public void keyPressed(KeyEvent keyEvent)
	{
		if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
			frame.actionButton.doClick();
	}
}
