/*
 * Calls the dialog's updateFieldStates on every action event, so the dialog's fields are refreshed
 * each time the source fires.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {
   final DateFilterDialog dialog;

   RefreshListener(DateFilterDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.dialog.updateFieldStates();
   }
}
