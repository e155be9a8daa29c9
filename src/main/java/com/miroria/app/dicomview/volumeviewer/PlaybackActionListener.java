/*
 * Toggles playback. When the viewer's playTimer is null, it starts a Swing Timer that steps frames
 * through a FrameStepListener. Otherwise it stops and clears the timer. A null playTimer therefore
 * marks the stopped state.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.Timer;

class PlaybackActionListener implements ActionListener {
   PlaybackActionListener(Viewer viewer) {
      this.viewer = viewer;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      if (this.viewer.playTimer == null) {
         this.viewer.frameIndex = 0;
         ImageIcon icon = new ImageIcon(this.getClass().getResource(iconResource));
         this.viewer.playButton.setIcon(icon);
         // Delay in ms is 100 × frameTime / speed. With frameTime 40, speed 100 gives 40 ms and
         // speed 50 gives 80 ms. A non-positive frame time falls back to 40.
         int frameTime = this.viewer.volumeData.getFrameTime();
         if (frameTime <= 0) {
            frameTime = 40;
         }

         int speed = this.viewer.speedSlider.getValue();
         this.viewer.playTimer = new Timer((int)(100.0F * frameTime / speed), new FrameStepListener(this));
         this.viewer.playStartTime = System.currentTimeMillis();
         this.viewer.playTimer.start();
         return;
      } else {
         // Restores the play icon. Clearing playTimer afterwards makes the next press start
         // playback again.
         this.viewer.playButton.setIcon(this.viewer.playIcon);
      }

      this.viewer.playTimer.stop();
      this.viewer.playTimer = null;
      this.viewer.showFrame();
   }

   final Viewer viewer;

   Viewer getViewer() {
      return this.viewer;
   }
   private static final String iconResource = "".intern();
}
