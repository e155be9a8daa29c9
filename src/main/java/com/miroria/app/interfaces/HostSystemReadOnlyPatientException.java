package com.miroria.app.interfaces;

/** Thrown by a host system when the patient may only be opened read-only. */
public class HostSystemReadOnlyPatientException extends Exception {
    public HostSystemReadOnlyPatientException() {
        super();
    }
}
