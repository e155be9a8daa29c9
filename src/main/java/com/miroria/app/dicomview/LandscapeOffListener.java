/*
 * On any action event, sets the printer's landscape flag to false, so later printing uses the
 * non-landscape setting.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LandscapeOffListener implements ActionListener
{
  final DicomImagePrinter printer;

  LandscapeOffListener(DicomImagePrinter printer)
  {
    this.printer = printer;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.printer.landscape = false;
  }
}
