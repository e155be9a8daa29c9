/*
 * Sets the report printer's landscape flag to true when this option is chosen, while
 * PortraitOptionListener sets the same flag back to false.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LandscapeOptionListener implements ActionListener {
    final QueryReportPrinter printer;
  
    LandscapeOptionListener(QueryReportPrinter reportPrinter) {
      printer = reportPrinter;
    }
  
    public void actionPerformed(ActionEvent actionevent) {
      printer.landscape = true;
    }
  }
