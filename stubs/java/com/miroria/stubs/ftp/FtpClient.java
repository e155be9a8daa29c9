// Stand-in for the JDK 6 API of sun.net.ftp.FtpClient (JDK 17 holds another API under that name): the same calls, carried out by commons-net's FTPClient.
package com.miroria.stubs.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * An FTP client with the JDK 6 calls the program makes: openServer, login, cd, binary, put,
 * get, closeServer. A failed step throws an IOException that carries the server's reply.
 * Transfers use passive mode.
 */
public class FtpClient {

    public static final int FTP_PORT = 21;

    private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

    public FtpClient() {
    }

    public void openServer(String host) throws IOException {
        openServer(host, FTP_PORT);
    }

    public void openServer(String host, int port) throws IOException {
        if (ftp.isConnected()) {
            closeServer();
        }
        ftp.connect(host, port);
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            String reply = ftp.getReplyString();
            ftp.disconnect();
            throw new IOException("FTP server " + host + " refused the connection: " + reply);
        }
        ftp.enterLocalPassiveMode();
    }

    public void login(String user, String password) throws IOException {
        checkOpen();
        if (!ftp.login(user, password)) {
            throw new IOException("FTP login failed: " + ftp.getReplyString());
        }
    }

    public void cd(String remoteDirectory) throws IOException {
        checkOpen();
        if (!ftp.changeWorkingDirectory(remoteDirectory)) {
            throw new IOException("FTP cd " + remoteDirectory + " failed: " + ftp.getReplyString());
        }
    }

    public void binary() throws IOException {
        checkOpen();
        if (!ftp.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw new IOException("FTP binary mode failed: " + ftp.getReplyString());
        }
    }

    /** Starts storing a file; the transfer is complete when the returned stream is closed. */
    public TelnetOutputStream put(String remoteFile) throws IOException {
        checkOpen();
        OutputStream out = ftp.storeFileStream(remoteFile);
        if (out == null) {
            throw new IOException("FTP put " + remoteFile + " failed: " + ftp.getReplyString());
        }
        return new TelnetOutputStream(out, new Transfer());
    }

    /** Starts fetching a file; the transfer is complete when the returned stream is closed. */
    public TelnetInputStream get(String remoteFile) throws IOException {
        checkOpen();
        InputStream in = ftp.retrieveFileStream(remoteFile);
        if (in == null) {
            throw new IOException("FTP get " + remoteFile + " failed: " + ftp.getReplyString());
        }
        return new TelnetInputStream(in, new Transfer());
    }

    public void closeServer() throws IOException {
        if (!ftp.isConnected()) {
            return;
        }
        try {
            ftp.logout();
        } catch (IOException e) {
            // the connection is closed below all the same
        } finally {
            ftp.disconnect();
        }
    }

    private void completeTransfer() throws IOException {
        if (!ftp.completePendingCommand()) {
            throw new IOException("FTP transfer failed: " + ftp.getReplyString());
        }
    }

    private void checkOpen() throws IOException {
        if (!ftp.isConnected()) {
            throw new IOException("not connected to an FTP server");
        }
    }

    /** A stream's closing: its own, or the work done once it is closed. */
    interface Completion {
        void run() throws IOException;
    }

    /** The transfer of a data stream: the first closing closes the stream and checks the server's reply. */
    final class Transfer {
        private boolean closed;

        void close(Completion stream) throws IOException {
            if (closed) {
                return;
            }
            closed = true;
            stream.run();
            completeTransfer();
        }
    }
}
