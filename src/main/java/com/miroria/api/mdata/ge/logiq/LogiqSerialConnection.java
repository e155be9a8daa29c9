/*
 * Receives a Logiq data transfer over a serial port and feeds its bytes to the parser's output
 * stream, optionally copying them to a temporary dump file. startServer opens and configures the
 * port and registers this object for serial events. serialEvent then handles the opening
 * handshake, which starts a two-second timeout and the dump file, and readData drains incoming
 * chunks until a terminating byte arrives. acknowledge ends the transfer either on completion or
 * from the timer through SerialTimeoutListener, answering the device, notifying the measurement's
 * user and closing the dump file; the pending flag, timer and dump stream are shared by these
 * paths and reset there.
 */
package com.miroria.api.mdata.ge.logiq;

import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.Timer;

/**
 * A serial port connection that receives Logiq measurement data
 * and passes it on to the parser.
 *
 */

class LogiqSerialConnection implements SerialPortEventListener
{
    /**
     * Set by startServer; with quiet false, stopServer returns without closing while this is still
     * null.
     */
    SerialPort serialPort = null;
    CommPortIdentifier portId = null;

    LogiqMeasurement measurement;
    LogiqParser parser;
    ParserOutputStream parserStream;
    InputStream input;
    OutputStream output;

    /**
     * A Swing timer fires on the event dispatch thread, so acknowledge(false) from a timeout runs
     * on a different thread from the serial events.
     */
    Timer timer;
    /**
     * True between an accepted start byte and the acknowledgement; it decides whether the next
     * data-available event is a new announcement or more transfer data.
     */
    boolean pending;
    /**
     * With quiet false, openDumpFile creates no dump file while this is false.
     */
    boolean recording;
    FileOutputStream dumpStream = null;
    File dumpFile = null;

    public LogiqSerialConnection (
        CommPortIdentifier portId,
        LogiqMeasurement measurement,
        LogiqParser parser)
    {
        super();
        this.portId = portId;
        this.measurement = measurement;
        this.parser = parser;
        // The stream is created once, so the bytes of every transfer go to the same parser stream.
        parserStream = parser.createOutputStream();
    }

    void setRecording (boolean enabled) { recording = enabled; }

    public boolean startServer () throws Exception
    {
        boolean b = LogiqMeasurement.quiet;

        // The 2000 is the javax.comm open timeout in milliseconds, spent waiting if another
        // application owns the port; the port is then set to 9600 baud, 8 data bits, 1 stop bit
        // and no parity.
        serialPort = (SerialPort) portId.open (strings [3], 2000);

        serialPort.setSerialPortParams (9600,
                                        SerialPort.DATABITS_8,
                                        SerialPort.STOPBITS_1,
                                        SerialPort.PARITY_NONE);

        input = serialPort.getInputStream ();
        output = serialPort.getOutputStream ();

        // Cleared before the listener is registered, so the first data event is treated as a
        // transfer announcement.
        pending = false;
        serialPort.notifyOnDataAvailable (true);
        serialPort.addEventListener (this);
        serialPort.notifyOnBreakInterrupt (true);

        if (AResource.verbose) LogiqMeasurement.quiet = !b;

        return (true);
    }

    public void stopServer ()
    {
        if (LogiqMeasurement.quiet == false) {
            if (serialPort == null)
                return;
        }
        serialPort.close ();
    }

    /**
     * The timer is started before any file work, so a transfer is timed out even when recording is
     * off or the temporary file cannot be created; either case leaves dumpStream null.
     */
    private void openDumpFile ()
    {
        measurement.clear ();

        timer = new Timer (2000, new SerialTimeoutListener (this));
        timer.start ();

        if (LogiqMeasurement.quiet == false) {
            if (recording == false)
                return;
            try {
                // createTempFile throws IOException if the target directory does not exist; the
                // error is reported and this transfer is not recorded.
                dumpFile = File.createTempFile (strings [1], strings [0], new File (AGlobal.getUserDir (), strings [2]));
            }
            catch (IOException ioexception) {
                ErrorReport.process (ioexception);
                return;
            }
        }
        try {
            dumpStream = new FileOutputStream (dumpFile);
        }
        catch (IOException ioexception) {
            ErrorReport.process (ioexception);
        }
    }


