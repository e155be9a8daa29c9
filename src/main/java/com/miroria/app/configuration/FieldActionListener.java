/*
 * Sets which of a row's numeric and extra fields can be edited whenever its type combo box fires
 * an action. Each locked field is emptied, and its stored value is reset to 0 through ConfigRow's
 * static setters, so validate and saveTo don't see stale numbers.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FieldActionListener implements ActionListener {
   final ConfigDialog dialog;
   final ConfigRow row;

   FieldActionListener(ConfigRow row, ConfigDialog dialog) {
      this.row = row;
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      int traceLevel = ConfigScreen.traceLevel;
      int selectedIndex = this.row.typeBox.getSelectedIndex();
      // With traceLevel zero, the extra field is editable for indexes 0 and 1, the max field only
      // for 1, and the min field for 0, 1 and 3; index 3, for example, leaves only the min field
      // open.
      if(traceLevel == 0) {
         if(selectedIndex != 0 && selectedIndex != 1) {
            this.row.extraField.setEditable(false);
            this.row.extraField.setText("");
            ConfigRow.setExtraId(this.row, 0);
         } else {
            this.row.extraField.setEditable(true);
         }

         if(selectedIndex == 1) {
            this.row.maxField.setEditable(true);
         } else {
            this.row.maxField.setEditable(false);
            this.row.maxField.setText("");
            ConfigRow.setStart(this.row, 0);
         }

         if(selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 3) {
            this.row.minField.setEditable(true);
         } else {
            this.row.minField.setEditable(false);
            this.row.minField.setText("");
            ConfigRow.setCount(this.row, 0);
         }
      } else {
         this.row.extraField.setEditable(false);
         this.row.extraField.setText("");
         ConfigRow.setExtraId(this.row, 0);
         if(selectedIndex == 1) {
            this.row.minField.setEditable(true);
         }

         this.row.minField.setEditable(false);
         this.row.minField.setText("");
         ConfigRow.setCount(this.row, 0);
      }
   }
}
