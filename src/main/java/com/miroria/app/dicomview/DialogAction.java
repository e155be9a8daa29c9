/*
 * Named Swing action that runs the dialog view's triggerAction when fired; the name passed in
 * becomes the action's NAME property.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DialogAction extends AbstractAction
{
  final DCMViewDialog dialog;

  DialogAction(DCMViewDialog dialog, final String name)
  {
    super(name);

    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    this.dialog.view.triggerAction();
  }
}
