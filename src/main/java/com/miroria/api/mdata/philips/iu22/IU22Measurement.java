package com.miroria.api.mdata.philips.iu22;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.mdata.util.USMachine;
import com.miroria.api.setup.AProperties;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

/**
 * Receives the XML measurement frames that the machine sends over a serial port.
 */
public class IU22Measurement extends AbstractMeasurement {

    /** The file in the configuration folder that maps the machine's elements to program variables. */
    private static final String CONFIG_FILE = "iu22.xml";

    private Parser parser;
    private SerialFrameReader reader;

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        super.initialise(user);
        clear();
        stop();
        parser = new Parser(this);
        if (!parser.loadConfigFile(CONFIG_FILE))
            return false;
        String port = AProperties.getMachineProperty(USMachine.PORT_KEY, "COM1").toUpperCase();
        reader = new SerialFrameReader(CommPortIdentifier.getPortIdentifier(port), this, parser);
        reader.setSaveToFile(Boolean.parseBoolean(AProperties.getMachineProperty(USMachine.LOG_KEY, "false")));
        return reader.openPort();
    }

    @Override
    public void stop() {
        if (reader != null)
            reader.closePort();
        reader = null;
    }

    @Override
    public String processFile(File file) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(stream);
        try {
            parser = new Parser(this);
            if (parser.loadConfigFile(CONFIG_FILE)) {
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    parser.read(in);
                } finally {
                    in.close();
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
        IU22Measurement measurement = new IU22Measurement();
        measurement.initialise(new MeasurementDumper(measurement));
    }
}
