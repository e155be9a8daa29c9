package com.miroria.app.interfaces.hl7;

/** Watches the characters read from and written to an MLLP connection. */
public interface IOMonitor {
    void read(char c[], int len);

    void write(int c);
}
