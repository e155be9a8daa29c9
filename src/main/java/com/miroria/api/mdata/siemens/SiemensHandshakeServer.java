/*
 * Receives measurement data from a serial device after a handshake. startServer opens and
 * configures the port and registers for events. serialEvent then waits for a greeting whose text
 * starts with a fixed prefix, answers it and calls beginReception. Incoming bytes go to the parser
 * stream and an optional temp log file until a 0x1A byte arrives or the one-second poll timer
 * fires without new data. Either path calls finishReception, which sends a closing string,
 * notifies the measurement's user when data exists and resets the receiving flag. The receiving
 * flag, pollTimer and logFile are shared between the serial event thread and the timer callback on
 * the Swing event thread.
 */
package com.miroria.api.mdata.siemens;

import com.miroria.api.mdata.util.MServer;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

class SiemensHandshakeServer implements MServer, SerialPortEventListener {

    SerialPort serialPort = null;
    CommPortIdentifier portId = null;
    SiemensMeasurement measurement;
    ParserOutputStream parserStream;
    InputStream input;
    OutputStream output;
    /**
     * True from beginReception until finishReception; it decides whether serialEvent looks for the
     * greeting or treats the bytes as data.
     */
    boolean receiving;
    boolean loggingEnabled;
    /**
     * Null unless logging was enabled when reception began and the temp file could be created;
     * reset to null once closed.
     */
    BufferedOutputStream logFile = null;
    /**
     * Null outside a reception; it is restarted on each data event, so it fires only after one
     * second with no new data.
     */
    javax.swing.Timer pollTimer;

