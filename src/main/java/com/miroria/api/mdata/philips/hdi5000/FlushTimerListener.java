/*
 * Relays every tick of its timer to flush on the SerialConnection that was passed in at
 * construction.
 */
package com.miroria.api.mdata.philips.hdi5000;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlushTimerListener
    implements ActionListener {

    final SerialConnection connection;

    FlushTimerListener(SerialConnection connection) {
        this.connection = connection;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        connection.flush();
    }
}
