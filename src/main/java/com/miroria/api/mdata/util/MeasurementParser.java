package com.miroria.api.mdata.util;

/**
 * Parses the text lines a machine sends, storing the values in its measurement.
 */
public interface MeasurementParser {

    /** Loads the mapping of machine labels to program variables; false if it can't be read. */
    boolean loadConfigFile(String fileName);

    void parseLine(String line);

    /** The patient identifier found in the data so far. */
    String getPatientID();
}
