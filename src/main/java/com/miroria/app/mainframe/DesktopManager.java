package com.miroria.app.mainframe;

import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Desktop manager of the main desktop: when an internal frame is closed or
 * iconified the desktop takes the keyboard focus back, so that its items can
 * be chosen with the keys again.
 */
class DesktopManager extends DefaultDesktopManager
{
	public void closeFrame(JInternalFrame frame)
	{
		JDesktopPane pane = frame.getDesktopPane();
		super.closeFrame(frame);
		refocus(pane);
	}

	public void iconifyFrame(JInternalFrame frame)
	{
		JDesktopPane pane = frame.getDesktopPane();
		super.iconifyFrame(frame);
		refocus(pane);
	}

	private void refocus(JDesktopPane pane)
	{
		if(pane != null && pane.getSelectedFrame() == null)
		{
			SwingUtilities.invokeLater(new DesktopFocusRunnable(this, pane));
		}
	}
}
