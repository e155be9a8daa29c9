package com.miroria.app.setup;

import com.miroria.api.controls.AFileChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.text.JTextComponent;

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
		chooseFolder(panel, panel.argsField);
	}

	/** Lets the user choose a folder, starting at the field's, and puts its path into the field. */
	static void chooseFolder(Component parent, JTextComponent field)
	{
		AFileChooser chooser = new AFileChooser(field.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
		{
			field.setText(chooser.getSelectedFile().getPath());
		}
	}
}