    /**
     * flag is true for a completed transfer and false for a timeout; the timer is stopped first,
     * so a completed transfer cannot later be acknowledged again as timed out.
     */
    final void acknowledge (boolean flag)
    {
        boolean b = LogiqMeasurement.quiet;

        if (b == false) {
            if (timer != null) {
                timer.stop ();
                timer = null;
            }
        }
        try {
            // 6 answers a complete transfer, 7 a timed out one
            int i = flag ? 1 : 0;
            if (b == false)
                i = (i != 0) ? 6 : 7;
            // Write failures are ignored, so user notification and dump cleanup still happen when
            // the port is gone.
            output.write (i);
        }
        catch (Exception exception) {}

        // The user is notified only for a completed transfer whose measurement holds data, never
        // for a timeout.
        boolean notify = flag;
        if (b == false && notify)
            notify = measurement.hasData ();
        if (notify)
            measurement.getUser ().dataReceived ();

        if (b == false && dumpStream != null) {
            try {
                dumpStream.flush ();
                dumpStream.close ();
            }
            catch (Exception exception1) {}
            // Cleared so the next transfer records only if openDumpFile creates a new file.
            dumpFile = null;
            dumpStream = null;
        }
        pending = false;
    }

    /**
     * With quiet false, only event type 1 (data available) is handled; break interrupts are
     * requested in startServer but return here. The event type is then replaced by the pending
     * flag to choose between handshake and data.
     */
    public void serialEvent (SerialPortEvent serialportevent)
    {
        boolean b = LogiqMeasurement.quiet;
        int i = serialportevent.getEventType ();

        if (b == false) {
            switch (i) {
                case 1:
                    break;
                default:
                    return;
            }
            i = pending ? 1 : 0;
        }
        // Reads one byte; only a 1 is answered with 6 and marks the transfer pending. openDumpFile
        // runs whatever byte was read.
        if (i == 0) {
            // a transfer is announced by a single byte 1, answered with 6
            try {
                int j = input.read ();
                if (b == false) {
                    if (j == 1) {
                        output.write (6);
                        pending = true;
                    }
                }
                else
                    pending = true;
            }
            catch (Exception exception) {}
            openDumpFile ();
            // Returns after the handshake, so the data itself is read on the next event.
            if (b == false)
                return;
        }
        readData ();
    }

    /**
     * Reads until no bytes are available or a terminator is seen, sleeping 100 ms after each chunk
     * to let more arrive. It calls acknowledge(true) only after the terminator; otherwise the
     * transfer stays pending until the next event or the timer.
     */
    void readData ()
    {
        boolean b2 = LogiqMeasurement.quiet;

        if (b2 == false) {
            if (serialPort == null) {
                return;
            }
        }
        if (input == null) {
            return;
        }
        try {
            byte byte1 = 0;
            int i;
            while (true) {
                if (byte1 == 0) {
                    i = input.available ();
                    if (b2) {
                        break;
                    }
                    if (i > 0) {
                        // At most 8000 bytes per read; larger bursts are taken in later
                        // iterations.
                        byte[] abyte0 = new byte [8000];
                        int j = input.read (abyte0);
                        // a trailing byte 4 ends the transfer
                        if (j > 0 && abyte0 [j-1] == 4) {
                            // For example, a 5-byte read ending in 4 gives j = 4, so four bytes
                            // are forwarded and the loop ends; a 4 is recognised only as the last
                            // byte of a read.
                            j--;
                            byte1 = 1;
                        }
                        parserStream.write (abyte0, 0, j);
                        if (dumpStream != null)
                            dumpStream.write (abyte0, 0, j);
                        Thread.sleep (100L);
                        continue;
                    }
                }
                // i becomes nonzero only when the terminator was seen, which alone triggers the
                // acknowledgement.
                i = byte1;
                break;
            }
            if (i != 0) {
                acknowledge (true);
            }
        }
        catch (Exception exception) {
            ErrorReport.process (exception);
        }
    }

    /**
     * Used as the dump file suffix (0), prefix (1), dump directory under the user directory (2)
     * and owner name when opening the port (3).
     */
    private static final String[] strings;

    static
    {
        final String s_0$[] = new String [4];
        s_0$[0] = decode ("");
        s_0$[1] = decode ("");
        s_0$[2] = decode ("");
        s_0$[3] = decode ("");
        strings = s_0$;
    }

    /** Restores a string that is stored scrambled in the class file. */
    private static String decode (String string)
    {
        // Each character is XORed with one of five keys picked by its position modulo 5, and the
        // result is interned.
        char[] cs = string.toCharArray ();
        int i = 0;
        while (i < cs.length) {
            int key;
            switch (i % 5) {
            case 0:
                key = 65;
                break;
            case 1:
                key = 118;
                break;
            case 2:
                key = 107;
                break;
            case 3:
                key = 3;
                break;
            default:
                key = 23;
                break;
            }
            cs[i] = (char) (cs[i] ^ key);
            i++;
        }
        return new String (cs).intern ();
    }
}
