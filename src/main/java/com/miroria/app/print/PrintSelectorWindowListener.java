package com.miroria.app.print;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This window listener listens when this dialog window is about to be closed.
 * When it gets the event, it will dispose the print selection dialog.
 */
class PrintSelectorWindowListener extends WindowAdapter {

    final PrintSelector printSelector;

    PrintSelectorWindowListener(PrintSelector printSelector) {
        this.printSelector = printSelector;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if (e.getSource() == printSelector) {
            printSelector.dispose();
        }
    }
}
