/*
 * Toggles a summary's sort order and rebuilds its view. It flips the sign of sortOrder and reads
 * the record tree's current record under a fixed key, then writes it back. It then updates the
 * tree, stores the summary's flag in the application properties, hides the popup, and rebuilds and
 * repaints the summary.
 */
package com.miroria.app.datascreen;

import com.miroria.api.setup.AProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecordToggleListener implements ActionListener {
    final Summary summary;
    private static final String recordKey;

    static {
        // The key is built once at class load by XOR-ing each character with one of five values,
        // picked in turn by the character's position modulo 5.
        char[] chars = "".toCharArray();
        int i = 0;
        // a string of one character is decoded before the length is checked
        boolean decodeFirst = chars.length == 1;
        while (decodeFirst || i < chars.length) {
            decodeFirst = false;
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning makes the key the canonical String instance for its content.
        recordKey = new String(chars).intern();
    }

    RecordToggleListener(Summary summary) {
        this.summary = summary;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Multiplying by -1 flips the sign: 1 becomes -1 and -1 becomes 1, while a zero order
        // stays zero.
        summary.sortOrder = summary.sortOrder * -1;
        summary.currentRecord = summary.recordTree.getCurrentRecord(recordKey);
        // The record just read is stored back under the same key before the tree is updated.
        summary.recordTree.setCurrentRecord(recordKey, summary.currentRecord);
        summary.recordTree.updateTree();
        // The saved value is whatever isFlagged reports after the sort order has been flipped.
        AProperties.setBool(Summary.SETTING_KEY, summary.isFlagged());
        summary.popup.setVisible(false);
        // The popup is hidden first; then the summary is rebuilt and repainted so the new order
        // shows.
        summary.buildSummary();
        summary.repaint();
    }
}
