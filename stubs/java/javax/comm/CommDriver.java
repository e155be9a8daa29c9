// Stand-in for the Java Communications API's javax.comm.CommDriver: what makes the ports added with CommPortIdentifier.addPortName.
package javax.comm;

public interface CommDriver {

    /** Makes the port of that name and type, or null. */
    CommPort getCommPort(String portName, int portType);

    void initialize();
}
