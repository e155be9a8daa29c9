package com.miroria.app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener per la chiusura del dialog: azzera i record selezionati e nasconde il dialog. */
class ChartSelectorCloseListener implements ActionListener {
    final ChartSelector chartSelector;

    ChartSelectorCloseListener(ChartSelector cs) {
        chartSelector = cs;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        chartSelector.records = null;
        chartSelector.setVisible(false);
    }

}
