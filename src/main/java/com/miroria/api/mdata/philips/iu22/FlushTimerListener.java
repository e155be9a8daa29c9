/*
 * Swing timer callback that makes its SerialFrameReader flush and parse the bytes collected so
 * far.
 */
package com.miroria.api.mdata.philips.iu22;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FlushTimerListener implements ActionListener {

    public void actionPerformed(ActionEvent evt)
    {
        reader.flushBuffer();
    }

    FlushTimerListener(SerialFrameReader reader)
    {
        this.reader = reader;
    }

    final SerialFrameReader reader;
}
