package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ReporterMouseAdapter extends MouseAdapter {
   final Reporter this$0;

   ReporterMouseAdapter(Reporter this$0) {
      this.this$0 = this$0;
   }

   public void mousePressed(MouseEvent e) {
      Reporter reporter = this.this$0;
      if (!DataFrame.flowFlag) {
         if (reporter.popupMenu == null) {
            return;
         }

         reporter = this.this$0;
      }

      Reporter.access$400(reporter, e);
   }
}
