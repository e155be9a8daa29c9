/*
 * Advances the tip dialog to its next tip each time the source component fires an action.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DefaultActionListener implements ActionListener {
   final TipDialog panel;

   DefaultActionListener(TipDialog panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.panel.nextTip();
   }
}
