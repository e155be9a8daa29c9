// Stand-in for the JDK 6 sun.net.TelnetOutputStream as FtpClient.put returns it: the data connection of an FTP upload.
package com.miroria.stubs.ftp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The data stream of an upload; closing it ends the transfer and checks the server's reply. */
public class TelnetOutputStream extends BufferedOutputStream {

    private final FtpClient.Transfer transfer;

    TelnetOutputStream(OutputStream out, FtpClient.Transfer transfer) {
        super(out);
        this.transfer = transfer;
    }

    @Override
    public void close() throws IOException {
        transfer.close(super::close);
    }
}
