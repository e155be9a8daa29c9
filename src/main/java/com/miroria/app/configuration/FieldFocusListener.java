/*
 * Tells the dialog which row gained focus by calling rowFocused with the row index read at event
 * time; losing focus does nothing.
 */
package com.miroria.app.configuration;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FieldFocusListener implements FocusListener {
   final ConfigDialog dialog;
   final ConfigRow row;

   FieldFocusListener(ConfigRow row, ConfigDialog dialog) {
      this.row = row;
      this.dialog = dialog;
   }

   @Override
   public void focusGained(FocusEvent event) {
      this.row.dialog.rowFocused(this.row.row);
   }

   @Override
   public void focusLost(FocusEvent event) {
   }
}
