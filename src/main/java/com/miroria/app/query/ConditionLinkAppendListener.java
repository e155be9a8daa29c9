/*
 * When its action fires, adds the suffix constant held by this listener to the end of whatever the
 * owning ConditionLink's text field holds.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConditionLinkAppendListener
        implements ActionListener {

    private static final String suffix = "";
    final ConditionLink owner;

    ConditionLinkAppendListener(ConditionLink owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.textField.setText(owner.textField.getText() + suffix);
    }
}
