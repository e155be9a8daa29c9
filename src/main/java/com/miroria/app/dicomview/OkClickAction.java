/*
 * Key-bound action that forwards to the dialog's OK button through doClick, so the button's own
 * listeners run as they would for a mouse click.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkClickAction extends AbstractAction
{
  final ConfirmDialog dialog;

  OkClickAction(ConfirmDialog dialog, final String name)
  {
    super(name);

    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.dialog.okButton.doClick();
  }
}
