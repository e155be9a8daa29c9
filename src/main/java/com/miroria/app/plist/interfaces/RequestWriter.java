package com.miroria.app.plist.interfaces;

import java.io.IOException;
import java.io.OutputStream;

/** Writes the SEV requests to the report server, byte for byte, each one flushed at once. */
class RequestWriter
{
    final SEVInterface owner;
    private final OutputStream out;

    RequestWriter(SEVInterface owner, OutputStream out)
    {
        this.owner = owner;
        this.out = out;
    }

    void print(String text) throws IOException
    {
        out.write(text.getBytes());
        out.flush();
    }
}
