package com.miroria.api.mdata.esaote.technos;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.FolderMeasurement;
import com.miroria.api.setup.AProperties;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Imports the report files that the machine writes into a folder: the folder is polled, each report is read and
 * then deleted.
 */
public class TechnosMeasurement extends FolderMeasurement {

    /** The file in the configuration folder that maps the machine's labels to program variables. */
    private static final String CONFIG_FILE = "technos.xml";

    private Parser parser;

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        return initialise(user, new TechnosTimerListener(this));
    }

    @Override
    protected boolean loadParser() throws Exception {
        parser = new Parser(this);
        return parser.loadConfigFile(CONFIG_FILE);
    }

    /** Reads and removes the reports that have arrived in the folder. */
    void onTimer() {
        poll(new ExtensionFilter(this));
    }

    @Override
    protected void read(InputStream in) throws Exception {
        parser.read(new BufferedReader(new InputStreamReader(in)));
    }

    /** Polls the configured folder and prints each report read. */
    public static void main(String[] args) throws Exception {
        AProperties.load();
        TechnosMeasurement measurement = new TechnosMeasurement();
        if (measurement.initialise(new TechnosDataListener(measurement))) {
            Thread.currentThread().join();
        }
    }
}
