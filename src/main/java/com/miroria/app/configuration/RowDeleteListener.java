/*
 * Deletes the dialog's selected row on each action; a negative selectedRow makes the action do
 * nothing.
 */
package com.miroria.app.configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RowDeleteListener implements ActionListener
{
  RowDeleteListener(ConfigDialog dialog)
  { this.dialog = dialog; }

  public void actionPerformed(ActionEvent ev)
  { if (dialog.selectedRow < 0)
    { return; }
    dialog.deleteRow(dialog.selectedRow);
  }

  final ConfigDialog dialog;
}
