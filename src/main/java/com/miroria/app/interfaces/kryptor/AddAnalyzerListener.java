/*
 * Opens an analyzer dialog for a new entry and, unless the user cancelled it, appends the built
 * analyzer to the setup's shared list. It then refreshes the list view and selects the last row.
 */
package com.miroria.app.interfaces.kryptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddAnalyzerListener implements ActionListener {
    final Setup setup;

    AddAnalyzerListener(Setup setup) {
        this.setup = setup;
    }

    public void actionPerformed(ActionEvent e) {
        AnalyzerDialog analyzerDialog = new AnalyzerDialog(setup);
        analyzerDialog.setVisible(true);
        boolean bool = analyzerDialog.isCancelled();
        boolean b = Setup.bypass;
        if (!b) {
            if (bool) return;
            setup.analyzers.add(analyzerDialog.buildAnalyzer());
        }
        setup.analyzerList.setListData(setup.analyzers);
        // Selecting size() - 1 highlights the analyzer that was just appended at the end of the
        // list.
        setup.analyzerList.setSelectedIndex(setup.analyzers.size() - 1);
    }
}
