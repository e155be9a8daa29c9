/*
 * Forwards every insert, remove or attribute change in a row's name document to the dialog's
 * nameChanged, passing the row index read at event time so it follows later setRow calls.
 */
package com.miroria.app.configuration;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class FieldDocumentListener implements DocumentListener {
   final ConfigDialog dialog;
   final ConfigRow row;

   FieldDocumentListener(ConfigRow row, ConfigDialog dialog) {
      this.row = row;
      this.dialog = dialog;
   }

   @Override
   public void changedUpdate(DocumentEvent event) {
      this.row.dialog.nameChanged(this.row.row);
   }

   @Override
   public void insertUpdate(DocumentEvent event) {
      this.row.dialog.nameChanged(this.row.row);
   }

   @Override
   public void removeUpdate(DocumentEvent event) {
      this.row.dialog.nameChanged(this.row.row);
   }
}
