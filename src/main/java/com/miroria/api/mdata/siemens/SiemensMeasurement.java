package com.miroria.api.mdata.siemens;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.mdata.util.MServer;
import com.miroria.api.mdata.util.USMachine;
import com.miroria.api.setup.AProperties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

/**
 * Receives the measurement reports that the machine sends over a serial port, either as a plain stream or with a
 * handshake, as the serial mode of the machine settings says.
 */
public class SiemensMeasurement extends AbstractMeasurement {

    /** A flag the Siemens classes test in their loops; it stays false. */
    static boolean flowGuard;

    /** The file in the configuration folder that maps the machine's labels to program variables. */
    private static final String CONFIG_FILE = "siemens.xml";
    /** The machine property that holds the serial mode; empty means the plain stream. */
    private static final String MODE_KEY = "measurement.mode";

    /** The serial mode: it selects the transmission and the report format. */
    String serialMode = "";
    private SiemensParser parser;
    private MServer server;

    public SiemensMeasurement() {
    }

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        super.initialise(user);
        clear();
        stop();
        serialMode = AProperties.getMachineProperty(MODE_KEY, "");
        parser = new SiemensParser(this, serialMode);
        if (!parser.loadConfigFile(CONFIG_FILE))
            return false;
        String port = AProperties.getMachineProperty(USMachine.PORT_KEY, "COM1").toUpperCase();
        CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(port);
        if (serialMode.length() == 0)
            server = new SiemensSerialServer(portId, this, parser);
        else
            server = new SiemensHandshakeServer(portId, this, parser);
        server.enableLogging(Boolean.parseBoolean(AProperties.getMachineProperty(USMachine.LOG_KEY, "false")));
        return server.startServer();
    }

    @Override
    public void stop() {
        if (server != null)
            server.stopServer();
        server = null;
    }

    @Override
    public String processFile(File file) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(stream);
        try {
            parser = new SiemensParser(this, serialMode);
            if (parser.loadConfigFile(CONFIG_FILE)) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    String line;
                    while ((line = reader.readLine()) != null)
                        parser.parseLine(line);
                } finally {
                    reader.close();
                }
            }
            dump(out);
        } catch (Exception ex) {
            ex.printStackTrace(out);
        }
        out.close();
        return stream.toString();
    }

    /** Listens on the configured port and prints each received set of values. */
    public static void main(String[] args) throws Exception {
        AProperties.load();
        SiemensMeasurement measurement = new SiemensMeasurement();
        measurement.initialise(new MeasurementDumper(measurement));
    }
}
