package com.miroria.app.query;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Enables the open-record button while a result row with a record id is selected. */
class SelectionListener implements ListSelectionListener {
    final ResultFrame owner;

    SelectionListener(ResultFrame owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        owner.firstButton.setEnabled(owner.table != null && owner.table.getSelectedRow() >= 0
                && QueryUtil.access(owner.model) >= 0);
    }
}
