/*
 * Prepares the dialog, then hands the shared static image container and the viewport's record tree
 * to a printer. It clears the print toggle before opening the print dialog.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintActionListener implements ActionListener
{
	final DCMViewDialog dialog;

	PrintActionListener(DCMViewDialog dialog)
	{
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.prepareForPrint();
		DicomImagePrinter printer = new DicomImagePrinter();
		printer.setImageContainer(DCMViewDialog.imageContainer);
		printer.setRecordTree(dialog.viewport.recordTree);
		dialog.printToggle.setSelected(false);
		printer.PrintDialog();
	}
}
