/*
 * Routes each button action to an undo call on the tracker's cycle chart, so the button works as
 * an undo control.
 */
package com.miroria.app.stimulation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ButtonActionHandler implements ActionListener {

    final CycleTracker tracker;

    ButtonActionHandler(final CycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void actionPerformed(final ActionEvent actionevent) {
        tracker.cycleChart.undo();
    }
}
