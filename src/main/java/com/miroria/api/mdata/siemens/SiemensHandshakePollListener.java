/*
 * Swing timer callback that ends a handshake reception when the timer fires, posting any collected
 * measurement through finishReception(true).
 */
package com.miroria.api.mdata.siemens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SiemensHandshakePollListener implements ActionListener {

    final SiemensHandshakeServer server;

    SiemensHandshakePollListener(SiemensHandshakeServer server) {
        this.server = server;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        server.finishReception(true);
    }
}
