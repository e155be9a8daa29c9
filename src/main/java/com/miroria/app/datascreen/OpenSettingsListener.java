/*
 * Opens a new TranslationEditDialog and then has the icon picker dialog reload its icons.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenSettingsListener implements ActionListener {
   final IconPickerDialog dialog;

   OpenSettingsListener(IconPickerDialog dialog) {
      this.dialog = dialog;
   }

   public void actionPerformed(ActionEvent ae) {
      new TranslationEditDialog().setVisible(true);
      // If the edit dialog is modal, setVisible blocks until it closes, so the reload sees the
      // edits.
      this.dialog.loadIcons();
   }
}
