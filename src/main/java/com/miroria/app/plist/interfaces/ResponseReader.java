/*
 * Passes reads from the SEV server's stream straight through.
 */
package com.miroria.app.plist.interfaces;

import java.io.IOException;
import java.io.InputStream;

/** Reads the SEV server's replies. */
class ResponseReader
{
    final SEVInterface owner;
    private final InputStream in;

    ResponseReader(SEVInterface owner, InputStream in)
    {
        this.owner = owner;
        this.in = in;
    }

    /**
     * Gives the count of bytes read, which may be fewer than the buffer holds, or -1 at end of
     * stream.
     */
    int read(byte[] buffer) throws IOException
    {
        return in.read(buffer);
    }

    int available() throws IOException
    {
        return in.available();
    }
}
