// Stand-in for the Java Communications API's javax.comm.PortInUseException: the port could not be had.
package javax.comm;

public class PortInUseException extends Exception {

    /** The owner of the port, when another application of this program holds it. */
    public String currentOwner;

    public PortInUseException() {
        super();
    }

    public PortInUseException(String message) {
        super(message);
    }
}
