/*
 * Forwards every action event to its consent dialog's saveText method and keeps the dialog and a
 * consent object given at construction.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConsentActionListener implements ActionListener {
  public void actionPerformed(ActionEvent e) {
    outer.saveText();
  }

  final ConsentDialog outer;
  final AConsent consent;

  ConsentActionListener(ConsentDialog p1, AConsent p2) {
    super();
    outer = p1;
    consent = p2;
  }
}
