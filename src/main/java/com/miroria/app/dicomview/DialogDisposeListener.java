/*
 * Action listener that closes the dialog given at construction, hiding it first and then disposing
 * it to release its native window resources.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class DialogDisposeListener implements ActionListener {
   final JDialog info;
   final ImageBrowser outer;

   DialogDisposeListener(ImageBrowser browser, JDialog dialog) {
      this.outer = browser;
      this.info = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.info.setVisible(false);
      this.info.dispose();
   }
}
