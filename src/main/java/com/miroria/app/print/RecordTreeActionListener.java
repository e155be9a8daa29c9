/*
 * Opens the selector's chart selector on the given record tree and shows it. It then sets the
 * charts check box to whether the chart selector reports a selection.
 */
package com.miroria.app.print;

import com.miroria.api.data.RecordTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This is a local action class used to show the chart selector.
 */
  class RecordTreeActionListener implements ActionListener {

     final RecordTree tree;
     final ReportSelector selector;

    RecordTreeActionListener(ReportSelector selector, RecordTree tree) {
        this.selector = selector;
        this.tree = tree;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        selector.chartSelector.load(tree);
        selector.chartSelector.setVisible(true);
        // Keeps the check box in step with the chart selector, so it is cleared when nothing is
        // chosen.
        selector.chartsCheckBox.setSelected(selector.chartSelector.hasSelection());
    }

}
