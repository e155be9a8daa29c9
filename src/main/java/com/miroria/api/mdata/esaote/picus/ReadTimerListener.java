/*
 * Forwards each Swing Timer tick to PicusSerialReader.flush, so the buffered burst is parsed once
 * the quiet delay passes.
 */
package com.miroria.api.mdata.esaote.picus;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReadTimerListener implements ActionListener {
    final PicusSerialReader serialReader;

    ReadTimerListener(PicusSerialReader serialReader) {
        this.serialReader = serialReader;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        serialReader.flush();
    }
}
