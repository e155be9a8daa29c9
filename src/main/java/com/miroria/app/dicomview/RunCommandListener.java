/*
 * Forwards each action event to the dialog's runCommand method; the event's source and details are
 * ignored.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunCommandListener implements ActionListener
{
  final DCMViewDialog dialog;

  RunCommandListener(DCMViewDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.dialog.runCommand();
  }
}
