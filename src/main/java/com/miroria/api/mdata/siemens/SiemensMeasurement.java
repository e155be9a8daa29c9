package com.miroria.api.mdata.siemens;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.MServer;
import com.miroria.api.mdata.util.SerialMeasurement;
import com.miroria.api.setup.AProperties;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.comm.CommPortIdentifier;

/**
 * Receives the measurement reports that the machine sends over a serial port, either as a plain stream or with a
 * handshake, as the serial mode of the machine settings says.
 */
public class SiemensMeasurement extends SerialMeasurement {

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
        serialMode = AProperties.getMachineProperty(MODE_KEY, "");
        return super.initialise(user);
    }

    @Override
    protected boolean loadParser() throws Exception {
        parser = new SiemensParser(this, serialMode);
        return parser.loadConfigFile(CONFIG_FILE);
    }

    @Override
    protected boolean open(CommPortIdentifier port, boolean logging) throws Exception {
        if (serialMode.length() == 0)
            server = new SiemensSerialServer(port, this, parser);
        else
            server = new SiemensHandshakeServer(port, this, parser);
        server.enableLogging(logging);
        return server.startServer();
    }

    @Override
    public void stop() {
        if (server != null)
            server.stopServer();
        server = null;
    }

    @Override
    protected void read(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null)
            parser.parseLine(line);
    }

    /** Listens on the configured port and prints each received set of values. */
    public static void main(String[] args) throws Exception {
        AProperties.load();
        SiemensMeasurement measurement = new SiemensMeasurement();
        measurement.initialise(new MeasurementDumper(measurement));
    }
}
