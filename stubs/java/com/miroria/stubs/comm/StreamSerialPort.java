// Part of the stand-in for the Java Communications API (javax.comm), for tests: a serial port whose input and output streams are given.
package com.miroria.stubs.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommDriver;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;

/**
 * A serial port over given streams, for tests that stand in for a device: {@link #register}
 * adds it under a port name, so that the program finds and opens it through
 * CommPortIdentifier like a real port. Data arriving on the input stream is announced with
 * DATA_AVAILABLE events; {@link #setCTS} changes the CTS line as a device would.
 */
public class StreamSerialPort extends SerialPort {

    private final InputStream in;
    private final OutputStream out;
    private volatile boolean cts;
    private volatile boolean rts;
    private volatile boolean closed;
    private Thread watcher;
    private int baudRate = 9600;
    private int dataBits = DATABITS_8;
    private int stopBits = STOPBITS_1;
    private int parity = PARITY_NONE;
    private int flowControl = FLOWCONTROL_NONE;

    public StreamSerialPort(String name, InputStream in, OutputStream out) {
        this.name = name;
        this.in = in;
        this.out = out;
    }

    /** Makes a port over the streams and adds it under the name; opening that name gives it. */
    public static StreamSerialPort register(String name, InputStream in, OutputStream out) {
        final StreamSerialPort port = new StreamSerialPort(name, in, out);
        CommPortIdentifier.addPortName(name, CommPortIdentifier.PORT_SERIAL, new CommDriver() {
            @Override
            public CommPort getCommPort(String portName, int portType) {
                // opened (again): it takes events anew
                port.closed = false;
                return port;
            }

            @Override
            public void initialize() {
            }
        });
        return port;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return timed(in);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return out;
    }

    @Override
    public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
    }

    @Override
    public void setFlowControlMode(int flowControl) {
        this.flowControl = flowControl;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }

    public int getParity() {
        return parity;
    }

    public int getFlowControlMode() {
        return flowControl;
    }

    @Override
    public void setRTS(boolean rts) {
        this.rts = rts;
    }

    public boolean isRTS() {
        return rts;
    }

    public boolean isCTS() {
        return cts;
    }

    /** Sets the CTS line as the device would; a change is an event for the listener. */
    public void setCTS(boolean value) {
        boolean old = cts;
        cts = value;
        if (old != value) {
            fireSerialEvent(SerialPortEvent.CTS, old, value);
        }
    }

    /** Reports a line event of the given type (e.g. SerialPortEvent.BI) as the device would. */
    public void signal(int eventType) {
        fireSerialEvent(eventType, false, true);
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        super.close();
        Thread t;
        synchronized (this) {
            t = watcher;
            watcher = null;
        }
        if (t != null) {
            t.interrupt();
        }
    }

    @Override
    protected synchronized void notifyChanged() {
        if (watcher == null && !closed && isNotifying(SerialPortEvent.DATA_AVAILABLE)) {
            watcher = new Thread(this::watchInput, "serial port " + name);
            watcher.setDaemon(true);
            watcher.start();
        }
    }

    /** Announces data that arrives on the input stream. */
    private void watchInput() {
        int announced = 0;
        while (!closed) {
            try {
                int available = in.available();
                if (available > announced && isNotifying(SerialPortEvent.DATA_AVAILABLE)) {
                    fireSerialEvent(SerialPortEvent.DATA_AVAILABLE, false, true);
                    announced = in.available();
                } else if (available < announced) {
                    announced = available;
                }
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                // the stream is closed: nothing more arrives
                return;
            }
        }
    }
}
