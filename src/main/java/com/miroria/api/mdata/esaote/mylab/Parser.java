package com.miroria.api.mdata.esaote.mylab;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.LabelParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the report files of the machine: lines of a tag, an equals sign and a value (a number and its unit). The
 * configuration file maps the tags to program variables: elements with the attributes tag, name and fetal; the tag
 * mapped to the name "patient" holds the patient identifier.
 */
class Parser extends LabelParser {

    private final ArrayList<ParsedElement> elements = new ArrayList<ParsedElement>();

    Parser(MylabMeasurement measurement) {
        super(measurement, "tag");
    }

    /** Reads a report, stores its values and tells the user when there are any. */
    void read(InputStream in) throws Exception {
        setPatientID(null);
        elements.clear();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
        String line;
        while ((line = reader.readLine()) != null) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                String value = line.substring(eq + 1).trim();
                elements.add(new ParsedElement(this, line.substring(0, eq).trim(), value.length(), value));
            }
        }
        for (ParsedElement element : elements)
            setValue(element.tag, element.value);
        MeasurementUser user = measurement.getUser();
        if (measurement.hasData() && user != null)
            user.dataReceived();
    }
}
