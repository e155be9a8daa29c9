/*
 * Resets the viewer to frame 0, points the renderer at that frame's data, redraws, and shows the
 * index in the frame label.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstFrameActionListener implements ActionListener {
   FirstFrameActionListener(Viewer viewer) {
      this.viewer = viewer;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.viewer.frameIndex = 0;
      // A frame's offset is frameIndex × cols × rows × slices, so frame 0 always starts at offset
      // 0.
      this.viewer.renderer.setData(this.viewer.volumeData.getData(), this.viewer.frameIndex * this.viewer.volumeData.getCols() * this.viewer.volumeData.getRows() * this.viewer.volumeData.getSlices());
      this.viewer.showFrame();
      this.viewer.frameLabel.setText("" + this.viewer.frameIndex);
   }

   final Viewer viewer;
}
