/*
 * Thrown by SocketHandler.returnSocket when the socket has no recorded host and port.
 */
package com.miroria.api.framework.net;

import java.net.SocketException;

public class UnknownSocketException extends SocketException {
    public static boolean enabled;

    public UnknownSocketException() {
    }

    public UnknownSocketException(String message) {
        super(message);
    }

    /**
     * Keeps only e's message; e itself is not set as the cause.
     */
    public UnknownSocketException(Exception e) {
        super(e.getMessage());
    }
}
