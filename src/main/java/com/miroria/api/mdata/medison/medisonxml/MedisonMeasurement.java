package com.miroria.api.mdata.medison.medisonxml;

import com.miroria.api.mdata.util.SerialMeasurement;

import java.io.InputStream;

import javax.comm.CommPortIdentifier;

/**
 * Receives the XML measurement reports that the machine sends over a serial port.
 */
public class MedisonMeasurement extends SerialMeasurement {

    /** The file in the configuration folder that maps the machine's elements to program variables. */
    private static final String CONFIG_FILE = "medison.xml";

    private Parser parser;
    private SerialPortReader reader;

    @Override
    protected boolean loadParser() throws Exception {
        parser = new Parser(this);
        return parser.loadConfigFile(CONFIG_FILE);
    }

    @Override
    protected boolean open(CommPortIdentifier port, boolean logging) throws Exception {
        reader = new SerialPortReader(port, this, parser);
        reader.setDumpEnabled(logging);
        return reader.open();
    }

    @Override
    public void stop() {
        if (reader != null)
            reader.close();
        reader = null;
    }

    @Override
    protected void read(InputStream in) throws Exception {
        parser.read(in);
    }
}
