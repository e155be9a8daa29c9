/*
 * Swing action that calls onOK on the owning MilanoInterface, but only while its table reports a
 * selected row index of zero or more.
 */
package com.miroria.app.plist.interfaces;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OkAction extends AbstractAction {

    final MilanoInterface outer;

    OkAction(final MilanoInterface milanoInterface) {
        super();
        outer = milanoInterface;

    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        if (outer.table.getSelectedRow() >= 0) {
            outer.onOK();
        }
    }

}
