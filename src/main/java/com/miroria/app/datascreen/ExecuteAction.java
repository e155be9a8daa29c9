package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecuteAction extends AbstractAction {
   final DataScreenPanel this$0;

   ExecuteAction(DataScreenPanel this$0, String name) {
      super(name);
      this.this$0 = this$0;
   }

   public void actionPerformed(ActionEvent ae) {
      this.this$0.showTextReport();
   }
}
