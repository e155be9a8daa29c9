package com.miroria.api.mdata.philips.iu22;

import com.miroria.api.mdata.util.SerialMeasurement;
import com.miroria.api.setup.AProperties;

import java.io.InputStream;

import javax.comm.CommPortIdentifier;

/**
 * Receives the XML measurement frames that the machine sends over a serial port.
 */
public class IU22Measurement extends SerialMeasurement {

    /** The file in the configuration folder that maps the machine's elements to program variables. */
    private static final String CONFIG_FILE = "iu22.xml";

    private Parser parser;
    private SerialFrameReader reader;

    @Override
    protected boolean loadParser() throws Exception {
        parser = new Parser(this);
        return parser.loadConfigFile(CONFIG_FILE);
    }

    @Override
    protected boolean open(CommPortIdentifier port, boolean logging) throws Exception {
        reader = new SerialFrameReader(port, this, parser);
        reader.setSaveToFile(logging);
        return reader.openPort();
    }

    @Override
    public void stop() {
        if (reader != null)
            reader.closePort();
        reader = null;
    }

    @Override
    protected void read(InputStream in) throws Exception {
        parser.read(in);
    }

    /** Listens on the configured port and prints each received set of values. */
    public static void main(String[] args) throws Exception {
        AProperties.load();
        IU22Measurement measurement = new IU22Measurement();
        measurement.initialise(new MeasurementDumper(measurement));
    }
}
