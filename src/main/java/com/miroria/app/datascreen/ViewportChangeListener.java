package com.miroria.app.datascreen;

import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportChangeListener implements ChangeListener {
   final DataFrame this$0;

   ViewportChangeListener(DataFrame this$0) {
      this.this$0 = this$0;
   }

   public void stateChanged(ChangeEvent e) {
      JViewport v = this.this$0.screenScrollPane.getViewport();
      Point p = v.getViewPosition();
      Point target = p;
      if (!DataFrame.flowFlag) {
         if (p.y >= 0) {
            return;
         }

         target = p;
      }

      target.y = 0;
      v.setViewPosition(p);
   }
}
