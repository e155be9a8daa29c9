package com.miroria.app.query;

import com.miroria.api.controls.AComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the combo box selection into the printer's row limit, one more than the selected index, so
 * the first entry gives 1 and the third gives 3.
 */
class SortComboListener implements ItemListener {
  final AComboBox sort;
  final QueryReportPrinter printer;

  SortComboListener(QueryReportPrinter reportPrinter, AComboBox acombobox) {
    printer = reportPrinter;
    sort = acombobox;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    printer.rowLimit = sort.getSelectedIndex() + 1;
  }
}
