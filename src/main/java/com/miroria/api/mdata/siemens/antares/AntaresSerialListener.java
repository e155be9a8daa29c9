/*
 * Collects one measurement session from a serial device and feeds the received bytes to a parser
 * pipe. startServer opens the port and registers this object for data events, so it must run
 * before any data can arrive. When no session is running, an event is read as a start message: a
 * recognised one is acknowledged, the measurement is cleared and a one-second Timer is started.
 * Later events restart that Timer and forward bytes to the parser, and to an optional log file, up
 * to an EOF byte. The session ends either at EOF or when the Timer fires through TimeoutListener,
 * and the fields receiving, timeout and logFile are shared between those two paths.
 */
package com.miroria.api.mdata.siemens.antares;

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

class AntaresSerialListener implements SerialPortEventListener {
    CommPortIdentifier portIdentifier = null;
    SerialPort port = null;
    InputStream serialInput;
    OutputStream serialOutput;
    AntaresMeasurement measurement;
    ParserOutputStream parserOutput;
    boolean receiving; //True if previous data reception is in progress
    boolean logging; //True if received data is logged to a file
    FileOutputStream logFile = null; //Used to log received data
    Timer timeout; //Used to decide when session has finished

    /**
     * Messages are decoded once at class load. By use: 0 is sent when a session closes, 1 names
     * the port owner, 2 to 4 are the log folder, suffix and prefix, 5 is the expected start
     * prefix, 6 is the acknowledgement and 7 is a console label.
     */
    private final static String[] TEXT = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    //Strings are stored XOR-ed with a repeating five value key
    private static String decode(String s) {
        // The key cycles with position, so characters 0, 5, 10 and so on use the first value and
        // 4, 9 and so on use the last; intern returns the shared canonical instance.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 4;
                break;
            case 1:
                key = 48;
                break;
            case 2:
                key = 115;
                break;
            case 3:
                key = 61;
                break;
            default:
                key = 44;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    AntaresSerialListener(CommPortIdentifier p, AntaresMeasurement devicePort, Parser owner) {
        portIdentifier = p;
        measurement = devicePort;
        parserOutput = owner.createOutputStream(); //Stream that writes to parser pipe
        // Parser.debug is static, so inverting it here changes every branch below that tests it,
        // for every listener.
        if (AResource.verbose)
            Parser.debug = !Parser.debug;
    }

    //----------------------------------------------------------------------------------------------------------------

    public void enableLogging(boolean enabled) {
        logging = enabled;
    }

    //----------------------------------------------------------------------------------------------------------------

    public boolean startServer() {
        try {
            // Waits up to 2000 ms for another owner to release the port; if it is still held, the
            // exception is reported and false is returned.
            port = (SerialPort)portIdentifier.open(TEXT[1], 2000); //Application name
            port.setSerialPortParams(19200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            serialInput = port.getInputStream();
            serialOutput = port.getOutputStream();
            // Cleared before the listener is added, so the first data event is treated as a start
            // message.
            receiving = false; //Indicate no reception in progress
            // Registered only after both streams are assigned, because serialEvent reads
            // serialInput straight away.
            port.addEventListener(this); //Set up event listening
            port.notifyOnDataAvailable(true);
            return true;
        }
        catch (Exception ex) {
            ErrorReport.process(ex);
        }
        return false;
    }

    //----------------------------------------------------------------------------------------------------------------

    public boolean stopServer() {
        // If the server was never started, the port is null and there is nothing to close.
        if (!Parser.debug) {
            SerialPort p = port;
            if (p == null)
                return true;
        }
        SerialPort p = port;
        p.close();
        return true;
    }

    private void beginSession() {
        receiving = true; //Set event processing in progress

        //Initialise data that has just started getting collected.

        measurement.clear(); //Clear all previous collected data
        // Each later data event restarts this Timer, so the session ends after one second with no
        // data. Swing runs the tick on its event thread, not on the serial event thread.
        timeout = new Timer(1000, new TimeoutListener(this));
        timeout.start();
        if (!Parser.debug) {
            if (logging) {
                try {
                    // If the file cannot be created, logFile stays null and this session is simply
                    // not logged.
                    File f = File.createTempFile(TEXT[4], TEXT[3], new File(AGlobal.getUserDir(),TEXT[2]));
                    logFile = new FileOutputStream(f);
                } catch (IOException ex) {
                    ErrorReport.process(ex);
                }
            }
            try {
                // Waits half a second before the caller goes on to readAvailableData.
                Thread.sleep(500);
            } catch (InterruptedException ize) {
            }
        }
    }

    /**
     * Ends the session: stops the timeout, sends the closing message,
     * reports received data to the user and closes the log file.
     * flag: False if received data should not be reported
     */
    final void finishSession(boolean flag) {
        // The Timer is stopped first so that a pending tick cannot end the session a second time.
        if (!Parser.debug) {
            if (timeout != null) {
                timeout.stop();
                timeout = null;
            }
        }
        try {
            // The closing message is sent whether or not anything was received.
            serialOutput.write(TEXT[0].getBytes());
        }
        catch (Exception ex) {
            ErrorReport.process(ex);
        }
        if (!Parser.debug) {
            // A timeout with an empty measurement is downgraded, so the user is only told when
            // data exists.
            if (flag)
                flag = measurement.hasData();
        }
        if (flag) //Report success to user if any data was received
            measurement.getUser().dataReceived();
        if (!Parser.debug) {
            if (logFile != null) {
                try {
                    logFile.flush();
                    logFile.close();
                } catch (Exception ex) {
                    ErrorReport.process(ex);
                }
                logFile = null;
            }
        }
        // Reset last, so the next data event is parsed as a new start message.
        receiving = false; //Indicate no reception in progress
    }

    //----------------------------------------------------------------------------------------------------------------

    public void serialEvent(SerialPortEvent event) {
        // Outside debug, non-data events are ignored and eventType is reused as a state: 0 means
        // idle and 1 means a session is running.
        int eventType = event.getEventType();
        if (!Parser.debug) {
            if (eventType != SerialPortEvent.DATA_AVAILABLE)
                return;
            eventType = receiving ? 1 : 0;
        }
        if (eventType == 0) {
            try {
                byte[] startMessage = new byte[80];
                int count = 0;
                // Reads at most 80 bytes, one at a time with 10 ms gaps so that slowly arriving
                // bytes still join the start message.
                while (!Parser.debug && serialInput.available() > 0 && count < 80) {
                    startMessage[count++] = (byte)serialInput.read();
                    Thread.sleep(10);
                }
                // An event with nothing to read is ignored.
                if (count == 0)
                    return;
                String s = new String(startMessage, 0, count).trim();
                System.out.println(TEXT[7] + s);
                if (!Parser.debug) {
                    //If it's a valid start of message
                    if (!s.startsWith(TEXT[5])) {
                        // Unrecognised text: the rest of the input goes through readAvailableData
                        // without a session being begun.
                        readAvailableData();
                        return;
                    }
                    // The acknowledgement is flushed before beginSession starts the Timer.
                    serialOutput.write(TEXT[6].getBytes());
                    serialOutput.flush();
                }
                beginSession(); //Start new measurement if not receiving a session
            }
            catch (Exception ex) {
                ErrorReport.process(ex);
                if (Parser.debug)
                    timeout.restart();
            }
        }
        else
            timeout.restart();
        // Data that arrived with or after the start message is handled in this same event.
        readAvailableData();    //Handle new data
    }

    void readAvailableData() {
        if (!Parser.debug) {
            SerialPort p = port;
            if (p == null)
                return;
        }
        if (serialInput != null) {
            // Each pass reads whatever is available, up to 512 bytes.
            byte[] readBuffer = new byte[512];
            int numBytes;
            boolean eofFound = false;
            try {
                while (!Parser.debug) {
                    if (eofFound)
                        break;
                    if (serialInput.available() > 0) {
                        numBytes = serialInput.read(readBuffer);
                        int end = numBytes;
                        int i = 0;
                        //Stop the data at an EOF (0x1A) character
                        while (!Parser.debug) {
                            if (i>=end)
                                break;
                            if (!Parser.debug) {
                                if (readBuffer[i]==26) {
                                    eofFound = true;
                                    end = i;
                                    break;
                                }
                            }
                            i++;
                        }
                        try {
                            // The 10 ms pause lets more bytes arrive, so the loop does not stop on
                            // a short gap in the stream.
                            Thread.sleep(10);
                        } catch (InterruptedException ize) {
                        }
                        parserOutput.write(readBuffer, 0, end);
                        // logFile is null when logging is off or file creation failed, so only the
                        // parser receives the chunk.
                        if (logFile == null)
                            continue;
                        logFile.write(readBuffer, 0, end);
                        if (Parser.debug)
                            return;
                    }
                    else
                        break;
                }
                if (!Parser.debug) {
                    // Without an EOF, the session stays open until the next event or the Timer
                    // ends it.
                    if (!eofFound)
                        return;
                }
                // After an EOF, one more read of up to 512 bytes discards the trailing input
                // before the session closes.
                numBytes = serialInput.available();
                if (numBytes > 0)
                    serialInput.read(readBuffer);
                finishSession(true); //Finished comms
            }
            catch (IOException ex) {
                ErrorReport.process(ex);
            }
        }
    }
}
