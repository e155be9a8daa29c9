package com.miroria.api.mdata.philips.hd11;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.DoubleValue;
import com.miroria.api.utils.AGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the report the machine sends: text lines of a label, a colon, and a value with its unit. The configuration
 * file maps the labels to program variables: elements with the attributes label, name and fetal (true or false).
 */
class Parser {

    private final Measurement measurement;
    private final HashMap<String, String[]> mappings = new HashMap<String, String[]>();
    private String patientID;

    Parser(Measurement measurement) {
        this.measurement = measurement;
    }

    boolean loadConfigFile(String fileName) throws Exception {
        File file = new File(AGlobal.getConfigDir(), fileName);
        if (!file.exists())
            return false;
        mappings.clear();
        NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getDocumentElement().getElementsByTagName("*");
        for (int i = 0; i < entries.getLength(); i++) {
            Element e = (Element) entries.item(i);
            if (e.hasAttribute("label") && e.hasAttribute("name"))
                mappings.put(e.getAttribute("label").trim(), new String[] {e.getAttribute("name"), e.getAttribute("fetal")});
        }
        return !mappings.isEmpty();
    }

    String getPatientID() {
        return patientID;
    }

    void read(InputStream in) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
        String line;
        while ((line = reader.readLine()) != null)
            parseLine(line);
    }

    void parseLine(String line) {
        int colon = line.indexOf(':');
        if (colon <= 0)
            return;
        String label = line.substring(0, colon).trim();
        String text = line.substring(colon + 1).trim();
        String[] mapping = mappings.get(label);
        if (mapping == null)
            return;
        if (mapping[0].equals("patient")) {
            patientID = text;
            return;
        }
        DoubleValue value = new DoubleValue(text);
        if (value.hasData())
            measurement.setValue(Boolean.parseBoolean(mapping[1]), mapping[0], value.getUnits(), value.getValue());
    }
}
