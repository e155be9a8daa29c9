/*
 * Edits the selected analyzer. It opens the dialog preloaded with that analyzer and, unless the
 * dialog was cancelled, replaces the entry at the same index. It then refreshes the list and keeps
 * that row selected.
 */
package com.miroria.app.interfaces.kryptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditAnalyzerListener implements ActionListener {
    final Setup setup;

    EditAnalyzerListener(Setup setup) {
        this.setup = setup;
    }

    public void actionPerformed(ActionEvent e) {
        int n = setup.analyzerList.getSelectedIndex();
        // With no selection the index is -1, so nothing opens.
        if (n < 0) return;
        AnalyzerDialog analyzerDialog = new AnalyzerDialog(setup);
        Analyzer analyzer = setup.analyzers.get(n);
        analyzerDialog.loadAnalyzer(analyzer);
        analyzerDialog.setVisible(true);
        boolean b = Setup.bypass;
        if (!b) {
            if (analyzerDialog.isCancelled()) return;
            setup.analyzers.setElementAt(analyzerDialog.buildAnalyzer(), n);
            setup.analyzerList.setListData(setup.analyzers);
        }
        setup.analyzerList.setSelectedIndex(n);
    }
}
