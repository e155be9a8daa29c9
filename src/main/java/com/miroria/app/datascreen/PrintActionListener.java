package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintActionListener implements ActionListener {
   final DataFrame frame;
   final ActionPanel this$0;

   PrintActionListener(ActionPanel this$0, DataFrame frame) {
      this.this$0 = this$0;
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent ae) {
      this.frame.print(1);
   }
}
