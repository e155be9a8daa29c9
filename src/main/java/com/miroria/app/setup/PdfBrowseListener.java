package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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
		FolderBrowseListener.chooseFolder(dialog, dialog.pdfPathField);
	}
}
