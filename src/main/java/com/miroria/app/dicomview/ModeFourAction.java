package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeFourAction implements ActionListener {
    final DicomImagePrinter printer;

    /**
     * Creates a new ModeFourAction object.
     *
     *
     * @param printer printer
     */
    ModeFourAction(DicomImagePrinter printer) {
        this.printer = printer;
    }

    /**
     * Sets the printer's linesPerPage to 4.
     *
     *
     * @param e e
     */
    public void actionPerformed(ActionEvent e) {
        printer.linesPerPage = 4;
    }
}
