/*
 * When the configuration internal frame is closing, saves the user dictionary items first. It then
 * detaches the config panel from its frame, clears the screen's reference to it and disposes the
 * screen.
 */
package com.miroria.app.configuration;

import com.miroria.api.data.DictUserItem;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class ConfigFrameCloseAdapter extends InternalFrameAdapter
{
	ConfigFrameCloseAdapter(ConfigScreen screen)
	{
		this.screen = screen;
	}

	@Override
	public void internalFrameClosing(InternalFrameEvent ev)
	{
		boolean bExit = DictUserItem.save();
		// In mode 0, a false result from save returns before anything is detached or disposed, and
		// a true result reloads the items. Other modes go on whatever save returned.
		if (ConfigScreen.mode == 0)
		{
			if (!bExit)
				return;
			DictUserItem.load();
		}
		screen.configPanel.setFrame(null); // allows garbage collection of configPanel and associated classes
		screen.configPanel = null;
		screen.dispose();
	}

	private final ConfigScreen screen;
}
