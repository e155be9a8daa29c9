/*
 * Forwards each Swing timer tick to readPendingFile on the owning measurement, so polling runs on
 * the event dispatch thread.
 */
package com.miroria.api.mdata.esaote.mylab;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PollTimerListener implements ActionListener {
    final MylabMeasurement owner;

    PollTimerListener(MylabMeasurement m) {
        owner = m;
    }

    @Override
    public void actionPerformed(ActionEvent e) { owner.readPendingFile(); }
}
