/*
 * Forwards each action event from its source to the owning DateConditionPanel's commit, ignoring
 * the event's contents.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModelItemListener implements ActionListener {
   final QueryItem item;
   final DateConditionPanel panel;

   ModelItemListener(DateConditionPanel panel, QueryItem item) {
      this.panel = panel;
      this.item = item;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.panel.commit();
   }
}
