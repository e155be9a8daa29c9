/*
 * Builds two lookup tables from an XML config file, each mapping a channel code to a
 * ChannelMapping, then turns text lines into values on the ToshibaMeasurement. loadConfigFile
 * reads the file from the config directory, and then any user node stored under the same name, so
 * it must run before parseLine; with empty tables, parseLine sets nothing. parseLine tries the
 * primary table first and the fallback table second, and tells setValue which one matched. The
 * names of the XML elements and attributes come from lookupStrings, which the static initializer
 * fills in when the class loads.
 */
package com.miroria.api.mdata.toshiba;

import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ToshibaMeasurementParser implements MeasurementParser {

    /**
     * Primary table, filled from the section named lookupStrings[6]; a match here is passed to
     * setValue with source 1.
     */
    private HashMap<String, ChannelMapping> mappings;
    /**
     * Secondary table, filled from the section named lookupStrings[5]; parseLine consults it only
     * when the primary table has no entry for the code, and passes source 0.
     */
    private HashMap<String, ChannelMapping> fallbackMappings;
    String patientId;
    ToshibaMeasurement measurement;

    public ToshibaMeasurementParser(ToshibaMeasurement toshibameasurement) {
        mappings = new HashMap<>();
        fallbackMappings = new HashMap<>();
        measurement = toshibameasurement;
    }

    @Override
    public boolean loadConfigFile(String filename) {
        File file;
        DocumentReader docreader;
        Document doc;
        Element elem;
        Node node;
        docreader = new DocumentReader(lookupStrings[0], false);
        file = new File(AGlobal.getConfigDir(), filename);
        doc = docreader.readDocument(file);
        // When mode is 0, a null document makes the method return false without touching either
        // table.
        if (ToshibaMeasurement.mode != 0 || doc != null) {
            elem = doc.getDocumentElement();
            elem.normalize();
            loadMappings(elem);
            // The user node is loaded after the base file, so HashMap.put lets any user entry with
            // the same code replace the base entry.
            node = UserFile.get(filename);
            if (node != null) {
                loadMappings(node);
            }
            return true;
        }
        return false;
    }

    /**
     * Scans the direct children of node and picks out sections by name. Inside each section, only
     * children named lookupStrings[2] count, and their attributes lookupStrings[3], [1] and [4]
     * give the code, the label and the unit. Any other node is skipped. A repeated code keeps the
     * last entry read.
     */
    void loadMappings(Node node) {
        int mode = ToshibaMeasurement.mode;
        NodeList children;
        int i;
        children = node.getChildNodes();
        i = 0;
        do {
            if (i >= children.getLength()) {
                return;
            }
            Node child;
            String name;
            boolean matches;
            child = children.item(i);
            name = child.getNodeName();
            matches = name.equals(lookupStrings[5]);
            if (mode == 0 && matches) {
                NodeList entries = child.getChildNodes();
                int j = 0;
                while (j < entries.getLength()) {
                    Node entry = entries.item(j);
                    if (entry.getNodeName().equals(lookupStrings[2])) {
                        AttributeMap attributes = new AttributeMap(entry.getAttributes());
                        String code = attributes.getString(lookupStrings[3]);
                        String label = attributes.getString(lookupStrings[1]);
                        String unit = attributes.getString(lookupStrings[4]);
                        fallbackMappings.put(code, new ChannelMapping(label, unit));
                    }
                    j++;
                }
            } else {
                // With mode 0, a child that is not a fallback section is checked against the
                // primary section name instead.
                if (mode == 0) {
                    matches = name.equals(lookupStrings[6]);
                }
                if (matches) {
                    NodeList entries = child.getChildNodes();
                    int k = 0;
                    do {
                        // The inner loop ends here once every entry of the section has been
                        // visited, and the scan moves on to the next child.
                        if (k >= entries.getLength()) {
                            break;
                        }
                        Node entry = entries.item(k);
                        if (mode == 0) {
                            if (entry.getNodeName().equals(lookupStrings[2])) {
                                AttributeMap attributes = new AttributeMap(entry.getAttributes());
                                String code = attributes.getString(lookupStrings[3]);
                                String label = attributes.getString(lookupStrings[1]);
                                String unit = attributes.getString(lookupStrings[4]);
                                mappings.put(code, new ChannelMapping(label, unit));
                            }
                            k++;
                        }
                    } while (mode == 0);
                }
            }
            i++;
        } while (mode == 0);
    }

    /**
     * Each line needs at least 10 characters, or substring throws. For example, if characters 4 to
     * 9 are " HR   " and the text from index 16 on is "  72.5", the code is "HR" and the value is
     * 72.5.
     */
    @Override
    public void parseLine(String line) {
        int source;
        ChannelMapping mapping;
        double value;
        source = 1;
        String code = line
                .substring(4, 10)
                .trim();
        mapping = mappings.get(code);
        if (ToshibaMeasurement.mode == 0) {
            if (mapping == null) {
                mapping = fallbackMappings.get(code);
                if (mapping == null) {
                    return;
                }
                source = 0;
            }
        }
        if (mapping != null) {
            value = Double.NaN;
            try {
                // Text from index 16 on that is empty or missing, as on a line of 10 to 16
                // characters, also ends in the catch below.
                value = Double.parseDouble(line.substring(16));
            } catch (Exception exception) {
                // an unparsable value stays NaN and is skipped
            }
            if (!Double.isNaN(value)) {
                measurement.setValue(source, mapping.label, mapping.unit, value);
            }
        }
    }

    @Override
    public String getPatientID() {
        return patientId;
    }

    /**
     * Seven entries: [0] is passed to the DocumentReader, [1], [3] and [4] are attribute names,
     * [2] is the entry element name, and [5] and [6] are the two section names.
     */
    private static final String lookupStrings[];

    // decodes the XOR-encoded lookup strings
    static {
        String as[] = new String[7];
        String s = "";
        int i = -1;

        // Each pass decodes the current s and stores it in the next slot. i starts at -1, so the
        // default case fills slot 0, and cases 0 to 5 then fill slots 1 to 6. The last case leaves
        // the loop.
        decoding:
        while (true) {
            char ac[] = s.toCharArray();
            int pos = 0;
            while (pos < ac.length) {
                int key;
                // The key repeats every five characters; for example, position 7 gives 7 % 5 = 2,
                // so that character is XORed with 11.
                switch (pos % 5) {
                    case 0:
                        key = 83;
                        break;

                    case 1:
                        key = 82;
                        break;

                    case 2:
                        key = 11;
                        break;

                    case 3:
                        key = 6;
                        break;

                    default:
                        key = 28;
                        break;
                }
                ac[pos] = (char) (key ^ ac[pos]);
                pos++;
            }
            String decoded = new String(ac).intern();
            switch (i) {
                case 0:
                    as[1] = decoded;
                    s = "";
                    i = 1;
                    continue;

                case 1:
                    as[2] = decoded;
                    s = "";
                    i = 2;
                    continue;

                case 2:
                    as[3] = decoded;
                    s = "";
                    i = 3;
                    continue;

                case 3:
                    as[4] = decoded;
                    s = "";
                    i = 4;
                    continue;

                case 4:
                    as[5] = decoded;
                    s = "";
                    i = 5;
                    continue;

                case 5:
                    as[6] = decoded;
                    break decoding;

                default:
                    as[0] = decoded;
                    s = "";
                    i = 0;
                    continue;
            }
        }
        // Assigned once, after all seven slots are filled.
        lookupStrings = as;
    }
}
