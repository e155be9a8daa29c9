/*
 * Action that turns every invocation into a programmatic click on the owning QueryFrame's button,
 * so the button's own listeners run.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClickAction extends AbstractAction {
   final QueryFrame owner;

   ClickAction(QueryFrame frame) {
      this.owner = frame;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.button.doClick();
   }
}
