/*
 * Item listener for the notation combo box. With DCMImage.mode at 0, it shows and focuses the
 * label and the dialog's text field when the selected entry's value is null, and hides both
 * otherwise.
 */
package com.miroria.app.dicomview;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

class ComboItemListener implements ItemListener {
   final JLabel label;
   final NotationEditDialog outer;

   ComboItemListener(NotationEditDialog dialog, JLabel label) {
      this.outer = dialog;
      this.label = label;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      int mode = DCMImage.mode;
      if (mode == 0) {
         if (((ComboItem)this.outer.notationCombo.getSelectedItem()).value == null) {
            this.label.setVisible(true);
            this.outer.textField.setVisible(true);
            this.outer.textField.requestFocus();
            if (mode == 0) {
               return;
            }
         }

         this.label.setVisible(false);
      }

      this.outer.textField.setVisible(false);
   }
}
