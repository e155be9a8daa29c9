// Stand-in for the JDK 6 sun.net.TelnetOutputStream as FtpClient.put returns it: the data connection of an FTP upload.
package com.miroria.stubs.ftp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The data stream of an upload; closing it ends the transfer and checks the server's reply. */
public class TelnetOutputStream extends BufferedOutputStream {

    private final FtpClient.Completion completion;
    private boolean closed;

    TelnetOutputStream(OutputStream out, FtpClient.Completion completion) {
        super(out);
        this.completion = completion;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        super.close();
        completion.run();
    }
}
