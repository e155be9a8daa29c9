/*
 * List selection listener that calls selectionChanged on the owning QueryFrame for every event,
 * including those where getValueIsAdjusting is true.
 */
package com.miroria.app.query;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionRefreshListener implements ListSelectionListener {
    final QueryFrame owner;

    SelectionRefreshListener(QueryFrame owner) {
        this.owner = owner;
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        this.owner.selectionChanged();
    }
}
