/*
 * Makes the link's text field blink by flipping its editable state on each timer event. With
 * QueryFrame.controlFlag at 0, events that see counts 0 to 7 toggle the field, and the event that
 * sees 8 stops the owner's timer and leaves the field non-editable.
 */
package com.miroria.app.query;

import com.miroria.api.controls.ATextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BlinkListener implements ActionListener {
   final ConditionLink owner;

   BlinkListener(ConditionLink link) {
      this.owner = link;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      int flag = QueryFrame.controlFlag;
      // Post-increment: ticks is the count before this event, so the first event sees 0.
      int ticks = this.owner.tickCount++;
      ATextField field;
      if (flag == 0) {
         if (ticks > 7) {
            this.owner.timer.stop();
            this.owner.textField.setEditable(false);
            return;
         }

         field = this.owner.textField;
         if (flag != 0) {
            field.setEditable(true);
            return;
         }
         ticks = field.isEditable() ? 1 : 0;
      }

      if (ticks != 0) {
         this.owner.textField.setEditable(false);
         if (flag == 0) {
            return;
         }
      }

      field = this.owner.textField;
      field.setEditable(true);
   }
}
