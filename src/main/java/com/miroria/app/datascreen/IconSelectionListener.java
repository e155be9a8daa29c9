package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IconSelectionListener implements ActionListener {
   final IconPickerDialog this$0;

   IconSelectionListener(IconPickerDialog this$0) {
      this.this$0 = this$0;
   }

   public void actionPerformed(ActionEvent ae) {
      boolean flowFlag = DataFrame.flowFlag;
      Object selected = this.this$0;
      if (!flowFlag) {
         if (this.this$0.loading) {
            return;
         }

         selected = this.this$0.iconCombo.getSelectedItem();
      }

      TextIcon icon = (TextIcon)selected;
      if (!flowFlag) {
         if (icon == null) {
            return;
         }

         this.this$0.textPane.insertIcon(icon);
         this.this$0.textPane.repaint();
      }

      this.this$0.textPane.grabFocus();
   }
}
