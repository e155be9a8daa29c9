package com.miroria.app.setup;

import com.miroria.api.controls.AFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Chooses the folder of the machine tab's arguments.
 */
class FolderBrowseListener implements ActionListener
{
	final MachinePanel panel;

	FolderBrowseListener(MachinePanel panel)
	{
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent event)
	{
		AFileChooser chooser = new AFileChooser(panel.argsField.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION)
		{
			panel.argsField.setText(chooser.getSelectedFile().getPath());
		}
	}
}
