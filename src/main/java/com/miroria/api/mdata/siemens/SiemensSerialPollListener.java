/*
 * Swing timer callback that ends a plain serial reception when the timer fires, calling
 * finishReception(true) so collected data is posted.
 */
package com.miroria.api.mdata.siemens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SiemensSerialPollListener implements ActionListener {

    final SiemensSerialServer server;

    SiemensSerialPollListener(SiemensSerialServer server) {
        this.server = server;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        server.finishReception(true);
    }
}
