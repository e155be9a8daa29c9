/*
 * Keeps the editor's type details in step with the analyser combo box: values are saved when an
 * item is deselected, and the new key is recorded and the details rebuilt when one is selected.
 */
package org.talrilia;

import com.miroria.api.controls.AComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// Saves the values of the analyser being deselected and shows the details of
// the one being selected.
class AnalyserSelectionListener implements ItemListener {

  final AComboBox cbAnalyser;
final Editor    editor;

        AnalyserSelectionListener (final Editor    editor1,
          final AComboBox cbAnalyser1)
         {
           editor       = editor1;
           cbAnalyser = cbAnalyser1;
         }

    @Override
    public void itemStateChanged(final ItemEvent itemevent1) {
		if (itemevent1.getStateChange() == ItemEvent.DESELECTED) {
			// selectedKey changes only in the SELECTED branch, so here it still names the analyser
			// chosen at the last selection.
			editor.saveValues(editor.typeDetailPanel,
				editor.selectedKey,
				editor.typeValues);
			return;
		}
        if (itemevent1.getStateChange() == ItemEvent.SELECTED) {
			editor.selectedKey = (String)cbAnalyser.getSelectedItem();
			editor.buildTypeDetails();
		}
    }

}
