/*
 * Reacts when a DbMode is selected. It sets up the connection for that mode, restarts the global
 * connection and reloads the properties. It then refreshes the editor's table for the current
 * category.
 */
package com.miroria.app.setup;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.DbMode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Connects the stand-alone property editor to the database mode chosen and
 * shows its settings.
 */
class DbModeListener implements ItemListener
{
	final PropertyEditor editor;
	final AResource resource;

	DbModeListener(PropertyEditor editor, AResource resource)
	{
		this.editor = editor;
		this.resource = resource;
	}

	public void itemStateChanged(ItemEvent event)
	{
		// Deselection events and items other than DbMode are ignored, so each mode change is
		// handled once.
		if(event.getStateChange() != ItemEvent.SELECTED || !(event.getItem() instanceof DbMode))
		{
			return;
		}
		try
		{
			AProperties.setupConnection(((DbMode)event.getItem()).getMode());
			AGlobal.restartConnection();
			// Properties are reloaded only after the connection has been restarted.
			AProperties.load();
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex, editor.getTitle());
		}
		// Runs even when a step above failed and its error was reported.
		editor.loadTable(editor.categoryComboBox.getSelectedIndex());
	}
}
