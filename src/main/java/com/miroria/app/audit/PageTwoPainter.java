/*
 * Print-framework painter that reports a preferred size of -450 by -600 and draws the audit
 * frame's chart panel into a 425×300 rectangle at (450, -250).
 */
package com.miroria.app.audit;

import com.miroria.api.print.framework.PFPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class PageTwoPainter extends PFPainter
{
  final AuditPrinter printer;

  PageTwoPainter (AuditPrinter printer_) { printer = printer_; }

  public Dimension getPreferredSize()
  {
    return new Dimension (-450, -600);
  }

  public void paint (Graphics2D g2)
  {
    printer.auditFrame.chartPanel.Draw
    (
      g2,
      new Rectangle (450, -250, 425, 300),
      true
    );
  }
}
