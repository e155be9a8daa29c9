/*
 * When its action fires, opens a stored external document. The record id is the one the tree
 * reports as current for RECORD_KEY at click time, and the variable and path are the ones fixed at
 * construction. The key string is built once in the static initializer.
 */
package com.miroria.app.mainframe;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The ActionListener of External Docs: opens the stored document of the
 * current record for the variable and path.
 */
final class ExternalDocsActionListener
        implements ActionListener {
    /**
     * Built in the static block by XORing each character with a key taken from a five-value cycle.
     */
    private static final String RECORD_KEY;
    final RecordTree tree;
    final Variable variable;
    final String path;

    ExternalDocsActionListener(RecordTree tree, Variable variable, String path)
    {
        this.tree = tree;
        this.variable = variable;
        this.path = path;
    }

    /**
     * The record id is looked up on each click instead of being captured in the constructor, so it
     * follows the tree's current record.
     */
    public void actionPerformed(ActionEvent event) {
        ExternalDocs.openStoredDocument(tree.getCurrentRecordId(RECORD_KEY),
            variable, path);
    }
    static {
        char[] c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            int k;
            // The key for position i is chosen by i % 5. For example, position 6 uses 60.
            switch (i % 5) {
                case 0:
                    k = 57;
                    break;
                case 1:
                    k = 60;
                    break;
                case 2:
                    k = 53;
                    break;
                case 3:
                    k = 105;
                    break;
                default:
                    k = 87;
                    break;
            }
            c[i] = (char) (c[i] ^ k);
        }
        RECORD_KEY = new String(c).intern();
    }
}
