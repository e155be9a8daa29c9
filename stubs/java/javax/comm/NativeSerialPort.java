// Part of the stand-in for the Java Communications API (javax.comm): a machine's serial port, driven through jSerialComm.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import com.fazecast.jSerialComm.SerialPortDataListener;

/** A serial port of the machine, opened and set through jSerialComm. */
class NativeSerialPort extends SerialPort {

    /** Opens the machine's ports for CommPortIdentifier. */
    static final class Driver implements CommDriver {

        @Override
        public CommPort getCommPort(String portName, int portType) {
            com.fazecast.jSerialComm.SerialPort port;
            try {
                port = com.fazecast.jSerialComm.SerialPort.getCommPort(portName);
            } catch (RuntimeException e) {
                return null;
            }
            if (!port.openPort()) {
                return null;
            }
            port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
            return new NativeSerialPort(portName, port);
        }

        @Override
        public void initialize() {
        }
    }

    private final com.fazecast.jSerialComm.SerialPort port;
    private boolean cts;
    private boolean dsr;
    private boolean ri;
    private boolean cd;

    private NativeSerialPort(String name, com.fazecast.jSerialComm.SerialPort port) {
        this.name = name;
        this.port = port;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream in = port.getInputStream();
        if (in == null) {
            throw new IOException("port " + name + " is closed");
        }
        return timed(in);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        OutputStream out = port.getOutputStream();
        if (out == null) {
            throw new IOException("port " + name + " is closed");
        }
        return out;
    }

    @Override
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        int jStopBits;
        switch (stopBits) {
            case STOPBITS_1:
                jStopBits = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
                break;
            case STOPBITS_2:
                jStopBits = com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS;
                break;
            case STOPBITS_1_5:
                jStopBits = com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS;
                break;
            default:
                throw new UnsupportedCommOperationException("stop bits " + stopBits);
        }
        if (dataBits < DATABITS_5 || dataBits > DATABITS_8 || parity < PARITY_NONE || parity > PARITY_SPACE) {
            throw new UnsupportedCommOperationException("data bits " + dataBits + ", parity " + parity);
        }
        // the javax.comm parity numbers are jSerialComm's
        if (!port.setComPortParameters(baudRate, dataBits, jStopBits, parity)) {
            throw new UnsupportedCommOperationException("port " + name + " refused " + baudRate + " baud");
        }
    }

    @Override
    public void setFlowControlMode(int flowControl) throws UnsupportedCommOperationException {
        int mode = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
        if ((flowControl & FLOWCONTROL_RTSCTS_IN) != 0) {
            mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED;
        }
        if ((flowControl & FLOWCONTROL_RTSCTS_OUT) != 0) {
            mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;
        }
        if ((flowControl & FLOWCONTROL_XONXOFF_IN) != 0) {
            mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_IN_ENABLED;
        }
        if ((flowControl & FLOWCONTROL_XONXOFF_OUT) != 0) {
            mode |= com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_XONXOFF_OUT_ENABLED;
        }
        if (!port.setFlowControl(mode)) {
            throw new UnsupportedCommOperationException("port " + name + " refused flow control " + flowControl);
        }
    }

    @Override
    public void setRTS(boolean rts) {
        if (rts) {
            port.setRTS();
        } else {
            port.clearRTS();
        }
    }

    @Override
    public void close() {
        super.close();
        port.removeDataListener();
        port.closePort();
    }

    /** (Re)registers with jSerialComm for the events now wanted. */
    @Override
    protected void notifyChanged() {
        port.removeDataListener();
        int events = 0;
        // Only the data, CTS, overrun, parity, framing and break rows can be switched on here.
        // This stub's SerialPort lacks notifyOnDSR, notifyOnRingIndicator, notifyOnCarrierDetect
        // and notifyOnOutputEmpty, which javax.comm's SerialPort has, so the DSR, RI, CD and
        // OUTPUT_BUFFER_EMPTY flags stay false and those rows never match.
        int[][] map = {
            {SerialPortEvent.DATA_AVAILABLE, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE},
            {SerialPortEvent.OUTPUT_BUFFER_EMPTY, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_WRITTEN},
            {SerialPortEvent.CTS, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_CTS},
            {SerialPortEvent.DSR, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DSR},
            {SerialPortEvent.RI, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_RING_INDICATOR},
            {SerialPortEvent.CD, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_CARRIER_DETECT},
            {SerialPortEvent.OE, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FIRMWARE_OVERRUN_ERROR
                    | com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_SOFTWARE_OVERRUN_ERROR},
            {SerialPortEvent.PE, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_PARITY_ERROR},
            {SerialPortEvent.FE, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FRAMING_ERROR},
            {SerialPortEvent.BI, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_BREAK_INTERRUPT},
        };
        for (int[] entry : map) {
            if (isNotifying(entry[0])) {
                events |= entry[1];
            }
        }
        if (events == 0) {
            return;
        }
        cts = port.getCTS();
        dsr = port.getDSR();
        ri = port.getRI();
        cd = port.getDCD();
        final int wanted = events;
        port.addDataListener(new SerialPortDataListener() {
            @Override
            public int getListeningEvents() {
                return wanted;
            }

            @Override
            public void serialEvent(com.fazecast.jSerialComm.SerialPortEvent event) {
                dispatch(event.getEventType());
            }
        });
    }

    private void dispatch(int jEvent) {
        signal(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_AVAILABLE, SerialPortEvent.DATA_AVAILABLE);
        signal(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DATA_WRITTEN, SerialPortEvent.OUTPUT_BUFFER_EMPTY);
        cts = line(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_CTS, SerialPortEvent.CTS, cts, port::getCTS);
        dsr = line(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_DSR, SerialPortEvent.DSR, dsr, port::getDSR);
        ri = line(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_RING_INDICATOR, SerialPortEvent.RI, ri,
                port::getRI);
        cd = line(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_CARRIER_DETECT, SerialPortEvent.CD, cd,
                port::getDCD);
        signal(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FIRMWARE_OVERRUN_ERROR
                | com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_SOFTWARE_OVERRUN_ERROR, SerialPortEvent.OE);
        signal(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_PARITY_ERROR, SerialPortEvent.PE);
        signal(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_FRAMING_ERROR, SerialPortEvent.FE);
        signal(jEvent, com.fazecast.jSerialComm.SerialPort.LISTENING_EVENT_BREAK_INTERRUPT, SerialPortEvent.BI);
    }

    /** Tells of the event when jEvent has one of the mask's bits. */
    private void signal(int jEvent, int mask, int type) {
        if ((jEvent & mask) != 0) {
            fireSerialEvent(type, false, true);
        }
    }

    /** When jEvent has the mask's bit, reads the line's state and tells of its change; returns the state. */
    private boolean line(int jEvent, int mask, int type, boolean old, BooleanSupplier state) {
        if ((jEvent & mask) == 0) {
            return old;
        }
        boolean now = state.getAsBoolean();
        fireSerialEvent(type, old, now);
        return now;
    }
}
