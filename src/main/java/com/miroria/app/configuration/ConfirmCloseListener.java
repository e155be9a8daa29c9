/*
 * Disposes the dialog, refreshing its owner first, only when validateInput returns true; on false
 * the dialog stays open.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmCloseListener implements ActionListener
{
  ConfirmCloseListener(ConfigDialog dialog)
  { this.dialog = dialog; }

  public void actionPerformed(ActionEvent ev)
  { if (dialog.validateInput())
    { dialog.owner.refresh();
      dialog.dispose();
    }
  }

  final ConfigDialog dialog;
}
