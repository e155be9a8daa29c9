package com.miroria.api.mdata.ge.logiq;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A listener class to trigger a timeout on a serial port timer.
 *
 */

class SerialTimeoutListener implements ActionListener
{
    final LogiqSerialConnection connection;

    SerialTimeoutListener (LogiqSerialConnection ksc)
    {
        connection = ksc;
    }

    public void actionPerformed (ActionEvent e)
    {
        connection.acknowledge (false);
    }
}
