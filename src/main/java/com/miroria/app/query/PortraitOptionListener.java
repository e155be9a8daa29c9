/*
 * Sets the report printer's landscape flag to false when portrait is chosen, undoing what
 * LandscapeOptionListener sets.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PortraitOptionListener implements ActionListener {
    final QueryReportPrinter printer;
  
    PortraitOptionListener(QueryReportPrinter reportPrinter) {
      printer = reportPrinter;
    }
  
    public void actionPerformed(ActionEvent actionevent) {
      printer.landscape = false;
    }
  }
