/*
 * Follows the condition-set combo box. In mode 0, a deselection saves the condition detail panel
 * under the name of the condition being left and applies the values if anything changed. A
 * selection then makes the chosen Condition current and rebuilds its detail panel.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.controls.AComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SetSelectionListener implements ItemListener {

    private final Editor editor;
    private final AComboBox setBox;


    SetSelectionListener(Editor editor, AComboBox setBox) {
        this.editor = editor;
        this.setBox = setBox;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        boolean simpleMode = Biochemistry.mode == 0;
        if (simpleMode && e.getStateChange() == ItemEvent.DESELECTED) {
            if (editor.savePanelValues(editor.conditionDetailPanel, editor.selectedCondition.name(), editor.conditionValues)) {
                editor.conditionModified = true;
                editor.applyConditionValues();
            }
            return;
        }
        if (e.getStateChange() == (simpleMode ? ItemEvent.SELECTED : ItemEvent.DESELECTED)) {
            editor.selectedCondition = (Condition) setBox.getSelectedItem();
            editor.buildConditionDetails();
        }
    }
}
