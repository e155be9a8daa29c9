package com.miroria.app.mainframe;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.Timer;

/**
 * Logs the user off after the given number of idle minutes. Any key or mouse
 * input restarts the count. A dialog open at that moment (activeWindow) is
 * closed first; then the log-off command goes to the menu handler.
 */
class AutoLogout implements AWTEventListener, ActionListener
{
	static Window activeWindow;

	final MainMenuActionListener handler;
	final Timer timer;

	AutoLogout(int minutes, MainMenuActionListener handler)
	{
		this.handler = handler;
		timer = new Timer(Math.max(1, minutes) * 60000, this);
		timer.setRepeats(false);
		Toolkit.getDefaultToolkit().addAWTEventListener(this,
				AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
						| AWTEvent.WINDOW_EVENT_MASK);
		timer.start();
	}

	public void eventDispatched(AWTEvent event)
	{
		if(event.getID() == WindowEvent.WINDOW_OPENED)
		{
			Window window = ((WindowEvent)event).getWindow();
			if(window != handler.appFrame)
			{
				activeWindow = window;
				window.addWindowListener(new SelfRemovingWindowListener());
			}
			return;
		}
		if(!(event instanceof WindowEvent))
		{
			timer.restart();
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		Window window = activeWindow;
		if(window != null)
		{
			activeWindow = null;
			window.setVisible(false);
			window.dispose();
		}
		handler.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				MainMenuActionListener.stringTable[1]));
		timer.restart();
	}
}
