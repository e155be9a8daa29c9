package com.miroria.api.mdata.util;

import java.io.InputStream;

/**
 * Reads a whole transmission of a machine (such as an XML document) from a stream, storing the values in its
 * measurement.
 */
public interface MeasurementStreamReader {

    /** Loads the mapping of machine labels to program variables; false if it can't be read. */
    boolean loadConfigFile(String fileName);

    void read(InputStream in) throws Exception;

    /** The patient identifier found in the data so far. */
    String getPatientID();
}
