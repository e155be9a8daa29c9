/*
 * Receives measurement data over a serial port with no greeting or end marker. The first
 * data-available event starts a reception. Every such event restarts a 500 ms poll timer and
 * copies all readable bytes to the parser stream, and to a temp log file when logging is enabled.
 * When half a second passes with no data, the timer callback calls finishReception. That call
 * notifies the measurement's user if data arrived, closes the log and clears the receiving flag,
 * so the next data starts a new reception.
 */
package com.miroria.api.mdata.siemens;

import com.miroria.api.mdata.util.MServer;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

class SiemensSerialServer implements MServer, SerialPortEventListener {

    SerialPort serialPort = null;
    CommPortIdentifier portId = null;
    SiemensMeasurement measurement;
    ParserOutputStream parserStream;
    InputStream input;
    OutputStream output;
    boolean receiving;
    boolean loggingEnabled;
    FileOutputStream logFile = null;
    javax.swing. Timer pollTimer;

    SiemensSerialServer(CommPortIdentifier cpi, SiemensMeasurement meas,
            SiemensParser uip) {
        portId = cpi;
        measurement = meas;
        parserStream = uip.createOutputStream();
    }

    @Override
    public void enableLogging(boolean enable) {
        loggingEnabled = enable;
    }

    @Override
    public boolean startServer() {

        try {
            // Opens at 9600 baud, 8 data bits, 1 stop bit and no parity; flow control is not set
            // here.
            serialPort = (SerialPort) portId.open(lookupStrings[3], 2000);
            serialPort.setSerialPortParams(9600, 8, 1, SerialPort.PARITY_NONE);
            input = serialPort.getInputStream();
            output = serialPort.getOutputStream();

            receiving = false;
            // Only data-available and break events are requested, and serialEvent ignores breaks.
            serialPort.notifyOnDataAvailable(true);
            serialPort.addEventListener(this);
            serialPort.notifyOnBreakInterrupt(true);

        } catch (Exception e) {
            ErrorReport.process(e);
            return false;
        }
        return true;
    }

    @Override
    public boolean stopServer() {
        if (serialPort == null) {
            return true;
        }
        serialPort.close();
        return true;
    }

    private void beginReception() {
        receiving = true;

        measurement.clear();

        // Create the poll timer
        pollTimer = new javax.swing. Timer(500, new SiemensSerialPollListener(this));
        pollTimer.start();

        if (loggingEnabled) {
            try {
                // If the temp file cannot be created, the error is reported and reception
                // continues with logFile null, so nothing is logged.
                File tmp = File.createTempFile(lookupStrings[0], lookupStrings[1],
                        new File(AGlobal.getUserDir(), lookupStrings[2]));
                logFile = new FileOutputStream(tmp);
            } catch (IOException e) {
                ErrorReport.process(e);
            }
        }
    }

    final void finishReception(boolean postResult) {

        if (pollTimer != null) {
            pollTimer.stop();
            pollTimer = null;
        }

        // Called with true by the poll listener; the user hears of the reception only when the
        // measurement holds data.
        if (postResult) {
            if (measurement.hasData()) {
                measurement.getUser().dataReceived();
            }
        }

        if (logFile != null) {
            try {
                logFile.flush();
                logFile.close();
            } catch (Exception ex) {
                ErrorReport.process(ex);
            }
            logFile = null;
        }

        receiving = false;
    }

    public void serialEvent(SerialPortEvent evt) {
        switch (evt.getEventType()) {
            case SerialPortEvent.BI:
                return;
            case SerialPortEvent.DATA_AVAILABLE:
                break;
            default:
                return;
        }

        // The first data event after a finish clears the measurement and creates the timer, so
        // pollTimer is set before the restart below.
        if (!receiving) {
            beginReception();
        }

        // Each event pushes the 500 ms timeout back, so the reception ends only after a gap in the
        // data.
        pollTimer.restart();

        readAvailable();
    }

    /**
     * Copies all readable bytes in chunks of up to 8192 to the parser first and then to the log;
     * no end marker is looked for.
     */
    void readAvailable() {
        if (serialPort == null) {
            return;
        }

        if (input != null) {

            BufferedInputStream pinp = new BufferedInputStream(input);

            byte[] buffer = new byte[1024 * 8]; 
            try {
                while (pinp.available() > 0) {
                    int cb = pinp.read(buffer);

                    parserStream.write(buffer,0,cb);

                    if (logFile != null) {
                        logFile.write(buffer,0,cb);
                    }
                }
            } catch (IOException e) {
                // A read or write failure is reported and ends this drain, while the reception
                // itself lasts until the timer fires.
                ErrorReport.process(e);
            }
        }
    }

    /**
     * Entries are picked by index: 0 and 1 give the temp log file's prefix and suffix, 2 its
     * directory under the user directory, and 3 the owner name used to open the port.
     */
    private static final String[] lookupStrings;

    static {
        // Each string is decoded by XOR with a repeating five-character key
        String[] encoded = { "", "", "", "" };
        char[] key = { 57, 114, 120, 100, 32 };
        lookupStrings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs0 = encoded[n].toCharArray();
            for (int l = 0; l < cs0.length; l++) {
                cs0[l] = (char) (cs0[l] ^ key[l % 5]);
            }
            lookupStrings[n] = new String(cs0).intern();
        }
    }
}
