/*
 * Copies the TrendChart's compoundBox choice into selectedCompound and repaints; a null selection
 * is stored as is.
 */
package com.miroria.app.audit2b;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class RecordSelectionListener implements ItemListener {

    final TrendChart owner;

    RecordSelectionListener(TrendChart chart) {
        owner = chart;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        owner.selectedCompound = (String) owner.compoundBox.getSelectedItem();
        owner.repaint();
    }
}
