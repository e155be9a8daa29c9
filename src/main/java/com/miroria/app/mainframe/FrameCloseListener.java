/*
 * Sends a window-closing request to the frame's tryExit, so closing goes through the frame's exit
 * handling.
 */
package com.miroria.app.mainframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class FrameCloseListener extends WindowAdapter {
   final MiroriaFrame frame;

   FrameCloseListener(MiroriaFrame frame) {
      this.frame = frame;
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.frame.tryExit();
   }
}
