/*
 * Runnable that gives keyboard focus to the desktop pane when run. The manager reference is stored
 * but never read.
 */
package com.miroria.app.mainframe;

import javax.swing.JDesktopPane;

class DesktopFocusRunnable implements Runnable
{
	final DesktopManager manager;
	final JDesktopPane pane;
	DesktopFocusRunnable(DesktopManager manager, JDesktopPane pane)
	{
		this.manager = manager;
		this.pane = pane;
	}
	public void run()
	{
		pane.requestFocus();
	}
}