    SiemensHandshakeServer(CommPortIdentifier cpi, SiemensMeasurement meas,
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

        // Open the comport
        try {
            // The string is the owner name the port is opened under; open waits up to 2000 ms if
            // another application holds the port.
            serialPort = (SerialPort) portId.open(lookupStrings[10], 2000);
        } catch (Exception e1) {
            ErrorReport.process(e1);
            return false;
        }

        try {
            int sp = SerialPort.PARITY_EVEN;
            int bp = 9600;
            // The default is 9600 baud with even parity; the mode at index 9 raises the rate to
            // 19200, and it or the modes at indexes 8 and 7 turn parity off. The index 8
            // comparison is case-sensitive, while the other two ignore case.
            if (measurement.serialMode.equalsIgnoreCase(lookupStrings[9])) {
                bp = 19200;
            }
            if (measurement.serialMode.equalsIgnoreCase(lookupStrings[9])) {
                sp = SerialPort.PARITY_NONE;
            }
            else if (measurement.serialMode.equals(lookupStrings[8])) {
                sp = SerialPort.PARITY_NONE;
            }
            else if (measurement.serialMode.equalsIgnoreCase(lookupStrings[7])) {
                sp = SerialPort.PARITY_NONE;
            }

            // Eight data bits and one stop bit in every mode.
            serialPort.setSerialPortParams(bp, 8, 1, sp);
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);

            input = serialPort.getInputStream();
            output = serialPort.getOutputStream();

            receiving = false;
            // The listener is added after input and output are set, because the greeting branch of
            // serialEvent uses input without a null check.
            serialPort.addEventListener(this);
            serialPort.notifyOnDataAvailable(true);
            // Break, framing, overrun and parity events reach serialEvent, which only prints them
            // with their type.
            serialPort.notifyOnBreakInterrupt(true);
            serialPort.notifyOnFramingError(true);
            serialPort.notifyOnOverrunError(true);
            serialPort.notifyOnParityError(true);

        } catch (Exception e) {
            ErrorReport.process(e);
            return false;
        }
        return true;
    }

    @Override
    public boolean stopServer() {
        // Returns true when the port was never opened, so a stop without a start counts as
        // success.
        if (serialPort == null) {
            return true;
        }
        serialPort.close();
        return true;
    }

    private void beginReception() {
        receiving = true;

        // Discards data from any earlier reception before new bytes arrive.
        measurement.clear();

        // Create the poll timer
        pollTimer = new javax.swing.Timer(1000, new SiemensHandshakePollListener(this));
        pollTimer.start();

        if (loggingEnabled) {
            try {
                // The temp file goes in a subdirectory of the user directory; if creation fails,
                // the error is reported and reception goes on without a log.
                File tmp = File.createTempFile(lookupStrings[1], lookupStrings[2],
                        new File(AGlobal.getUserDir(), lookupStrings[0]));
                logFile = new BufferedOutputStream(new FileOutputStream(tmp));
            } catch (IOException e) {
                ErrorReport.process(e);
            }
        }

        try {
            // Holds the serial event thread 200 ms after the reply before the remaining bytes are
            // read; an interrupt just ends the pause early.
            Thread.sleep(200); // Extra delay
        } catch (InterruptedException e2) {
        }
    }

    final void finishReception(boolean postResult) {

        // pollTimer is null if no reception began or an earlier call already stopped it, so the
        // check keeps stop from failing.
        if (pollTimer != null) {
            pollTimer.stop();
            pollTimer = null;
        }

        try {
            // The closing string is sent on every call, whether or not data arrived; a write
            // failure is reported and cleanup continues.
            output.write(lookupStrings[6].getBytes());
        } catch (Exception e3) {
            ErrorReport.process(e3);
        }

        if (postResult) {
            // The user is told only when the measurement holds data, so an empty reception ends
            // silently.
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

        // Clearing the flag lets the next data event look for a new greeting.
        receiving = false;
    }

    public void serialEvent(SerialPortEvent evt) {
        switch (evt.getEventType()) {
            // Only data-available events fall through to the reading code below; every other event
            // returns here.
            case SerialPortEvent.DATA_AVAILABLE: {
            } // read response
            ;
                break;
            case SerialPortEvent.OE:
            case SerialPortEvent.PE:
            case SerialPortEvent.FE:
            case SerialPortEvent.BI:
                System.err.println(lookupStrings[5] + evt.getEventType());
                return;
            case SerialPortEvent.CD:
            case SerialPortEvent.CTS:
            case SerialPortEvent.DSR:
            case SerialPortEvent.RI:
            case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
            default:
                return;
        }
        if (!receiving) {

            // Try and establish communication.
            try {
                // Greeting bytes are read one at a time with a 10 ms pause between them, so slower
                // bytes can arrive before available() reaches zero; the buffer holds up to 8000
                // bytes.
                byte[] ca = new byte[8 * 1000];
                int i = 0;
                while (input.available() > 0) {
                    ca[i++] = (byte) input.read();

                    Thread.sleep(10);
                }
                // An event with nothing readable ends here without reading further.
                if (i == 0) {
                    return;
                }
                // Decoded with the platform default charset and trimmed, so whitespace before the
                // greeting is ignored.
                String msg = new String(ca, 0, i).trim();
                // If the text lacks the expected prefix, no reply is sent and receiving stays
                // false, but readUntilEof still runs below.
                if (msg.startsWith(lookupStrings[4])) {
                    output.write(lookupStrings[3].getBytes());
                    output.flush();
                    beginReception();
                }

            } catch (Exception e4) {
                ErrorReport.process(e4);
            }
        } else {
            // While receiving, each data event pushes the one-second timeout back.
            pollTimer.restart();
        }

        // Reached from both branches, so bytes that follow the greeting are handled in the same
        // event.
        readUntilEof();
        return;
    }

    /**
     * Drains input in chunks of up to 2048 bytes, copying each to the log and the parser, and ends
     * the reception once a 0x1A byte is seen; without that byte it returns and leaves the timer to
     * end the reception.
     */
    void readUntilEof() {
        if (serialPort == null) {
            return;
        }

        if (input != null) {

            byte[] ba = new byte[2048];
            boolean eof = false;

            try {
                while (!eof && input.available() > 0) {
                    int cb = input.read(ba);

                    // Scan for EOF
                    for (int di = 0; di < cb; di++) {
                        // Example: if read returns 10 bytes and ba[6] is 0x1A, cb becomes 6, so
                        // bytes 0 to 5 are written and the marker and everything after it are
                        // dropped.
                        if (ba[di] == 0x1a) {
                            cb = di; // Trim at the EOF marker
                            eof = true;
                            break;
                        }
                    }

                    // Write to the logfile
                    if (logFile != null) {
                        logFile.write(ba, 0, cb);
                    }
                    parserStream.write(ba, 0, cb);

                    // Waits 100 ms between reads so more bytes can arrive before available() is
                    // checked again.
                    Thread.sleep(100);
                }
                if (eof == false) {
                    return; // no eof
                }
                if (eof && input.available() > 0) {
                    // One read of up to 2048 bytes discards what followed the marker; anything
                    // beyond that stays in the input.
                    input.read(ba); // Remove trailing bytes
                }

                // Ends the reception at once rather than waiting for the poll timer.
                finishReception(true);

            } catch (Exception e6) {
                ErrorReport.process(e6);
            }
        }
    }

    /**
     * Entries are picked by index above: the port owner name, three serial modes, the greeting
     * prefix, the reply, the closing string, the error prefix, and the log file's prefix, suffix
     * and directory.
     */
    private static final String[] lookupStrings;

    static {
        // Each string is decoded by XOR with a repeating five-character key
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        char[] key = { 88, 69, 70, 105, 42 };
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
