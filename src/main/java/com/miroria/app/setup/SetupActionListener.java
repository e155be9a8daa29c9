/*
 * Passes every action event to the SQL import panel's showChartForSelectedRow and ignores the
 * event's details.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Forwards the action to the panel. */
class SetupActionListener implements ActionListener {
  final SqlImportPanel sqlImportPanel;

  SetupActionListener( SqlImportPanel sqlImportPanel ) {
    this.sqlImportPanel = sqlImportPanel;
  }

  public void actionPerformed( ActionEvent event ) {
    sqlImportPanel.showChartForSelectedRow();
  }
}
