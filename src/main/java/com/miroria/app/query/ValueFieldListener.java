/*
 * Mirrors a QueryItem's value field into its model: insert, remove and attribute changes each push
 * the field's full current text, so after every edit the model holds exactly what the field shows.
 */
package com.miroria.app.query;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ValueFieldListener
        implements DocumentListener {

    final QueryItem owner;

    ValueFieldListener(QueryItem owner) {
        this.owner=owner;
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        owner.model.setValue(owner.item, owner.valueField.getText());
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        owner.model.setValue(owner.item, owner.valueField.getText());
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        owner.model.setValue(owner.item, owner.valueField.getText());
    }
}
