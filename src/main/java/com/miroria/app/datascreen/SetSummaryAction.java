/*
 * Swing action, named at construction, that asks the panel's frame to set the summary when it is
 * fired.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SetSummaryAction extends AbstractAction {
  SetSummaryAction(DataScreenPanel p1, String p2) {
    super(p2);
    outer = p1;
  }

  public void actionPerformed(ActionEvent e) {
    outer.getFrame().setSummary();
  }

  /** Enclosing panel. */
  final DataScreenPanel outer;
}
