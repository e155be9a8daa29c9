/*
 * On any action event, sets the printer's linesPerPage to 0, so a control can choose that setting.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModeZeroListener implements ActionListener
{
  final DicomImagePrinter printer;

  ModeZeroListener(DicomImagePrinter printer)
  {
    this.printer = printer;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.printer.linesPerPage = 0;
  }
}
