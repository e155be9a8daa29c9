/*
 * Reacts to selection changes in the editor's analyser combo box. In mode 0, a deselection first
 * saves the tabs of the analyte being left and applies them if saveTabs reports a change. The
 * selection that follows either makes the chosen analyser current and rebuilds the tabs, or, for
 * the entry equal to strings[1], opens a dialog whose short name becomes a new alias. In other
 * modes only deselection events lead to a rebuild.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

class AnalyserSelectionListener implements ItemListener {

    private final Editor editor;
    private final AComboBox analyserBox;


    AnalyserSelectionListener(Editor editor, AComboBox analyserBox) {
        this.editor = editor;
        this.analyserBox = analyserBox;
    }


    @Override
    public void itemStateChanged(ItemEvent e) {
        boolean simpleMode = Biochemistry.mode == 0;
        // Swing fires DESELECTED for the old item before SELECTED for the new one, so the saved
        // values still belong to the unchanged editor.selectedAnalyte.
        if (simpleMode && e.getStateChange() == ItemEvent.DESELECTED) {
            if (editor.saveTabs(editor.analyteTabs, editor.selectedAnalyte, editor.analyteValues)) {
                editor.analyteModified = true;
                editor.applyAnalyteValues();
            }
            return;
        }
        // In mode 0 only SELECTED can get here, because DESELECTED returned above.
        if (e.getStateChange() == (simpleMode ? ItemEvent.SELECTED : ItemEvent.DESELECTED)) {
            String analyser = (String) analyserBox.getSelectedItem();
            // The strings[1] entry works as a command that opens the alias dialog, not as an
            // analyser name.
            if (simpleMode && analyser.equals(strings[1])) {
                BasicDialog dialog = new BasicDialog(editor, strings[1]);
                ATextField shortNameInput = new ATextField(10);
                dialog.getMainPanel().add(new JLabel(strings[0]), shortNameInput, 1, 1);
                dialog.pack();
                dialog.setVisible(true);
                if (!dialog.isCancelled()) {
                    String shortName = shortNameInput.getText().trim();
                    if (shortName.length() != 0) {
                        Biochemistry.addAlias(editor.selectedAnalyte, shortName);
                        // Inserting at getItemCount() - 1 keeps whatever entry was last in last
                        // place. Selecting the alias fires this listener again and goes through
                        // the else branch.
                        analyserBox.insertItemAt(shortName, analyserBox.getItemCount() - 1);
                        analyserBox.setSelectedItem(shortName);
                        return;
                    }
                }
                // On cancel or a blank name, the previous analyte is selected again so the command
                // entry does not stay selected.
                analyserBox.setSelectedItem(editor.selectedAnalyte);
            }
            else {
                if (simpleMode) editor.selectedAnalyte = analyser;
                editor.buildAnalyteTabs();
            }
        }
    }


    /**
     * Filled once by the static block below, slot 0 first and then slot 1.
     */
    private static final String[] strings;

    static {
        String[] table = new String[2];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        outer:
        for (int next = -1; ; ) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            // a string of one character is decoded before the length check
            for (int step = length != 1 ? 1 : 0; ; ) {
                if (step == 0) {
                    chars[index] ^= switch (index % 5) {
                        case 0 -> 80;
                        case 1 -> 106;
                        case 2 -> 116;
                        case 3 -> 45;
                        default -> 45;
                    };
                    index++;
                    step = 1;
                    continue;
                }
                if (length > index) { step = 0; continue; }
                else {
                    String value = new String(chars).intern();
                    switch (current) {
                        case 0: target[slot] = value; strings = table; break outer;
                        default: target[slot] = value; target = table; slot = 1; encoded = ""; next = 0; continue outer;
                    }
                }
            }
        }
    }
}
