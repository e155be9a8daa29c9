package com.miroria.app.setup;

class SessionCounters
{
  int attempts;
  int failures;
  final SqlImportPanel sqlImportPanel;

  SessionCounters(SqlImportPanel panel) {
    sqlImportPanel = panel;
    attempts = 0;
    failures = 0;
  }
}
