package com.miroria.app.mainframe;

import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Listens to the menus of the main window. When the window menu opens it
 * lists the internal frames of the desktop; choosing one sends the window
 * command with the frame's index to MainMenuActionListener.
 */
class MainMenuListener implements MenuListener
{
	final MiroriaFrame frame;
	private final ArrayList<java.awt.Component> listed = new ArrayList<java.awt.Component>();

	MainMenuListener(MiroriaFrame frame)
	{
		this.frame = frame;
	}

	public void menuSelected(MenuEvent event)
	{
		JMenu menu = (JMenu)event.getSource();
		if(menu != frame.windowMenu || frame.desktop == null)
		{
			return;
		}
		for(java.awt.Component item: listed)
		{
			menu.remove(item);
		}
		listed.clear();
		JInternalFrame[] frames = frame.desktop.getAllFrames();
		if(frames.length > 0)
		{
			JSeparator separator = new JSeparator();
			menu.add(separator);
			listed.add(separator);
		}
		for(int index = 0; index < frames.length; index++)
		{
			JMenuItem item = new JMenuItem((index + 1) + " " + frames[index].getTitle());
			item.setActionCommand(MainMenuActionListener.stringTable[6] + index);
			item.addActionListener(frame.actionHandler);
			menu.add(item);
			listed.add(item);
		}
	}

	public void menuDeselected(MenuEvent event)
	{
	}

	public void menuCanceled(MenuEvent event)
	{
	}
}
