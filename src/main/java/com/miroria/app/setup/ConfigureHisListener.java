/*
 * Action listener that takes the item selected in the panel's HIS combo box, casts it to a holder,
 * and calls configure on the instance that holder references.
 */
package com.miroria.app.setup;

import com.miroria.app.plist.HISFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigureHisListener implements ActionListener {
    final PListPanel panel;

    ConfigureHisListener(PListPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ((HISFactory.HISInterfaceHolder) panel.hisComboBox.getSelectedItem()).getRefInstance().configure();
    }
}
