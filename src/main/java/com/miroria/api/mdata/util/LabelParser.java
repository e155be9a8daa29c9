package com.miroria.api.mdata.util;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.utils.AGlobal;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The base of the parsers of a machine's text reports of labelled values. The configuration file maps the labels to
 * program variables: elements with the label (under the attribute the parser names), name and fetal (true or false).
 * The label mapped to the name "patient" holds the patient identifier; the others hold a number and its unit.
 */
public abstract class LabelParser {

    protected final Measurement measurement;
    private final String labelAttribute;
    private final HashMap<String, String[]> mappings = new HashMap<String, String[]>();
    private String patientID;

    protected LabelParser(Measurement measurement, String labelAttribute) {
        this.measurement = measurement;
        this.labelAttribute = labelAttribute;
    }

    /** Loads the mapping from the configuration folder; false if the file is missing or maps nothing. */
    public boolean loadConfigFile(String fileName) throws Exception {
        File file = new File(AGlobal.getConfigDir(), fileName);
        if (!file.isFile())
            return false;
        mappings.clear();
        NodeList entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                .getDocumentElement().getElementsByTagName("*");
        for (int i = 0; i < entries.getLength(); i++) {
            Element e = (Element) entries.item(i);
            if (e.hasAttribute(labelAttribute) && e.hasAttribute("name"))
                mappings.put(e.getAttribute(labelAttribute).trim(), new String[] {e.getAttribute("name"), e.getAttribute("fetal")});
        }
        return !mappings.isEmpty();
    }

    public String getPatientID() {
        return patientID;
    }

    protected void setPatientID(String patientID) {
        this.patientID = patientID;
    }

    /**
     * Stores the text of a label: as the patient identifier, or as a value of the measurement when it holds a number.
     * Labels the file doesn't map are left out.
     */
    protected void setValue(String label, String text) {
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
