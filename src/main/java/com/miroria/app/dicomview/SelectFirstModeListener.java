/*
 * On any action event, sets the linked printer's linesPerPage field to 1; the event's source and
 * command are ignored.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SelectFirstModeListener implements ActionListener
{
    final DicomImagePrinter printer;

    SelectFirstModeListener(DicomImagePrinter printer)
     { this.printer = printer; }

    public void actionPerformed(ActionEvent e)
    { printer.linesPerPage = 1; }
}
