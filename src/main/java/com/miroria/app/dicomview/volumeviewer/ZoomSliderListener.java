/*
 * Converts the zoom slider position into an absolute renderer zoom, then refreshes the display and
 * redraws the frame; nothing happens without a renderer or while the viewer's updating flag is
 * set.
 */
package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ZoomSliderListener implements ChangeListener {
   ZoomSliderListener(Viewer viewer) {
      this.viewer = viewer;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      if (this.viewer.renderer != null) {
         if (this.viewer.updating) {
            return;
         }

         // E.g. value 50 gives zoom 1.0 and 75 gives 2.0; value 100 divides by zero in float
         // arithmetic and yields infinity.
         int value = this.viewer.zoomSlider.getValue();
         // Map the slider value to an absolute zoom factor
         this.viewer.renderer.zoomAbs(50.0F / (100 - value));
         this.viewer.display.refresh();
         this.viewer.showFrame();
      }

   }

   final Viewer viewer;
}
