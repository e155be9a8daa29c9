package com.miroria.api.mdata.esaote.mylab;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.DoubleValue;
import com.miroria.api.utils.AGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the report files of the machine: lines of a tag, an equals sign and a value (a number and its unit). The
 * configuration file maps the tags to program variables: elements with the attributes tag, name and fetal; the tag
 * mapped to the name "patient" holds the patient identifier.
 */
class Parser {

    private final MylabMeasurement measurement;
    private final HashMap<String, String[]> mappings = new HashMap<String, String[]>();
    private final ArrayList<ParsedElement> elements = new ArrayList<ParsedElement>();
    private String patientID;

    Parser(MylabMeasurement measurement) {
        this.measurement = measurement;
    }

    boolean loadConfigFile(String fileName) throws Exception {
        File file = new File(AGlobal.getConfigDir(), fileName);
        if (!file.isFile())
            return false;
        mappings.clear();
        NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getDocumentElement().getElementsByTagName("*");
        for (int i = 0; i < entries.getLength(); i++) {
            Element e = (Element) entries.item(i);
            if (e.hasAttribute("tag") && e.hasAttribute("name"))
                mappings.put(e.getAttribute("tag").trim(), new String[] {e.getAttribute("name"), e.getAttribute("fetal")});
        }
        return !mappings.isEmpty();
    }

    String getPatientID() {
        return patientID;
    }

    /** Reads a report, stores its values and tells the user when there are any. */
    void read(InputStream in) throws Exception {
        patientID = null;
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
        for (ParsedElement element : elements) {
            String[] mapping = mappings.get(element.tag);
            if (mapping == null)
                continue;
            if (mapping[0].equals("patient")) {
                patientID = element.value;
                continue;
            }
            DoubleValue value = new DoubleValue(element.value);
            if (value.hasData())
                measurement.setValue(Boolean.parseBoolean(mapping[1]), mapping[0], value.getUnits(), value.getValue());
        }
        MeasurementUser user = measurement.getUser();
        if (measurement.hasData() && user != null)
            user.dataReceived();
    }
}
