/*
 * Action listener that empties the message area of the MessageDialog it was given, replacing all
 * its text with nothing.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * clear message text area
 */
class ClearMessageListener implements ActionListener {
  final MessageDialog dialog;

  ClearMessageListener( MessageDialog dialog ) {
    this.dialog = dialog;
  }

  public void actionPerformed( ActionEvent actionEvent ) {
    dialog.messageArea.setText( "" );
  }
}

// end of file
