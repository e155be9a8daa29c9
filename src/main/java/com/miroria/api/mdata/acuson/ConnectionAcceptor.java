/*
 * Runs the accept loop on the measurement's server socket and starts one AssociationHandler thread
 * per connection, passing the shared measurement and a fixed service title. The loop stops when
 * the server socket field is null or accept throws.
 */
package com.miroria.api.mdata.acuson;

import java.io.IOException;
import java.net.Socket;

class ConnectionAcceptor extends Thread {
    /**
     * Unmasked once at class load and shared by every handler.
     */
    private static final String serviceTitle = decode("");
    final AcusonSRMeasurement measurement;

    /**
     * Strings are stored XOR-masked with a five-byte repeating key.
     */
    private static String decode(String value) {
        // Uses the same scheme as AssociationHandler with a different key cycle: index 3 uses key
        // 111.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    ConnectionAcceptor(AcusonSRMeasurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public void run() {
        // The field is read again on each pass, so setting it to null stops the loop once accept
        // returns.
        while (this.measurement.serverSocket != null) {
            try {
                Socket socket = this.measurement.serverSocket.accept();
                (new AssociationHandler(this.measurement, serviceTitle, socket)).start();
            } catch (IOException e) {
                // Any accept failure, including one from a closed socket, ends this thread without
                // a retry.
                return;
            }
        }
    }
}
