/*
 * Shows or hides the option labels and the two option fields of the Setup dialog together,
 * following the state of its options check box.
 */
package com.miroria.app.interfaces.labtable;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

class ToggleVisibilityListener implements ItemListener {
    final JLabel lab1, lab2, lab3;
    final Setup setup;

    ToggleVisibilityListener(Setup setup, JLabel lab1, JLabel lab2, JLabel lab3) {
        this.setup = setup;
        this.lab1 = lab1;
        this.lab2 = lab2;
        this.lab3 = lab3;
    }

    public void itemStateChanged(ItemEvent itemEvent) {
        // The box's current state is read instead of the event type, so selecting shows all five
        // components and clearing hides them, whichever event arrives.
        boolean sel = setup.optionsBox.isSelected();
        lab1.setVisible(sel);
        lab2.setVisible(sel);
        lab3.setVisible(sel);
        setup.firstOptionField.setVisible(sel);
        setup.secondOptionField.setVisible(sel);
    }
}
