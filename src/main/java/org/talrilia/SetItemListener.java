/*
 * Saves and rebuilds an Editor's condition details as the set combo box changes selection.
 */
package org.talrilia;

import com.miroria.api.controls.AComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SetItemListener implements ItemListener {

  final AComboBox setBox;
  final Editor editor;

  SetItemListener(final Editor editor, final AComboBox setBox) {

    this.editor = editor;
    this.setBox = setBox;
  }

  @Override
  public void itemStateChanged(final ItemEvent event) {

    if (event.getStateChange() == ItemEvent.DESELECTED) {
      // selectedCondition still holds the name set at the last selection here, so the outgoing
      // condition's values are saved under its own name.
      editor.saveValues(editor.conditionDetailPanel, editor.selectedCondition, editor.conditionValues);
      return;
    }

    if (event.getStateChange() == ItemEvent.SELECTED) {
      editor.selectedCondition = (String) setBox.getSelectedItem();
      editor.buildConditionDetails();
    }
  }
}
