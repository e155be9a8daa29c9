package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeFourAction implements ActionListener {
    final DicomImagePrinter this$0;

    /**
     * Creates a new ModeFourAction object.
     *
     *
     * @param printer printer
     */
    ModeFourAction(DicomImagePrinter printer) {
        this$0 = printer;
    }

    /**
     * Sets the printer's linesPerPage to 4.
     *
     *
     * @param e e
     */
    public void actionPerformed(ActionEvent e) {
        this$0.linesPerPage = 4;
    }
}
