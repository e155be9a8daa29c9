/*
 * Keeps a QueryItem's operator choice in step with its model: each item-state change stores the
 * selected index, and any index above zero clears and locks the value field, while zero or no
 * selection (-1) makes it editable again.
 */
package com.miroria.app.query;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OperatorChangeListener
        implements ItemListener {

    final QueryItem owner;

    OperatorChangeListener(QueryItem owner) {
        this.owner = owner;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        int operator = owner.operatorCombo.getSelectedIndex();
        owner.model.setOperatorIndex(owner.item, operator);
        if (operator > 0) {
            owner.valueField.setText("");
            owner.valueField.setEditable(false);
        } else {
            owner.valueField.setEditable(true);
        }
    }
}
