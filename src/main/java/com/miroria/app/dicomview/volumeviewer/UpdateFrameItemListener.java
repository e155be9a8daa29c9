/*
 * Handles item events by refreshing the viewer's display settings, then redrawing the frame only
 * if a renderer exists and no update is in progress.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UpdateFrameItemListener implements ItemListener {
   UpdateFrameItemListener(Viewer viewer) {
      this.viewer = viewer;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      // The settings update is unconditional and happens ahead of both early returns.
      this.viewer.updateDisplaySettings();
      if (this.viewer.renderer == null) {
         return;
      }

      if (this.viewer.updating) {
         return;
      }

      this.viewer.showFrame();
   }

   final Viewer viewer;
}
