/*
 * Reads bytes from a serial port at 9600 baud, 8 data bits, 1 stop bit and no parity, feeds them
 * to the parser's output stream and can copy them to a temporary dump file. The driver calls
 * serialEvent when data arrives. While HDI4000Parser.flag is zero, the first burst clears the
 * measurement, opens a dump file if dumping is on and starts a Swing timer, and each later burst
 * restarts that timer. When the timer fires, FlushTimerListener calls flush. flush closes the dump
 * file, drops the timer and notifies the measurement's user if data was parsed. openPort must run
 * before any data events arrive.
 */
package com.miroria.api.mdata.philips.hdi4000;

import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.Timer;

class SerialConnection implements SerialPortEventListener {
    HDI4000Measurement measurement;
    HDI4000Parser parser;
    ParserOutputStream parserOutput;
    SerialPort port = null;
    CommPortIdentifier portIdentifier = null;
    FileOutputStream dumpStream;
    InputStream input;
    Timer flushTimer;
    boolean dumpToFile;
    /**
     * Static, so setFlushDelay on any instance changes the delay for timers that any connection
     * creates afterwards; a timer that is already running keeps its own delay. The default is 500
     * ms.
     */
    protected static int flushDelay;
    /**
     * Index 0 is the owner name passed to open; indexes 3, 1 and 2 are the prefix, suffix and
     * directory name used for dump files.
     */
    private static final String constants[];

    static {
        // Strings are stored XOR-encoded with a five-character key.
        String encoded[] = { "", "", "", "" };
        String decoded[] = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char chars[] = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key is chosen by position modulo 5, so position 7 takes the key of case 2.
                switch (position % 5) {
                    case 0:
                        key = 16;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 117;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 23;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        constants = decoded;
        flushDelay = 500;
    }

    /**
     * The parser's output stream is created once here, so every read in onDataAvailable writes
     * into the same stream; the port stays closed until openPort.
     */
    SerialConnection(CommPortIdentifier portIdentifier, HDI4000Measurement measurement, HDI4000Parser parser) {
        this.portIdentifier = portIdentifier;
        this.measurement = measurement;
        this.parser = parser;
        parserOutput = this.parser.createOutputStream();
    }

    void setDumpToFile(boolean dumpToFile) {
        this.dumpToFile = dumpToFile;
    }

    void setFlushDelay(int delay) {
        flushDelay = delay;
    }

    /**
     * Waits up to 2000 ms to gain ownership of the port. It returns true on success and throws
     * instead of returning false.
     */
    boolean openPort() throws Exception {
        port = (SerialPort)portIdentifier.open(constants[0], 2000);
        port.setSerialPortParams(9600, 8, 1, 0);
        // The input stream is set before the listener is registered, so onDataAvailable does not
        // see it as null once events start.
        input = port.getInputStream();
        port.notifyOnDataAvailable(true);
        port.addEventListener(this);
        if(AResource.verbose) {
            HDI4000Parser.flag++;
        }
        return true;
    }

    void closePort() {
        SerialPort serialPort;
        if(HDI4000Parser.flag != 0 || (serialPort = port) != null) {
            port.close();
        }
    }

    /**
     * Runs at the start of each session; clearing the measurement first means the later flush
     * reports only data from this session. If the dump file cannot be created, the error is
     * reported and reading goes on without a dump.
     */
    private void startDump() {
        measurement.clear();
        if(dumpToFile) {
            try {
                // createTempFile gives the dump a unique name inside a subdirectory of the user
                // directory and throws IOException if that directory cannot be used.
                File file = File.createTempFile(constants[3], constants[1],
                        new File(AGlobal.getUserDir(), constants[2]));
                dumpStream = new FileOutputStream(file);
            } catch(IOException exception) {
                ErrorReport.process(exception);
            }
        }
    }

    /**
     * Ends a session. The timer is stopped and set to null so the next data event starts a new
     * session, and the user is notified only when the measurement holds data, so a burst that
     * parsed to nothing is silent.
     */
    final void flush() {
        int flag = HDI4000Parser.flag;
        if(flag == 0) {
            if(dumpStream != null) {
                try {
                    dumpStream.flush();
                    dumpStream.close();
                } catch(Exception exception) {
                    // errors while closing the dump file are ignored
                }
                // Set to null even when closing failed, so later reads stop writing to this
                // stream.
                dumpStream = null;
            }
            if(flushTimer != null) {
                flushTimer.stop();
            }
            flushTimer = null;
        }
        boolean hasData = measurement.hasData();
        if(flag == 0 && hasData) {
            measurement.getUser().dataReceived();
        }
    }

    public void serialEvent(SerialPortEvent event) {
        // event type 1 signals that data is available
        if(event.getEventType() == 1) {
            onDataAvailable();
        }
    }

    /**
     * Drains everything the driver has buffered and returns without blocking.
     */
    void onDataAvailable() {
        int flag = HDI4000Parser.flag;
        if(flag == 0) {
            if(port == null || input == null) {
                return;
            }
        }
        // the first chunk starts a new dump, later chunks postpone the flush
        if(flag == 0 && flushTimer == null) {
            startDump();
            // Each later burst restarts the timer, so it fires only after flushDelay ms of
            // silence. With a delay of 500, bursts at 0, 300 and 700 ms lead to a flush at about
            // 1200 ms, and that flush runs on the Swing event thread.
            flushTimer = new Timer(flushDelay, new FlushTimerListener(this));
            flushTimer.start();
        } else if(flushTimer != null) {
            flushTimer.restart();
        }
        // At most 8000 bytes are taken per read, so a larger backlog needs several passes of the
        // loop.
        byte buffer[] = new byte[8000];
        try {
            do {
                if(input.available() <= 0) {
                    return;
                }
                int count = input.read(buffer);
                // Only the first count bytes are written, because the rest of the buffer may still
                // hold bytes from an earlier read.
                parserOutput.write(buffer, 0, count);
                if(flag != 0) {
                    return;
                }
                if(dumpStream != null) {
                    dumpStream.write(buffer, 0, count);
                }
            } while(flag == 0);
        } catch(IOException exception) {
            // A read failure ends the session at once: the dump file is closed and the user is
            // notified if data was parsed, and only then is the error reported.
            flush();
            ErrorReport.process(exception);
        }
    }
}
