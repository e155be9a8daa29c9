/*
 * Moves the renderer's slice plane along the axis being viewed whenever the position slider
 * changes, then redraws that axis view and the display, reading all state from the shared Viewer.
 */
package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class AxisPositionListener implements ChangeListener {
   AxisPositionListener(Viewer viewer) {
      this.viewer = viewer;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      // An axis of 0 matches none of the branches below, so it returns early and also skips the
      // refresh.
      if (this.viewer.renderer == null || this.viewer.updating || this.viewer.viewAxis == 0) {
         return;
      }

      // The slider value is scaled down by 100, so 250 becomes an absolute position of 2.5F.
      float position = this.viewer.positionSlider.getValue() / 100.0F;
      // 1 = Z axis, 2 = X axis, 3 = Y axis
      if (this.viewer.viewAxis == 1) {
         this.viewer.renderer.moveAbsZ(position);
         this.viewer.updateAxisView(1);
      } else if (this.viewer.viewAxis == 2) {
         this.viewer.renderer.moveAbsX(position);
         this.viewer.updateAxisView(2);
      } else if (this.viewer.viewAxis == 3) {
         this.viewer.renderer.moveAbsY(position);
         this.viewer.updateAxisView(3);
      }

      this.viewer.display.refresh();
   }

   final Viewer viewer;
}
