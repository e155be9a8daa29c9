/*
 * Steps the viewer back one frame, wrapping to the last, then reloads the renderer at that frame's
 * offset and updates the display and label.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreviousFrameActionListener implements ActionListener {
   PreviousFrameActionListener(Viewer viewer) {
      this.viewer = viewer;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Wrap around to the last frame
      if (--this.viewer.frameIndex < 0) {
         this.viewer.frameIndex = this.viewer.volumeData.getFrames() - 1;
      }

      // Example: frame 2 of a 64×64×10 volume starts at 2 × 40960 = 81920.
      this.viewer.renderer.setData(this.viewer.volumeData.getData(), this.viewer.frameIndex * this.viewer.volumeData.getCols() * this.viewer.volumeData.getRows() * this.viewer.volumeData.getSlices());
      this.viewer.showFrame();
      this.viewer.frameLabel.setText("" + this.viewer.frameIndex);
   }

   final Viewer viewer;
}
