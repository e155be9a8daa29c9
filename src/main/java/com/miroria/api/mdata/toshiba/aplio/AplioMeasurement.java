package com.miroria.api.mdata.toshiba.aplio;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.FolderMeasurement;
import com.miroria.api.setup.AProperties;

import java.io.InputStream;

/**
 * Imports the report files that the machine writes into a folder: the folder is polled, each report is read and
 * then deleted.
 */
public class AplioMeasurement extends FolderMeasurement {

    /** The file in the configuration folder that maps the machine's labels to program variables. */
    private static final String CONFIG_FILE = "aplio.xml";

    private Parser parser;

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        return initialise(user, new RefreshAction(this));
    }

    @Override
    protected boolean loadParser() throws Exception {
        parser = new Parser(this);
        return parser.loadConfigFile(CONFIG_FILE);
    }

    /** Reads and removes the reports that have arrived in the folder. */
    void refresh() {
        poll(new ExtensionFilter(this));
    }

    @Override
    protected void read(InputStream in) throws Exception {
        parser.read(in);
    }

    /** Polls the configured folder and prints each report read. */
    public static void main(String[] args) throws Exception {
        AProperties.load();
        AplioMeasurement measurement = new AplioMeasurement();
        if (measurement.initialise(new DataDumper(measurement))) {
            Thread.currentThread().join();
        }
    }
}
