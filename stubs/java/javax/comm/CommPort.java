// Stand-in for the Java Communications API's javax.comm.CommPort: an open communications port.
package javax.comm;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

/** An open port; close() gives it back to its identifier. */
public abstract class CommPort {

    protected String name;
    private CommPortIdentifier identifier;
    private volatile int receiveTimeout;

    protected CommPort() {
    }

    public String getName() {
        return name;
    }

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    /** Makes a read of the input stream wait at most this many milliseconds for data; then it gives -1. */
    public void enableReceiveTimeout(int timeout) throws UnsupportedCommOperationException {
        receiveTimeout = timeout;
    }

    /** The stream, read under the receive timeout that is set. */
    protected InputStream timed(final InputStream in) {
        return new FilterInputStream(in) {
            @Override
            public int read() throws IOException {
                byte[] b = new byte[1];
                return read(b, 0, 1) <= 0 ? -1 : b[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                long end = System.currentTimeMillis() + receiveTimeout;
                while (len > 0 && receiveTimeout > 0 && in.available() == 0) {
                    if (System.currentTimeMillis() >= end) {
                        return -1;
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException();
                    }
                }
                return in.read(b, off, len);
            }
        };
    }

    public void close() {
        CommPortIdentifier id = identifier;
        identifier = null;
        if (id != null) {
            id.released(this);
        }
    }

    void opened(CommPortIdentifier id) {
        this.identifier = id;
        if (name == null) {
            name = id.getName();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
