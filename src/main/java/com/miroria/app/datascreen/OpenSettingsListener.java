package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenSettingsListener implements ActionListener {
   final IconPickerDialog this$0;

   OpenSettingsListener(IconPickerDialog this$0) {
      this.this$0 = this$0;
   }

   public void actionPerformed(ActionEvent ae) {
      new TranslationEditDialog().setVisible(true);
      this.this$0.loadIcons();
   }
}
