/*
 * On any action event, sets the printer's linesPerPage to 5, so a control can choose that page
 * layout.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeFiveListener implements ActionListener
{
  final DicomImagePrinter printer;

  ModeFiveListener(DicomImagePrinter printer)
  {
    this.printer = printer;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.printer.linesPerPage = 5;
  }
}
