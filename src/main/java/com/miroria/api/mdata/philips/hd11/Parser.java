package com.miroria.api.mdata.philips.hd11;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.LabelParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Parses the report the machine sends: text lines of a label, a colon, and a value with its unit. The configuration
 * file maps the labels to program variables: elements with the attributes label, name and fetal (true or false).
 */
class Parser extends LabelParser {

    Parser(Measurement measurement) {
        super(measurement, "label");
    }

    void read(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
        String line;
        while ((line = reader.readLine()) != null)
            parseLine(line);
    }

    void parseLine(String line) {
        int colon = line.indexOf(':');
        if (colon > 0)
            setValue(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
    }
}
