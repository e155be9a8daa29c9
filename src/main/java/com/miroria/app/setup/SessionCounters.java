/*
 * Holds insert and update counts, both starting at zero, together with the import panel it was
 * created for.
 */
package com.miroria.app.setup;

class SessionCounters
{
  int inserted;
  int updated;
  final SqlImportPanel sqlImportPanel;

  SessionCounters(SqlImportPanel panel) {
    sqlImportPanel = panel;
    inserted = 0;
    updated = 0;
  }
}
