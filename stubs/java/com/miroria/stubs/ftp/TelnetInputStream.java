// Stand-in for the JDK 6 sun.net.TelnetInputStream as FtpClient.get returns it: the data connection of an FTP download.
package com.miroria.stubs.ftp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The data stream of a download; closing it ends the transfer and checks the server's reply. */
public class TelnetInputStream extends BufferedInputStream {

    private final FtpClient.Completion completion;
    private boolean closed;

    TelnetInputStream(InputStream in, FtpClient.Completion completion) {
        super(in);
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
