/*
 * Removes the selected analyzer from the shared list, refreshes the view and selects a
 * neighbouring row.
 */
package com.miroria.app.interfaces.kryptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveAnalyzerListener implements ActionListener {
    final Setup setup;

    RemoveAnalyzerListener(Setup setup) {
        this.setup = setup;
    }

    public void actionPerformed(ActionEvent e) {
        boolean b = Setup.bypass;
        int n = setup.analyzerList.getSelectedIndex(), i = n;
        if (!b) {
            if (i < 0) return;
            setup.analyzers.removeElementAt(n);
            setup.analyzerList.setListData(setup.analyzers);
            i = n;
        }
        if (!b) {
            // If the removed row was the last one, the index now equals the size, so the selection
            // moves up one. For example, removing index 2 of 3 selects index 1; removing the only
            // item gives -1, and nothing is selected.
            if (i == setup.analyzers.size()) n--;
            i = n;
        }
        if (i >= 0) setup.analyzerList.setSelectedIndex(n);
    }
}
