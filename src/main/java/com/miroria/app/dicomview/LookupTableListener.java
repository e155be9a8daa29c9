/*
 * On each action event, reads the item selected in the dialog's lookup table combo box as a string
 * id. It passes that id to the view's lookupTable method.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LookupTableListener implements ActionListener
{
  final DCMViewDialog dialog;

  LookupTableListener(DCMViewDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    final String id = (String) this.dialog.lookupTableCombo.getSelectedItem();

    this.dialog.view.lookupTable(id);
  }
}
