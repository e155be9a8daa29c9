/*
 * Turns each AWT action event it receives into a poll of the measurement's watch directory; the
 * event itself is ignored.
 */
package com.miroria.api.mdata.hitachi;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder
    implements ActionListener
{

    ActionForwarder(EUB6500Measurement measurement)
    {
        this.measurement = measurement;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        measurement.pollWatchDirectory();
    }

    final EUB6500Measurement measurement;
}
