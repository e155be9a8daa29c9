// Stand-in for the Java Communications API's javax.comm.SerialPort: line settings, control lines and event notification of a serial port.
package javax.comm;

import java.util.TooManyListenersException;

/**
 * A serial port. This base keeps the listener and which events are wanted, and hands the
 * events a subclass reports ({@link #fireSerialEvent}) to the listener; the subclasses carry
 * out the line settings.
 */
public abstract class SerialPort extends CommPort {

    public static final int DATABITS_5 = 5;
    public static final int DATABITS_6 = 6;
    public static final int DATABITS_7 = 7;
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int STOPBITS_2 = 2;
    public static final int STOPBITS_1_5 = 3;
    public static final int PARITY_NONE = 0;
    public static final int PARITY_ODD = 1;
    public static final int PARITY_EVEN = 2;
    public static final int PARITY_MARK = 3;
    public static final int PARITY_SPACE = 4;
    public static final int FLOWCONTROL_NONE = 0;
    public static final int FLOWCONTROL_RTSCTS_IN = 1;
    public static final int FLOWCONTROL_RTSCTS_OUT = 2;
    public static final int FLOWCONTROL_XONXOFF_IN = 4;
    public static final int FLOWCONTROL_XONXOFF_OUT = 8;

    private SerialPortEventListener listener;
    /** notify flags by event type (SerialPortEvent.DATA_AVAILABLE .. BI) */
    private final boolean[] notify = new boolean[11];

    protected SerialPort() {
    }

    public abstract void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException;

    public abstract void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException;

    public abstract void setRTS(boolean rts);

    public synchronized void addEventListener(SerialPortEventListener listener) throws TooManyListenersException {
        if (this.listener != null) {
            throw new TooManyListenersException("the port has a listener");
        }
        this.listener = listener;
        notifyChanged();
    }

    public synchronized void removeEventListener() {
        listener = null;
        notifyChanged();
    }

    public void notifyOnDataAvailable(boolean enable) {
        setNotify(SerialPortEvent.DATA_AVAILABLE, enable);
    }

    public void notifyOnCTS(boolean enable) {
        setNotify(SerialPortEvent.CTS, enable);
    }

    public void notifyOnOverrunError(boolean enable) {
        setNotify(SerialPortEvent.OE, enable);
    }

    public void notifyOnParityError(boolean enable) {
        setNotify(SerialPortEvent.PE, enable);
    }

    public void notifyOnFramingError(boolean enable) {
        setNotify(SerialPortEvent.FE, enable);
    }

    public void notifyOnBreakInterrupt(boolean enable) {
        setNotify(SerialPortEvent.BI, enable);
    }

    @Override
    public void close() {
        removeEventListener();
        super.close();
    }

    /** Whether the listener wants events of this type. */
    protected synchronized boolean isNotifying(int eventType) {
        return listener != null && eventType > 0 && eventType < notify.length && notify[eventType];
    }

    /** Tells the listener of an event, if it wants events of this type. */
    protected void fireSerialEvent(int eventType, boolean oldValue, boolean newValue) {
        SerialPortEventListener target;
        synchronized (this) {
            if (!isNotifying(eventType)) {
                return;
            }
            target = listener;
        }
        target.serialEvent(new SerialPortEvent(this, eventType, oldValue, newValue));
    }

    /** Called when the listener or the wanted events change. */
    protected void notifyChanged() {
    }

    private void setNotify(int eventType, boolean enable) {
        synchronized (this) {
            notify[eventType] = enable;
        }
        notifyChanged();
    }
}
