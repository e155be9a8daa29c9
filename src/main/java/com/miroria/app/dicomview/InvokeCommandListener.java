/*
 * Forwards each action event to the dialog's invokeCommand method; the event's source and details
 * are ignored.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class InvokeCommandListener implements ActionListener
{
  final DCMViewDialog dialog;

  InvokeCommandListener(DCMViewDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.dialog.invokeCommand();
  }
}
