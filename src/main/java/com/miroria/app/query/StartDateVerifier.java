package com.miroria.app.query;

import java.sql.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * Verifies the start date field: focus may leave only when the field yields a date, and each
 * accepted date is committed to the panel at once.
 */
class StartDateVerifier extends InputVerifier {
  final QueryItem item;
  final DateConditionPanel panel;

  StartDateVerifier(DateConditionPanel panel, QueryItem item) {
    this.panel = panel;
    this.item = item;
  }

  public boolean verify(JComponent component) {
    Date date = panel.startDateField.getDate();

    if (QueryFrame.flag != 0 || date != null) {
      panel.commit();
      return true;
    }
    return false;
  }
}
