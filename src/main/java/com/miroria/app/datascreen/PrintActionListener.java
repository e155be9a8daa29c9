/*
 * Prints the DataFrame with the fixed argument 1 on any action event and ignores the event's
 * details.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintActionListener implements ActionListener {
   final DataFrame frame;
   final ActionPanel panel;

   PrintActionListener(ActionPanel panel, DataFrame frame) {
      this.panel = panel;
      this.frame = frame;
   }

   public void actionPerformed(ActionEvent ae) {
      this.frame.print(1);
   }
}
