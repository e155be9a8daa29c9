package com.miroria.app.print;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** A chart set chosen in the list may be deleted; the chosen charts may be saved as a new set. */
class ChartListSelectionListener implements ListSelectionListener {
    final ChartSelector selector;

    ChartListSelectionListener(ChartSelector selector) {
        this.selector = selector;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        selector.removeButton.setEnabled(selector.chartList.getSelectedValue() != null);
        selector.addButton.setEnabled(!selector.selectedItems.isEmpty());
    }
}
