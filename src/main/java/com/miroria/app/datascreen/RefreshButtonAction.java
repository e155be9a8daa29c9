/*
 * Gives the frame's refresh button an Action form; running it clicks that button so its own
 * listeners do the refresh.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RefreshButtonAction extends AbstractAction {
    final RecordTreeFrame frame;

    RefreshButtonAction(RecordTreeFrame frame, String label) {
        super(label);
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // A press time of zero fires the click at once, with no visible pressed delay.
        frame.refreshButton.doClick(0);
    }
}
