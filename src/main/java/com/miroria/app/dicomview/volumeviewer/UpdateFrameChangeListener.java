/*
 * Same flow for change events: display settings are always refreshed, and the frame is redrawn
 * only when a renderer is present and no update is running.
 */
package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class UpdateFrameChangeListener implements ChangeListener {
   UpdateFrameChangeListener(Viewer viewer) {
      this.viewer = viewer;
   }

   @Override
   public void stateChanged(ChangeEvent event) {
      // Runs before the checks below, so the settings update even without a renderer.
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
