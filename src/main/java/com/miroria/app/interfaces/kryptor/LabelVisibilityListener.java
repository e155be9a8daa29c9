/*
 * Shows the options label only while the enabled checkbox is unchecked, and re-evaluates this on
 * every item state change.
 */
package com.miroria.app.interfaces.kryptor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

class LabelVisibilityListener implements ItemListener {
    final Setup setup;

    LabelVisibilityListener(Setup setup) {
        this.setup = setup;
    }

    public void itemStateChanged(ItemEvent e) {
        boolean b = Setup.bypass;
        JLabel label = setup.optionsLabel;
        boolean bool = setup.enabledCheck.isSelected();
        if (!b) bool = !bool;
        label.setVisible(bool);
    }
}
