// Stand-in for the Java Communications API's javax.comm.UnsupportedCommOperationException: a setting the port does not take.
package javax.comm;

public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException() {
        super();
    }

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
