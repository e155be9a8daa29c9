package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DefaultActionListener implements ActionListener {
   final ListPanel panel;

   DefaultActionListener(ListPanel panel) {
      this.panel = panel;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.panel.previousTip();
   }
}
