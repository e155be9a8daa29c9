package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeThreeAction implements ActionListener {
    final DicomImagePrinter printer;

    /**
     * Creates a new ModeThreeAction object.
     *
     *
     * @param printer printer
     */
    ModeThreeAction(DicomImagePrinter printer) {
        this.printer = printer;
    }

    /**
     * Sets the printer's linesPerPage to 3.
     *
     *
     * @param e e
     */
    public void actionPerformed(ActionEvent e) {
        printer.linesPerPage = 3;
    }
}
