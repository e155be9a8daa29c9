/*
 * Checked exception whose toString gives only the message, without the class name.
 */
package com.miroria.app.interfaces.lifecycle;

public class LCException extends Exception {

    public LCException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
