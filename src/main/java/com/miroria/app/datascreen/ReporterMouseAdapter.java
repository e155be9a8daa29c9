/*
 * Shows the reporter's popup menu through Reporter.showPopup when a mouse button is pressed, and
 * ignores the press while the reporter has no popup menu.
 */
package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ReporterMouseAdapter extends MouseAdapter {
   final Reporter reporter;

   ReporterMouseAdapter(Reporter reporter) {
      this.reporter = reporter;
   }

   public void mousePressed(MouseEvent e) {
      Reporter reporter = this.reporter;
      if (!DataFrame.flowFlag) {
         if (reporter.popupMenu == null) {
            return;
         }

         reporter = this.reporter;
      }

      Reporter.showPopup(reporter, e);
   }
}
