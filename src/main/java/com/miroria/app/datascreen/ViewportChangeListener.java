/*
 * On each viewport change, moves the screen scroll pane's view back to y = 0 if its vertical
 * position is negative, leaving x as it is.
 */
package com.miroria.app.datascreen;

import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportChangeListener implements ChangeListener {
   final DataFrame frame;

   ViewportChangeListener(DataFrame frame) {
      this.frame = frame;
   }

   public void stateChanged(ChangeEvent e) {
      JViewport v = this.frame.screenScrollPane.getViewport();
      Point p = v.getViewPosition();
      // target and p are the same Point, so setting target.y also changes the p passed to
      // setViewPosition.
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
