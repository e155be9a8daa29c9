package com.miroria.app.setup;

import com.miroria.api.controls.AFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Chooses the folder of the PDF files in the path settings.
 */
class PdfBrowseListener implements ActionListener
{
	final PathSettingsDialog dialog;

	PdfBrowseListener(PathSettingsDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent event)
	{
		AFileChooser chooser = new AFileChooser(dialog.pdfPathField.getText());
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION)
		{
			dialog.pdfPathField.setText(chooser.getSelectedFile().getPath());
		}
	}
}
