package com.miroria.api.mdata.siemens;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SiemensHandshakePollListener implements ActionListener {

    final SiemensHandshakeServer this$0;

    SiemensHandshakePollListener(SiemensHandshakeServer this_0) {
        this$0 = this_0;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        this$0.finishReception(true);
    }
}
