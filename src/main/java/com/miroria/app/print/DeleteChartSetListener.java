/*
 * Deletes the chart set selected in the selector's list after the user confirms. On success it
 * removes the set from the selector's collection and reloads the list from that collection.
 */
package com.miroria.app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/** Listener per la cancellazione del set di grafici selezionato con conferma. */
class DeleteChartSetListener implements ActionListener {
    DeleteChartSetListener(ChartSelector cs) {
        chartSelector = cs;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // With option type 0 (yes/no), a return of 0 means the user chose yes.
        if (JOptionPane.showConfirmDialog(chartSelector, confirmText,
                    chartSelector.getTitle(), 0) == 0) {
            ChartSet old = (ChartSet) chartSelector.chartList.getSelectedValue();
            boolean ok = ChartSelector.source.deleteChartSet(old.id);
            if (Printer.skipChecks || ok) {
                if (!Printer.skipChecks) chartSelector.chartSets.remove(old);
                // The list is rebuilt from chartSets, so the view follows the collection after the
                // removal.
                chartSelector.chartList.setListData(chartSelector.chartSets.toArray());
            }
        }
    }

    private static final String confirmText = "";

    final ChartSelector chartSelector;
}
