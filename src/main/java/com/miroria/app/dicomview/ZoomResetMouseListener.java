/*
 * Mouse listener that resets zoom on any press: the canvas gets a uniform scale at the image
 * view's minimum factor, and the view records that same factor.
 */
package com.miroria.app.dicomview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

class ZoomResetMouseListener extends MouseAdapter {
   final DCMViewDialog outer;

   ZoomResetMouseListener(DCMViewDialog dialog) {
      this.outer = dialog;
   }

   @Override
   public void mousePressed(MouseEvent event) {
      double minScale = this.outer.imageView.getMinScaleFactor();
      AffineTransform transform = AffineTransform.getScaleInstance(minScale, minScale);
      this.outer.imageCanvas.setTransform(transform);
      this.outer.imageView.setScaleFactor(minScale);
   }
}
