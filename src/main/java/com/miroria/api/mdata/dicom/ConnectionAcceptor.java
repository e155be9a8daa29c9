/*
 * Runs a loop that accepts socket connections on the owning SRMeasurement's serverSocket and
 * starts a new DicomConnectionHandler thread for each one. Every handler gets the same label,
 * which is built once when the class loads.
 */
package com.miroria.api.mdata.dicom;

import java.io.IOException;
import java.net.Socket;

class ConnectionAcceptor extends Thread {
    final SRMeasurement owner;
    private static final String label;

    ConnectionAcceptor(SRMeasurement owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // The loop ends when the owner's serverSocket field becomes null, or when accept throws an
        // IOException, which is what a closed server socket produces; either way run returns.
        while (this.owner.serverSocket != null) {
            try {
                Socket socket = this.owner.serverSocket.accept();
                (new DicomConnectionHandler(this.owner, label, socket)).start();
            } catch (IOException ex) {
                return;
            }
        }

    }

    static {
        label = decode("");
    }

    // XOR with a five-character repeating key
    private static String decode(String encoded) {
        // Each character is XORed with one of five values chosen by its position modulo 5, so
        // index 7 gives 7 % 5 = 2 and uses 23.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
