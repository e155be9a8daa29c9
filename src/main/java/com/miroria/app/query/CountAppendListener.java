/*
 * Runs when a ButtonCellEditor's button is pressed. The edit is ended first, then a space and the
 * editor's row as a 1-based number are appended to the link's text field, so pressing rows 0 and 4
 * turns "x" into "x 1 5".
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CountAppendListener implements ActionListener {
   final ButtonCellEditor owner;
   final ConditionLink link;

   CountAppendListener(ButtonCellEditor editor, ConditionLink link) {
      this.owner = editor;
      this.link = link;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.fireEditingStopped();
      ButtonCellEditor editor = this.owner;
      if (QueryFrame.controlFlag == 0) {
         if (editor.row < 0) {
            return;
         }

         editor = this.owner;
      }

      editor.link.textField.setText(this.owner.link.textField.getText() + " " + (this.owner.row + 1));
   }
}
