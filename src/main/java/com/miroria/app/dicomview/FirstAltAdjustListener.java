/*
 * On any action event, sets the printer's imagesPerLine to 3, so a control can choose a
 * three-per-line layout.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstAltAdjustListener implements ActionListener
{
  final DicomImagePrinter printer;

  FirstAltAdjustListener(DicomImagePrinter printer)
  {
    this.printer = printer;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.printer.imagesPerLine = 3;
  }
}
