/*
 * Turns semicolon-keyed device lines into measurement values, using mappings read from XML.
 * loadConfigFile reads the config file and then a user file of the same name. readMappings stores
 * each entry by id, either as a single FieldMapping or as a list ordered by position. parseLine
 * splits each line at its first ';'. It handles fetus-selection and patient-ID lines separately
 * and passes each data token of a mapped line to the Measurement through setValue.
 */
package com.miroria.api.mdata.siemens.antares;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.DoubleValue;
import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parser implements MeasurementParser
{
    /**
     * Entry 0 is the patient-ID key, 1 the fetus-line prefix, 2 the DocumentReader argument, 3 the
     * display name, 6 the take-max attribute value, 8 the duplicate-id message and 11 the mapping
     * element name; 4, 5, 7, 9 and 10 are attribute names.
     */
    private static final String[] strings;

    /**
     * Maps a line key to a single FieldMapping when the config index is 0. Otherwise it maps the
     * key to an ArrayList of FieldMapping, whose positions match the token positions on the line.
     */
    private HashMap<String,Object> mappings;
    Measurement measurement;
    String patientId;
    boolean enabled;

    public static boolean debug = false;

    public Parser(Measurement device)
    {
        mappings = new HashMap<String,Object>();
        enabled = false;
        measurement = device;
    }

    @Override
    public boolean loadConfigFile(String filename)
    {
        DocumentReader reader = new DocumentReader(strings[2], false);
        Document xml = reader.readDocument(new File(AGlobal.getConfigDir(),
                                                    filename));
        // If the document cannot be read, the reader returns null and the method returns false
        // without changing the mappings.
        if (debug || xml != null) {
            Element top = xml.getDocumentElement();
            top.normalize();
            readMappings(top, true);
            // The user file is read after the config with root false. Its single mappings replace
            // entries with the same id instead of being rejected, and its indexed entries are
            // inserted into the same lists.
            Node user = UserFile.get(filename);
            if (user != null) {
                readMappings(user, false);
            }
            return true;
        }
        return false;
    }

    void readMappings(Node doc, boolean root)
    {
        boolean debug = Parser.debug;
        NodeList items = doc.getChildNodes();
        for(int i = 0; i < items.getLength() && !debug; i++) {
            Node item = items.item(i);
            if (item.getNodeName().equals(strings[11])) {
                NamedNodeMap attributes = item.getAttributes();
                AttributeMap attrs = new AttributeMap(attributes);
                String id = attrs.getString(strings[10]);
                String name = attrs.getString(strings[9]);
                boolean zeroIndex = attrs.getBoolean(strings[4]);
                boolean max = (attrs.getString(strings[7])
                               .equals(strings[6]));
                // Index 0 means one mapping per key; an index n of 1 or more places the mapping at
                // list position n - 1.
                int index = attrs.getInt(strings[5]);
                if (index == 0) {
                    // In the root config a repeated id keeps the first mapping and prints a
                    // warning.
                    if (!root || (mappings.get(id) == null)) {
                        mappings.put(id, new FieldMapping(this, name,
                                                          zeroIndex, max));
                    } else {
                        System.err.println(strings[8] + id);
                    }
                } else {
                    // An id must not be used in both forms, because this cast fails when a single
                    // mapping is already stored.
                    ArrayList list = (ArrayList) mappings.get(id);
                    if (list == null) {
                        list = new ArrayList();
                        mappings.put(id, list);
                    }
                    // Indexed entries must arrive in order without gaps: add(index - 1) throws
                    // when index - 1 exceeds the list size, so indices 1, 2, 3 work but 1, 3 does
                    // not. List entries never take the maximum.
                    list.add(index - 1, new FieldMapping(this, name,
                                                         zeroIndex, false));
                }
            }
        }
    }

    @Override
    public void parseLine(String line)
    {
        boolean debug = Parser.debug;
        // For the fetus prefix, the char at position 6 selects the fetus: 'A' gives 0 and 'D'
        // gives 3. Letters past 'D' or chars before 'A' are ignored, and such lines are never
        // parsed as data.
        int i = line.startsWith(strings[1]) ? 1 : 0;
        if (!debug) {
            if (i != 0) {
                short idx = (short) (line.charAt(6) - 'A');
                if (idx >= 0) {
                    if (idx < 4) {
                        measurement.setFetus(idx);
                    }
                }
                return;
            }
            // A line without ';', or one starting with it, gives i <= 0 and is dropped.
            i = line.indexOf(';');
        }
        if (i > 0) {
            String key = line.substring(0, i);
            Object rec = key;
            if (!debug) {
                if (key.equals(strings[0])) {
                    patientId = line.substring(i + 1).trim();
                    return;
                }
                rec = mappings.get(key);
            }
            if (debug || rec != null) {
                if (!debug && rec instanceof FieldMapping) {
                    FieldMapping fm = (FieldMapping) rec;
                    if (fm.takeMax) {
                        // Keeps the largest value among tokens that have data, and ties keep the
                        // earlier token: values 3, 7, 7 set the 7 from the second token.
                        DoubleValue maxval = null;
                        StringTokenizer tokens = new StringTokenizer(line.substring
                                                                     (i+1), 
                                                                     "");
                        while (tokens.hasMoreTokens()) {
                            DoubleValue next =
                                new DoubleValue(tokens.nextToken());
                            if (next.hasData()) {
                                if (maxval == null) {
                                    maxval = next;
                                } else if (next.getValue() > maxval.getValue()) {
                                    maxval = next;
                                }
                            }
                            i++;
                        }
                        if (maxval != null) {
                            measurement.setValue(fm.index, fm.name,
                                                 maxval.getUnits(),
                                                 maxval.getValue());
                        }
                    } else {
                        // Without take-max, each token with data goes to setValue in turn under
                        // the same name and index.
                        StringTokenizer tokens = new StringTokenizer(line.substring
                            (i+1), "");
                        while (tokens.hasMoreTokens()) {
                            DoubleValue next =
                                new DoubleValue(tokens.nextToken());
                            if (next.hasData()) {
                                measurement.setValue(fm.index, fm.name,
                                                     next.getUnits(),
                                                     next.getValue());
                            }
                            i++;
                        }
                    }
                } else {
                    ArrayList list = (ArrayList) rec;
                    // pos advances for every token, with or without data, so each token keeps its
                    // column. For three tokens where the second has no data, the third goes to
                    // list entry 2. Tokens beyond the list are dropped.
                    int pos = 0;
                    StringTokenizer tokens = new StringTokenizer(line.substring
                        (i+1), "");
                    while (tokens.hasMoreTokens()) {
                        DoubleValue next = new DoubleValue(tokens.nextToken());
                        if (next.hasData()) {
                            FieldMapping fm = pos < list.size() ? (FieldMapping) list.get(pos) : null;
                            if (fm != null) {
                                measurement.setValue(fm.index, fm.name,
                                                     next.getUnits(),
                                                     next.getValue());
                            }
                            pos++;
                        } else {
                            pos++;
                        }
                    }
                }
            }
        }
    }

    @Override
    public String getPatientID()
    {
        return patientId;
    }

    public ParserOutputStream createOutputStream()
    {
        return new ParserOutputStream(this);
    }

    @Override
    public String toString()
    {
        return strings[3];
    }

    static
    {
        // the string table is stored XOR-encoded with a five-value key
        String encoded[] = { "", "", "", "", "", "", "", "", "", "", "", "" };
        String decoded[] = new String[12];
        for (int i = 0; i < decoded.length; i++) {
            char chars[] = encoded[i].toCharArray();
            int pos = 0;
            while (pos < chars.length)
            {
                char c = chars[pos];
                int key;
                // Position 6 gives 6 % 5 = 1, so that char is XOR-ed with 45.
                switch(pos % 5)
                {
                case 0:
                    key = 38;
                    break;

                case 1:
                    key = 45;
                    break;

                case 2:
                    key = 3;
                    break;

                case 3:
                    key = 112;
                    break;

                default:
                    key = 61;
                    break;
                }
                chars[pos] = (char)(c ^ key);
                pos++;
            }
            decoded[i] = new String(chars).intern();
        }
        strings = decoded;
    }
}
