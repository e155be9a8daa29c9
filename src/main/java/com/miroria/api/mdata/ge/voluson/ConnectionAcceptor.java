/*
 * Accepts TCP connections on the measurement's server socket on its own thread, handing each
 * socket and a fixed string to a new DicomAssociationThread. The loop ends on the first
 * IOException, which closing the socket in VolusonMeasurement.stop causes by making a blocked
 * accept throw.
 */
package com.miroria.api.mdata.ge.voluson;

import java.io.IOException;
import java.net.Socket;

class ConnectionAcceptor extends Thread
{
    final VolusonMeasurement measurement;

    ConnectionAcceptor (VolusonMeasurement newmeasurement) { super(); measurement = newmeasurement; }

    public void run ()
    {
        // The field is re-read on every pass, so it is not cached.
        while (measurement.serverSocket != null) {
            try {
                Socket socket = measurement.serverSocket.accept ();
                new DicomAssociationThread (measurement, strings, socket).start ();
            }
            catch (IOException ioexception) {
                return;
            }
        }
    }

    /**
     * The string given to every association thread, built at class load by XORing its characters
     * with a cycle of five keys.
     */
    private static final String strings;
    static
    {
        char[] cs = "".toCharArray ();
        int i = 0;
        while (i < cs.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 8;
                break;
            case 1:
                key = 18;
                break;
            case 2:
                key = 66;
                break;
            case 3:
                key = 49;
                break;
            default:
                key = 48;
                break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        strings = new String (cs).intern ();
    }
}
