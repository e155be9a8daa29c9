/*
 * Saves and rebuilds an Editor's category details as the analyte combo box changes selection.
 */
package org.talrilia;

import com.miroria.api.controls.AComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalyteItemListener implements ItemListener {

  final AComboBox analytes;
  final Editor editor;

  AnalyteItemListener(final Editor editor, final AComboBox analytes) {

    this.editor = editor;
    this.analytes = analytes;
  }

  @Override
  public void itemStateChanged(final ItemEvent event) {

    if (event.getStateChange() == ItemEvent.DESELECTED) {
      // selectedCategory still holds the name set at the last selection here, so the outgoing
      // category's panel values are saved under its own name before the SELECTED branch replaces
      // it.
      editor.saveValues(editor.categoryDetailPanel, editor.selectedCategory, editor.categoryValues);
      return;
    }

    if (event.getStateChange() == ItemEvent.SELECTED) {
      editor.selectedCategory = (String) analytes.getSelectedItem();
      editor.buildCategoryDetails();
    }
  }
}
