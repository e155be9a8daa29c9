/*
 * Removes itself from its window and clears AutoLogout.activeWindow once that window closes or
 * loses activation while hidden.
 */
package com.miroria.app.mainframe;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class SelfRemovingWindowListener extends WindowAdapter {
   @Override
   public void windowDeactivated(WindowEvent event) {
      // Deactivation also happens when focus moves to another visible window, and the isShowing
      // check skips that case.
      if (!event.getWindow().isShowing()) {
         this.detach(event);
      }
   }

   @Override
   public void windowClosed(WindowEvent event) {
      this.detach(event);
   }

   private void detach(WindowEvent event) {
      event.getWindow().removeWindowListener(this);
      AutoLogout.activeWindow = null;
   }
}
