// Stand-in for the Java Communications API's javax.comm.SerialPortEventListener.
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener {

    void serialEvent(SerialPortEvent event);
}
