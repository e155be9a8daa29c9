package com.miroria.api.mdata.aloka;

import com.miroria.api.mdata.util.MServer;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

/**
 * Communicate with the Aloka scanner over the serial interface and set up the parser.
 */
class AlokaSerialServer implements MServer, SerialPortEventListener
{
    SerialPort port;
    CommPortIdentifier portId;

    AlokaMeasurement measurement;

    AlokaParser parser;
    ParserOutputStream parserStream;

    InputStream input;
    OutputStream output;
    boolean receiving;

    boolean logging;
    FileOutputStream logFile = null;

    public AlokaSerialServer(CommPortIdentifier portId, AlokaMeasurement measurement, AlokaParser parser)
    {
        this.portId = portId;
        this.measurement = measurement;
        this.parser = parser;

        parserStream = parser.createOutputStream();

        if (AResource.verbose)
            AlokaParser.flag++;
    }

    @Override
    public void enableLogging(boolean logging)
    {
        this.logging = logging;
    }

    /**
     * When the port has been found and we have the port identifier, we complete the setup of the serial
     * port communication.
     *
     * @return True if the port was created correctly, false if a problem was encountered.
     */
    @Override
    public boolean startServer()
    {
        try {
        	// Open the port.
            port = (SerialPort)portId.open(strings[9], 2000);

            // Set the parameters of the connection. We use a parity bit.
            port.setSerialPortParams(9600, 8, 1, SerialPort.PARITY_EVEN);

            // Open the input and output streams for the connection.
            input = port.getInputStream();
            output = port.getOutputStream();
            receiving = false;

            // Add eventlistener, notify when data is received
            port.notifyOnDataAvailable(true);
            port.addEventListener(this);

            // Notify on break interrupt
            port.notifyOnBreakInterrupt(true);
            return true;
        } catch (Exception e) {
            ErrorReport.process(e, strings[8]);
        }
        return false;
    }

    /**
     * Close the serial port that was opened originally in startServer.
     * @return True if the port is closed properly.
     */
    @Override
    public boolean stopServer()
    {
        if (port == null)
            return true;

        port.close();;
        return true;
    }

    /**
     * When connection with the Aloka is established, then we can start capturing measurements. When capture is
     * started, we need to empty the measurement structure, start a log file if required, and so on.
     */
    private void startCapture()
    {
        receiving = true;

        measurement.clear();

        if (logging) {
            try {
                File file = File.createTempFile(strings[2], strings[1], new File(AGlobal.getUserDir(), strings[0]));
                logFile = new FileOutputStream(file);
            } catch (IOException exception) {
                ErrorReport.process(exception);
            }
        }
    }

    /**
     * Capture has ended because the end-of-data byte has been received from the Aloka. Send the
     * acknowledgement to the scanner, notify the measurement user if required and close the log file.
     *
     * @param acknowledge If true, the measurement user is notified when data has been received.
     */
    private void finishCapture(boolean acknowledge)
    {
        try {
            output.write(strings[3].getBytes());
        } catch (Exception e) {
        }

        if (acknowledge && measurement.hasData()) {
            measurement.getUser().dataReceived();
        }

        if (logFile != null) {
            try {
                logFile.flush();
                logFile.close();
            } catch (Exception ex) {
            }
            logFile = null;
        }

        receiving = false;
    }

    /**
     * Serial event occurred - we are receiving a measurement from the Aloka.
     * @param evt Information about the serial port event.
     */
    public void serialEvent(SerialPortEvent evt)
    {
        switch (evt.getEventType())
        {
            case SerialPortEvent.DATA_AVAILABLE:
                // If we aren't in receipt of any data as yet, read the first line to try and identify the request.
                if (!receiving) {
                    try {
                        // Read the line.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                        String string = reader.readLine();
                        parser.setMeasurementType(-1, "");

                        // A line without the expected prefix is ignored. If the request has no separator,
                        // reply with an invalid response, otherwise set the measurement type and acknowledge.
                        if (!string.startsWith(strings[7]))
                            return;
                        string = string.substring(7);
                        int index = string.indexOf(';');
                        if (index <= 0) {
                            output.write(strings[4].getBytes());
                            return;
                        }
                        String request = string.substring(0, index);
                        String address = string.substring(index + 1);
                        if (request.equals(strings[6])) {
                            parser.setMeasurementType(1, address);
                        } else if (request.equals(strings[5])) {
                            parser.setMeasurementType(0, address);
                        }
                        output.write(strings[3].getBytes());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // We are now receiving data.
                    startCapture();
                    break;
                }

                // Write the information to the file and the stream.
                readAvailable();
                break;
            default:
                // Ignore any other type of event.
        }
    }

    /**
     * Read in the available data and use it to write the stream.
     */
    void readAvailable()
    {
        if (port == null)
            return;

        if (input == null)
            return;

        final BufferedInputStream in = new BufferedInputStream(input);
        try {
            byte[] data = new byte[80];
            boolean finish = false;
            while (!finish && in.available() > 0) {
                int read = in.read(data);
                if (read > 0 && data[read -1] == 0x1A) {
                    read--;
                    finish = true;
                }
                parserStream.write(data, 0, read);
                if (logFile != null)
                    logFile.write(data, 0, read);
            }

            if (finish)
                finishCapture(true);
        } catch (IOException exception) {
            ErrorReport.process(exception);
        }
    }

    private static final String[] strings;
    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        String[] strs = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] ca = encoded[index].toCharArray();
            for (int last = 0; last < ca.length; last++) {
                int n;
                switch (last % 5) {
                    case 0:
                        n = 100;
                        break;

                    case 1:
                        n = 91;
                        break;

                    case 2:
                        n = 9;
                        break;

                    case 3:
                        n = 39;
                        break;

                    default:
                        n = 45;
                        break;
                }
                ca[last] = (char)(ca[last] ^ n);
            }
            strs[index] = new String(ca).intern();
        }
        strings = strs;
    }
}
