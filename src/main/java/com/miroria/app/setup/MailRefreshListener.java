/*
 * Forwards every action event it receives to the mail settings dialog, which then refreshes its
 * authentication fields.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MailRefreshListener
    implements ActionListener {
  final MailSettingsDlg mailSettingsDlg;

  MailRefreshListener(MailSettingsDlg dlg) {
    mailSettingsDlg = dlg;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mailSettingsDlg.updateAuthFields();
  }
}
