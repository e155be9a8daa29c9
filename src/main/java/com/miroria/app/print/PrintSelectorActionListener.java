/*
 * Routes a click from the print selector to print, preview or cancel by comparing the event source
 * with the selector's button fields by reference. When Printer.skipChecks is false, the buttons
 * are tested in that order and the first match ends the handling. A source that matches none of
 * the three does nothing.
 */
package com.miroria.app.print;

import com.miroria.api.controls.AButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This action listener listens for button events
 * from the print selection dialog. It will dispatch the event
 * to the appropriate operation based on the calling button.
 */
class PrintSelectorActionListener implements ActionListener {

    final PrintSelector printSelector;

    PrintSelectorActionListener(PrintSelector printSelector) {
        this.printSelector = printSelector;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
        // Read once, so every branch below sees the same value for this event.
        boolean cf = Printer.skipChecks;
        
        Object o1 = e.getSource();
        // o1 and o2 hold the pair being compared, and o2 is replaced with the next button after
        // each failed match.
        AButton o2 = printSelector.printButton;
        
        if (!cf) {
                
            if (o1 == o2) {
                printSelector.print();
                
                if (!cf) {
                    return;
                }
            }

            o1 = e.getSource();
            o2 = printSelector.previewButton;
                
        }
            
        if (!cf) {
                
            if (o1 == o2) {
                printSelector.preview();
                
                if (!cf) {
                    return;
                }
            }

            o1 = e.getSource();
            o2 = printSelector.cancelButton;
                
        }
            
        // Reached with o2 set to the cancel button once the print and preview tests have both
        // failed.
        if (o1 == o2) {
            printSelector.cancel();
        }
    }
}
