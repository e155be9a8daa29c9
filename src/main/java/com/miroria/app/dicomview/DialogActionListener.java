/*
 * Action listener that forwards each action to the view dialog's performDialogAction, ignoring the
 * event's details.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogActionListener implements ActionListener {
   final DCMViewDialog outer;

   DialogActionListener(DCMViewDialog dialog) {
      this.outer = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.outer.performDialogAction();
   }
}
