package com.miroria.app.interfaces;

/** Thrown by a host system when the user cancels loading a patient. */
public class HostSystemPatientLoadCancelException extends Exception {
    public HostSystemPatientLoadCancelException() {
        super();
    }
}
