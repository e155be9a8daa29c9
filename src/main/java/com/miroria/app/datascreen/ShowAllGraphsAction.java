/*
 * Swing action that asks the DataScreenPanel to show all its graphs when fired; the name passed in
 * becomes the action's label.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ShowAllGraphsAction extends AbstractAction {
   final DataScreenPanel panel;

   ShowAllGraphsAction(DataScreenPanel panel, String name) {
      super(name);
      this.panel = panel;
   }

   public void actionPerformed(ActionEvent ae) {
      this.panel.showAllGraphs();
   }
}
