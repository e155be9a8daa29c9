/*
 * Inserts the icon chosen in the picker dialog's combo box into the dialog's text pane, repaints
 * the pane and gives it keyboard focus back.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IconSelectionListener implements ActionListener {
   final IconPickerDialog dialog;

   IconSelectionListener(IconPickerDialog dialog) {
      this.dialog = dialog;
   }

   public void actionPerformed(ActionEvent ae) {
      boolean flowFlag = DataFrame.flowFlag;
      Object selected = this.dialog;
      if (!flowFlag) {
         // Events fired while the dialog is loading are ignored, so refilling the combo box
         // inserts nothing.
         if (this.dialog.loading) {
            return;
         }

         selected = this.dialog.iconCombo.getSelectedItem();
      }

      TextIcon icon = (TextIcon)selected;
      if (!flowFlag) {
         // With no selection nothing is inserted and focus is left where it is.
         if (icon == null) {
            return;
         }

         this.dialog.textPane.insertIcon(icon);
         this.dialog.textPane.repaint();
      }

      this.dialog.textPane.grabFocus();
   }
}
