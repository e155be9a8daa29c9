// Stand-in for the Java Communications API's javax.comm.CommPort: an open communications port.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An open port; close() gives it back to its identifier. */
public abstract class CommPort {

    protected String name;
    private CommPortIdentifier identifier;

    protected CommPort() {
    }

    public String getName() {
        return name;
    }

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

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
