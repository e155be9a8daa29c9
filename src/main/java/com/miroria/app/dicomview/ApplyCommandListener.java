/*
 * Routes each action event to the dialog's applyCommand method; the event itself is not examined.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyCommandListener implements ActionListener
{
  final DCMViewDialog dialog;

  ApplyCommandListener(DCMViewDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.dialog.applyCommand();
  }
}
