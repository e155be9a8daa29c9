/*
 * Action listener for a ConditionLink that, each time it fires, appends this class's suffix
 * constant to the end of the link's text field content.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConditionLinkAppendAltListener
        implements ActionListener {

    private static final String suffix = "";
    final ConditionLink owner;

    ConditionLinkAppendAltListener(ConditionLink owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.textField.setText(owner.textField.getText() + suffix);
    }
}
