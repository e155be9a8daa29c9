/*
 * Bridges the session Timer to the serial listener: every tick ends the listener's session with
 * reporting enabled.
 */
package com.miroria.api.mdata.siemens.antares;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeoutListener implements ActionListener {
    final AntaresSerialListener listener;
    TimeoutListener(AntaresSerialListener timer) {
        listener = timer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        listener.finishSession(true);
    }
}
