/*
 * Follows the analyte combo box in the same way the analyser listener follows its own box. In mode
 * 0, a deselection saves the compound detail panel for the current partner and applies it if it
 * changed. The next selection stores the chosen item's key as selectedPartner and rebuilds the
 * compound details.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.controls.AComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AnalyteSelectionListener implements ItemListener {

    private final Editor editor;
    private final AComboBox analyteBox;


    AnalyteSelectionListener(Editor editor, AComboBox analyteBox) {
        this.editor = editor;
        this.analyteBox = analyteBox;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        boolean simpleMode = Biochemistry.mode == 0;
        if (simpleMode && e.getStateChange() == ItemEvent.DESELECTED) {
            if (editor.savePanelValues(editor.compoundDetailPanel, editor.selectedPartner, editor.compoundValues)) {
                editor.analyteModified = true;
                editor.applyAnalyteValues();
            }
            return;
        }
        if (e.getStateChange() == (simpleMode ? ItemEvent.SELECTED : ItemEvent.DESELECTED)) {
            editor.selectedPartner = ((AnalyteItem) analyteBox.getSelectedItem()).key;
            editor.buildCompoundDetails();
        }
    }
}
