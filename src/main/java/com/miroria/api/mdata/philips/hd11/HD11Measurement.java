package com.miroria.api.mdata.philips.hd11;

import com.miroria.api.mdata.util.SerialMeasurement;

import java.io.InputStream;

import javax.comm.CommPortIdentifier;

/**
 * Receives the measurement reports that the machine sends over a serial port.
 */
public class HD11Measurement extends SerialMeasurement {

    /** The file in the configuration folder that maps the machine's labels to program variables. */
    private static final String CONFIG_FILE = "hd11.xml";

    private Parser parser;
    private HD11Server server;

    @Override
    protected boolean loadParser() throws Exception {
        parser = new Parser(this);
        return parser.loadConfigFile(CONFIG_FILE);
    }

    @Override
    protected boolean open(CommPortIdentifier port, boolean logging) throws Exception {
        server = new HD11Server(port, this, parser);
        server.setLogging(logging);
        return server.open();
    }

    @Override
    public void stop() {
        if (server != null)
            server.close();
        server = null;
    }

    @Override
    protected void read(InputStream in) throws Exception {
        parser.read(in);
    }
}
