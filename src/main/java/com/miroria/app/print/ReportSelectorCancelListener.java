package com.miroria.app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This action class closes the report selector without choosing an action.
 */
  class ReportSelectorCancelListener implements ActionListener {

     final ReportSelector selector;

    ReportSelectorCancelListener(ReportSelector selector) {
        this.selector = selector;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        selector.mode = 0;
        selector.dispose();
    }
}
