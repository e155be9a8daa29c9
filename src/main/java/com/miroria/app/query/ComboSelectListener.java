/*
 * When the combo box fires, copies its selected item into the panel's selectedValue and then calls
 * commit, so the field already holds the new selection when commit runs; an item that is not a
 * String fails the cast.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComboSelectListener implements ActionListener {
   final QueryItem item;
   final DictionaryConditionPanel panel;

   ComboSelectListener(DictionaryConditionPanel panel, QueryItem item) {
      this.panel = panel;
      this.item = item;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.panel.selectedValue = (String) this.panel.valueBox.getSelectedItem();
      this.panel.commit();
   }
}
