package com.miroria.api.mdata.philips.hd11;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.mdata.util.USMachine;
import com.miroria.api.setup.AProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

/**
 * Receives the measurement reports that the machine sends over a serial port.
 */
public class HD11Measurement extends AbstractMeasurement {

    /** The file in the configuration folder that maps the machine's labels to program variables. */
    private static final String CONFIG_FILE = "hd11.xml";

    private Parser parser;
    private HD11Server server;

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        super.initialise(user);
        clear();
        stop();
        parser = new Parser(this);
        if (!parser.loadConfigFile(CONFIG_FILE))
            return false;
        String port = AProperties.getMachineProperty(USMachine.PORT_KEY, "COM1").toUpperCase();
        server = new HD11Server(CommPortIdentifier.getPortIdentifier(port), this, parser);
        server.setLogging(Boolean.parseBoolean(AProperties.getMachineProperty(USMachine.LOG_KEY, "false")));
        return server.open();
    }

    @Override
    public void stop() {
        if (server != null)
            server.close();
        server = null;
    }

    @Override
    public String processFile(File file) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(stream);
        try {
            parser = new Parser(this);
            if (parser.loadConfigFile(CONFIG_FILE)) {
                InputStream in = new FileInputStream(file);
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
}
