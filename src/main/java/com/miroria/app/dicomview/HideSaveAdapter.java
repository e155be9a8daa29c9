/*
 * Saves the dialog's notation tree comments whenever the watched component is hidden, by
 * forwarding componentHidden to saveComments.
 */
package com.miroria.app.dicomview;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class HideSaveAdapter extends ComponentAdapter
{
  final DCMViewDialog dialog;

  HideSaveAdapter(DCMViewDialog dialog)
  {
    this.dialog = dialog;
  }

  public void componentHidden(ComponentEvent e)
  {
    dialog.notationTree.saveComments();
  }
}
