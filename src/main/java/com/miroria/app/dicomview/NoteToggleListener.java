/*
 * On each action, turns the dialog's notes on when the given toggle button is selected and off
 * when it is not. When DCMImage.mode is not zero, notes are always turned off.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

class NoteToggleListener implements ActionListener
{
  final AbstractButton noteButton;
  final DCMViewDialog dialog;

  NoteToggleListener(DCMViewDialog dialog, AbstractButton noteButton)
  {
    this.dialog = dialog;
    this.noteButton = noteButton;
  }

  @Override
  public void actionPerformed(ActionEvent event)
  {
    if (DCMImage.mode == 0)
      if (this.noteButton.isSelected())
      {
        this.dialog.enableNotes();

        // The early return is what keeps disableNotes from undoing the enableNotes call just made.
        if (DCMImage.mode == 0)
          return;
      }

    this.dialog.disableNotes();
  }
}
