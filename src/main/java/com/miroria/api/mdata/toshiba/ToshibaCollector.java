package com.miroria.api.mdata.toshiba;

import com.miroria.api.mdata.MeasurementUser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
 * Collects the measurements of one examination from the machine over a serial port: the port is opened, (with the
 * option set) a request is sent, and the lines that arrive are handed to the parser until the machine falls silent.
 */
class ToshibaCollector {

    /** The request for the data of the current examination. */
    private static final int ENQ = 5;
    /** How long the machine may stay silent before the transmission counts as complete, in ms. */
    private static final int SILENCE = 2000;

    private final CommPortIdentifier portId;
    private final ToshibaMeasurement measurement;
    private final ToshibaMeasurementParser parser;
    private boolean option;

    ToshibaCollector(CommPortIdentifier portId, ToshibaMeasurement measurement, ToshibaMeasurementParser parser) {
        this.portId = portId;
        this.measurement = measurement;
        this.parser = parser;
    }

    /** Whether a request is sent before reading, for machines that only answer one. */
    void setOption(boolean option) {
        this.option = option;
    }

    void getMeasurements() throws Exception {
        SerialPort port = (SerialPort) portId.open(getClass().getName(), 2000);
        try {
            port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            port.enableReceiveTimeout(SILENCE);
            InputStream in = port.getInputStream();
            if (option) {
                OutputStream out = port.getOutputStream();
                out.write(ENQ);
                out.flush();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
            long last = System.currentTimeMillis();
            while (System.currentTimeMillis() - last < SILENCE) {
                if (in.available() > 0 || reader.ready()) {
                    String line = reader.readLine();
                    if (line == null)
                        break;
                    parser.parseLine(line);
                    last = System.currentTimeMillis();
                } else {
                    Thread.sleep(50);
                }
            }
        } finally {
            port.close();
        }
        MeasurementUser user = measurement.getUser();
        if (measurement.hasData() && user != null)
            user.dataReceived();
    }
}
