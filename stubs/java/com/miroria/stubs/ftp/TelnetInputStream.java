// Stand-in for the JDK 6 sun.net.TelnetInputStream as FtpClient.get returns it: the data connection of an FTP download.
package com.miroria.stubs.ftp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/** The data stream of a download; closing it ends the transfer and checks the server's reply. */
public class TelnetInputStream extends BufferedInputStream {

    private final FtpClient.Transfer transfer;

    TelnetInputStream(InputStream in, FtpClient.Transfer transfer) {
        super(in);
        this.transfer = transfer;
    }

    @Override
    public void close() throws IOException {
        transfer.close(super::close);
    }
}
