/*
 * Swing action that disposes the given ReportDialog; ReportDialog binds it to Escape, so its
 * dispose-time saving runs.
 */
package com.miroria.app.datascreen.risk;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CloseAction
  extends AbstractAction {

  final ReportDialog   dialog;


  CloseAction(
    final ReportDialog dialog,
    final String actionName
  ) {
    super(actionName);
    this.dialog = dialog;
  }


  @Override
  public void actionPerformed(final ActionEvent actionEvent) {
    dialog.dispose();
  }

}
