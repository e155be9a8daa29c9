package com.miroria.api.mdata.util;

import com.miroria.api.mdata.MeasurementUser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * The base of the importers that read the machine's reports with a parser whose mapping comes from a file in the
 * configuration folder; a saved report can be read from a file to check the mapping.
 */
public abstract class ReportMeasurement extends AbstractMeasurement {

    /** Makes a new parser and loads its configuration file; false when the file can't be loaded. */
    protected abstract boolean loadParser() throws Exception;

    /** Reads one report with the parser. */
    protected abstract void read(InputStream in) throws Exception;

    /** Sets the user, clears the values, stops any running reception and loads the parser. */
    protected boolean prepare(MeasurementUser user) throws Exception {
        super.initialise(user);
        clear();
        stop();
        return loadParser();
    }

    /** Reads one report from a file. */
    protected void read(File file) throws Exception {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            read(in);
        } finally {
            in.close();
        }
    }

    @Override
    public String processFile(File file) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(stream);
        try {
            if (loadParser())
                read(file);
            dump(out);
        } catch (Exception ex) {
            ex.printStackTrace(out);
        }
        out.close();
        return stream.toString();
    }
}
