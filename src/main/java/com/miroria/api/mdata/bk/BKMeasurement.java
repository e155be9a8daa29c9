package com.miroria.api.mdata.bk;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.FolderMeasurement;

import java.io.InputStream;

/**
 * Imports the report files that the machine writes into a folder: the folder is polled, each report is read and
 * then deleted.
 */
public class BKMeasurement extends FolderMeasurement {

    /** The file in the configuration folder that maps the machine's labels to program variables. */
    private static final String CONFIG_FILE = "bk.xml";

    private Parser parser;

    @Override
    public boolean initialise(MeasurementUser user) throws Exception {
        return initialise(user, new BKActionListener(this));
    }

    @Override
    protected boolean loadParser() throws Exception {
        parser = new Parser(this);
        return parser.loadConfigFile(CONFIG_FILE);
    }

    /** Reads and removes the reports that have arrived in the folder. */
    void handleAction() {
        poll(new BKFileFilter(this));
    }

    @Override
    protected void read(InputStream in) throws Exception {
        parser.read(in);
    }
}
