/*
 * Window adapter that runs the view dialog's closeDialog whenever a window-closing request
 * arrives.
 */
package com.miroria.app.dicomview;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseListener extends WindowAdapter {
   final DCMViewDialog outer;

   DialogCloseListener(DCMViewDialog dialog) {
      this.outer = dialog;
   }

   @Override
   public void windowClosing(WindowEvent event) {
      this.outer.closeDialog();
   }
}
