// Stand-in for the Java Communications API's javax.comm.NoSuchPortException: no port of that name.
package javax.comm;

public class NoSuchPortException extends Exception {

    public NoSuchPortException() {
        super();
    }

    public NoSuchPortException(String message) {
        super(message);
    }
}
