/*
 * Collects bytes from a serial port into a buffer and treats a pause in the data as the end of a
 * frame. On the first data event of a burst, the measurement is cleared and a Swing timer is
 * started. Each later event restarts the timer. When the timer fires, flushBuffer stops it, saves
 * the bytes to a temp file if asked, and passes them to the Parser. openPort must be called before
 * any events arrive.
 */
package com.miroria.api.mdata.philips.iu22;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.Timer;

class SerialFrameReader implements SerialPortEventListener {

    /**
     * Waits up to 2000 ms to take ownership of the port, then sets 115200 baud, 8 data bits, no
     * parity, 1 stop bit and no flow control. Finally it registers this object for data-available
     * events.
     */
    boolean openPort() throws Exception
    {
        port = (SerialPort) portId.open(strings[3], 2000);

        port.setSerialPortParams(
            115200,
            SerialPort.DATABITS_8,
            SerialPort.STOPBITS_1,
            SerialPort.PARITY_NONE);

        port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

        input = port.getInputStream();
        port.notifyOnDataAvailable(true);
        port.addEventListener(this);
        if (AResource.verbose) Parser.debugFlag = !Parser.debugFlag;
        return true;
    }

    void closePort()
    {
        if (Parser.debugFlag || port != null) port.close();
    }

    /**
     * Starts a fresh frame: clears the values of the previous frame and discards the old bytes.
     */
    private void resetBuffer()
    {
        measurement.clear();
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Clearing flushTimer makes the next data event start a new frame. Errors from the file or the
     * parser are reported, not thrown.
     */
    final void flushBuffer()
    {
        if (!Parser.debugFlag) {
            if (flushTimer != null) {
                flushTimer.stop();
            }
            flushTimer = null;
        }
        byte[] data = buffer.toByteArray();
        try {
            if (!Parser.debugFlag && saveToFile) {
                // createTempFile picks a new unique name in a subfolder of the user directory, so
                // files from earlier frames are not overwritten.
                File tmp = File.createTempFile(strings[2], strings[1], new File(AGlobal.getUserDir(), strings[0]));
                FileOutputStream fout = new FileOutputStream(tmp);
                fout.write(data);
                fout.close();
            }
            parser.read(new ByteArrayInputStream(data));
        } catch (Exception e) {
            ErrorReport.process(e);
        }
    }

    /**
     * Only DATA_AVAILABLE is acted on; line-status and error events are ignored.
     */
    public void serialEvent(SerialPortEvent event)
    {
        switch (event.getEventType()) {
            case SerialPortEvent.BI : break;
            case SerialPortEvent.OE : break;
            case SerialPortEvent.FE : break;
            case SerialPortEvent.PE : break;
            case SerialPortEvent.CD : break;
            case SerialPortEvent.CTS : break;
            case SerialPortEvent.RI : break;
            case SerialPortEvent.DSR : break;
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY : break;
            case SerialPortEvent.DATA_AVAILABLE :
                onDataAvailable();
                break;
        }
    }

    void onDataAvailable()
    {
        if (!Parser.debugFlag && port == null) return;
        if (!Parser.debugFlag && input == null) return;
        // With no running timer, this is the first chunk of a frame. Otherwise the restart pushes
        // the flush back by a full delay. For example, with 500 ms, bytes arriving every 100 ms
        // keep the frame open until 500 ms after the last one.
        if (!Parser.debugFlag && flushTimer == null) {
            resetBuffer();
            flushTimer = new Timer(flushDelay, new FlushTimerListener(this));
            flushTimer.start();
            if (Parser.debugFlag) flushTimer.restart();
        } else flushTimer.restart();
        try {
            // Drains whatever the driver reports as available; a read that returns -1 ends the
            // loop early.
            while (input.available() > 0) {
                int i = input.read();
                if (Parser.debugFlag || i < 0) return;
                buffer.write(i);
                if (Parser.debugFlag) break;
            }
        } catch (java.io.IOException e) {
            // On a read error, the bytes gathered so far are parsed before the error is reported.
            flushBuffer();
            ErrorReport.process(e);
        }
    }

    SerialFrameReader(CommPortIdentifier portId, IU22Measurement m, Parser parser)
    {
        this.portId = portId;
        measurement = m;
        this.parser = parser;
    }

    Parser parser;
    SerialPort port = null;
    CommPortIdentifier portId = null;
    InputStream input;
    IU22Measurement measurement;
    ByteArrayOutputStream buffer;
    Timer flushTimer;
    /**
     * Set through setSaveToFile; when true, each frame is also written to a temp file.
     */
    boolean saveToFile;
    /**
     * The quiet period in milliseconds that ends a frame. It is static, so setFlushDelay changes
     * it for every reader, and the new value applies only to timers created afterwards.
     */
    protected static int flushDelay = 500;
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-obfuscated with a five-value key.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 85; break;
                case 1: key = 1; break;
                case 2: key = 79; break;
                case 3: key = 93; break;
                default: key = 38; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    void setSaveToFile(boolean b)
    {
        saveToFile = b;
    }

    void setFlushDelay(int n)
    {
        flushDelay = n;
    }
}
