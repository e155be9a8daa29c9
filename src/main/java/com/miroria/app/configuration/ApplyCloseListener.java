/*
 * Refreshes the dialog's owner and then disposes the dialog on each action, with no validation
 * step.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyCloseListener implements ActionListener
{
  ApplyCloseListener(ConfigDialog dialog)
  { this.dialog = dialog; }

  public void actionPerformed(ActionEvent ev)
  { dialog.owner.refresh();
    dialog.dispose();
  }

  final ConfigDialog dialog;
}
