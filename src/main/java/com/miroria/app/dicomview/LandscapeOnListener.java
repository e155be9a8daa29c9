/*
 * On any action event, sets the printer's landscape flag to true, so later printing uses the
 * landscape setting.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LandscapeOnListener implements ActionListener
{
  final DicomImagePrinter printer;

  LandscapeOnListener(DicomImagePrinter printer)
  {
    this.printer = printer;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.printer.landscape = true;
  }
}
