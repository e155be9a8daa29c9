/*
 * Collects bytes arriving on a serial port and, once no new data has come for delayMs
 * milliseconds, hands the whole burst to a Parser. open() configures the port and registers this
 * object as its event listener. Each DATA_AVAILABLE event goes to onDataAvailable, which starts a
 * Swing Timer on the first chunk of a burst (clearing the measurement and buffer) or restarts it
 * on later chunks. When the timer fires, ReadTimerListener calls flush, which stops and drops the
 * timer, optionally dumps the raw bytes to a temp file, and parses them. A non-null timer field
 * marks a burst in progress.
 */
package com.miroria.api.mdata.esaote.picus;

import com.miroria.api.utils.AGlobal;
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

class PicusSerialReader implements SerialPortEventListener {
    PicusMeasurement measurement;
    SerialPort port = null;
    CommPortIdentifier portId = null;
    String speedMode;
    Parser parser;
    InputStream input;
    ByteArrayOutputStream buffer;
    Timer timer;
    boolean dumpEnabled;

    /**
     * Static, so it is shared by every reader; setDelayMs writes this same field, so a change made
     * through one instance applies to all timers created afterwards.
     */
    protected static int delayMs = 500;

    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode("")
    };

    PicusSerialReader(CommPortIdentifier portId, String speedMode, PicusMeasurement measurement, Parser parser) {
        this.portId = portId;
        this.speedMode = speedMode;
        this.measurement = measurement;
        this.parser = parser;
    }

    void setDumpEnabled(boolean dumpEnabled) {
        this.dumpEnabled = dumpEnabled;
    }

    void setDelayMs(int delayMs) {
        this.delayMs = delayMs;
    }

    boolean open() throws Exception {
        CommPortIdentifier portId = this.portId;
        // Claims the port under the name in STRINGS[3], waiting at most 2000 ms if another owner
        // holds it.
        port = (SerialPort) portId.open(STRINGS[3], 2000);
        // Baud rate is 19200 when speedMode equals STRINGS[1] and 115200 for any other value, with
        // 8 data bits, 1 stop bit and no parity.
        port.setSerialPortParams(speedMode.equals(STRINGS[1]) ? 19200 : 115200, 8, 1, SerialPort.PARITY_NONE);
        port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        input = port.getInputStream();
        // Without this flag the port delivers no DATA_AVAILABLE events, so serialEvent would never
        // be called.
        port.notifyOnDataAvailable(true);
        port.addEventListener(this);
        return true;
    }

    void close() {
        SerialPort port = this.port;
        if (port == null) {
            return;
        }
        port = this.port;
        port.close();
    }

    private void reset() {
        measurement.clear();
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Called when the timer fires and after a read error; exceptions from dumping or parsing are
     * reported through ErrorReport and never reach the caller.
     */
    final void flush() {
        Timer timer = this.timer;
        if (timer != null) {
            Timer timer2 = this.timer;
            timer2.stop();
        }
        // Clearing the field makes the next data event start a fresh burst through reset().
        this.timer = null;
        byte[] buf = buffer.toByteArray();
        try {
            if (dumpEnabled) {
                // createTempFile throws IOException if this subdirectory of the user directory
                // does not exist, which also skips parsing for this burst.
                File file = File.createTempFile(STRINGS[1], STRINGS[0], new File(AGlobal.getUserDir(), STRINGS[2]));
                FileOutputStream fileOut = new FileOutputStream(file);
                fileOut.write(buf);
                fileOut.close();
            }
            Parser parser = this.parser;
            ByteArrayInputStream byteReader = new ByteArrayInputStream(buf);
            parser.read(byteReader);
        } catch (Exception e) {
            ErrorReport.process(e);
        }
    }

    public void serialEvent(SerialPortEvent event) {
        switch (event.getEventType()) {
            case SerialPortEvent.DATA_AVAILABLE: {
                onDataAvailable();
                break;
            }
        }
    }

    /**
     * The timer gives a quiet-gap rule: with delayMs 500 and chunks at 0, 200 and 400 ms, each
     * restart pushes the deadline, so flush runs at about 900 ms with all three chunks buffered.
     */
    void onDataAvailable() {
        SerialPort port = this.port;
        // Events before open() has set the port and stream are ignored.
        if (port == null) {
            return;
        }
        InputStream input = this.input;
        if (input == null) {
            return;
        }
        Timer timer = this.timer;
        if (timer == null) {
            reset();
            timer = new Timer(delayMs, new ReadTimerListener(this));
            this.timer = timer;
            timer = this.timer;
            timer.start();
        } else {
            timer.restart();
        }

        try {
            // Drains only the bytes already available so the event handler does not block; a read
            // of -1 means end of stream.
            while (input.available() > 0) {
                int c = input.read();
                if (c < 0) {
                    break;
                }
                buffer.write(c);
            }
        } catch (IOException e) {
            // Bytes collected before the error are still parsed, then the error is reported.
            flush();
            ErrorReport.process(e);
        }
    }

    /** Restores a string stored XOR-masked with a five-step key. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
