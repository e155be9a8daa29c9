/*
 * Maps text lines of a measurement report onto Measurement values using rules from an XML config
 * file. loadConfigFile must run first: it fills entries from the config and then from user rules,
 * keyed by two attributes joined together, each key holding one ConfigEntry when the unit
 * attribute is empty or a list of them otherwise. read feeds every line to parseLine, which strips
 * optional prefixes, splits tokens, records a patient ID or looks up a rule and stores the parsed
 * number through setValue. After the last line the measurement's user is notified if any data was
 * captured.
 */
package com.miroria.api.mdata.esaote.technos;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parser {
    HashMap<String, Object> entries;
    String patientID;
    Measurement measurement;

    public Parser(Measurement measurement) {
        this.measurement = measurement;
    }

    /**
     * Returns false when the document cannot be read, otherwise true only if at least one rule was
     * loaded.
     */
    public boolean loadConfigFile(String fileName) throws Exception {
        DocumentReader reader = new DocumentReader(s[0], false);
        File xmlFile = new File(AGlobal.getConfigDir(), fileName);
        Document document = reader.readDocument(xmlFile);
        if (document == null) {
            return false;
        }

        // A new map on each call drops rules from any earlier load.
        entries = new HashMap<String, Object>();

        Element rootTag = document.getDocumentElement();
        rootTag.normalize();
        parseNode(rootTag);

        // import user-rules
        Node userRules = UserFile.get(fileName);
        if (userRules != null) {
            // User rules are parsed after the config, so a single-entry key they repeat replaces
            // the config's entry, while list keys gain extra entries.
            parseNode(userRules);
        }

        return entries.size() > 0;
    }

    /**
     * Only direct children with the rule element name are used; text nodes, comments and other
     * elements are skipped.
     */
    void parseNode(Node rootTag) {
        NodeList elements = rootTag.getChildNodes();
        for (int i = 0; i < elements.getLength(); i++) {
            Node eTag = elements.item(i);
            if (eTag.getNodeName().equals(s[13])) {
                AttributeMap map = new AttributeMap(eTag.getAttributes());
                String tnmBlock = map.getString(s[12]);
                String tnmRow = map.getString(s[15]);
                String id = map.getString(s[10]);
                String unit = map.getString(s[11]);
                String valueOf = map.getString(s[16]);
                String format = map.getString(s[14]);
                String type = map.getString(s[9]);
                // The key joins block and row; a missing attribute contributes the text "null" to
                // it.
                String mapName = tnmBlock + "" + tnmRow;
                if (unit == null || unit.length() == 0) {
                    entries.put(mapName, new ConfigEntry(this, id, unit, valueOf, format, type));
                } else {
                    // several entries share one key and are told apart by this attribute
                    ArrayList list = (ArrayList) entries.get(mapName);
                    // If this key already holds a single ConfigEntry, the cast above throws
                    // ClassCastException.
                    if (list == null) {
                        list = new ArrayList();
                        entries.put(mapName, list);
                    }
                    list.add(new ConfigEntry(this, id, unit, valueOf, format, type));
                }
            }
        }
    }

    public void read(BufferedReader reader) throws Exception {
        // Cleared per report so an ID from a previous read does not carry over.
        patientID = null;
        while (true) {
            String line = reader.readLine();
            if (line == null) break;
            parseLine(line);
        }

        boolean hasData = measurement.hasData();
        if (hasData) measurement.getUser().dataReceived();
    }

    public String getPatientID() {
        return patientID;
    }

    /**
     * Lines that do not match the expected shape, name no known rule or carry no number are
     * silently ignored.
     */
    void parseLine(String line) {
        boolean ok = line.startsWith(s[2]) ? true : false;
        // Two optional prefixes are stripped in this order, four characters then five.
        if (ok) line = line.substring(4);

        ok = line.startsWith(s[6]) ? true : false;
        if (ok) line = line.substring(5);

        ok = line.startsWith(s[1]) ? true : false;
        ok = ok ? true : (line.startsWith(s[4]) ? true : (line.startsWith(s[8]) ? true : false));

        if (!ok) return;
        int size = ok ? 5 : 5;
        String[] values = new String[size];

        // the first token is skipped, the next five are kept
        StringTokenizer tk = new StringTokenizer(line, "");
        int pointer = 0;
        // Stops after six tokens so that any seventh is still pending and makes the check below
        // reject the line.
        while (tk.hasMoreTokens() && (pointer < 6)) {
            String curr = tk.nextToken();
            if (pointer++ > 0) values[pointer - 2] = curr;
        }

        if (tk.hasMoreTokens()) return;

        // A patient-ID record needs both marker tokens; if only the first matches, the line falls
        // through to the normal rule lookup.
        boolean rxPatientID = values[0].equals(s[3]) ? true : false;
        if (rxPatientID) {
            boolean match = values[1].equals(s[7]) ? true : false;
            if (match) {
                patientID = values[2];
                return;
            }
        }

        String id = values[0];
        boolean fetus = id.startsWith(s[5]);
        // The seventh character picks the fetus, A, B or C giving 0, 1 or 2, then the first eight
        // characters are dropped; the token must be at least eight characters long or substring
        // throws.
        if (fetus) {
            char c = values[0].charAt(6);
            if (c == 'A') measurement.setFetus((short) 0);
            if (c == 'B') measurement.setFetus((short) 1);
            if (c == 'C') measurement.setFetus((short) 2);
            values[0] = values[0].substring(8);
        }

        // Built the same way as the block-plus-row key in parseNode.
        id = values[0] + "" + values[1];
        Object obj = entries.get(id);
        if (obj == null) return;
        ConfigEntry cfg = null;
        // For a list key the first entry whose id equals the third kept token is used; with no
        // match the line is ignored.
        if (obj instanceof ArrayList) {
            ArrayList list = (ArrayList) obj;
            for (int i = 0; i < list.size(); i++) {
                ConfigEntry entry = (ConfigEntry) list.get(i);
                if (values[2].equals(entry.id)) {
                    cfg = entry;
                    break;
                }
            }
        } else cfg = (ConfigEntry) obj;
        if (cfg == null) return;

        // A value that fails to parse stays NaN and the line is skipped; the literal NaN is
        // skipped the same way.
        double d = Double.NaN;
        try {
            d = Double.parseDouble(values[3]);
        } catch (Exception e) {
        }
        if (Double.isNaN(d)) return;
        // The format passed on comes from the line itself, not from the rule.
        String format = values[4];
        if (format == null) format = "";
        int flag = cfg.invert ? 0 : 1;
        measurement.setValue(flag, cfg.key, format, d);
    }

    /**
     * Seventeen constants indexed by loadConfigFile, parseNode and parseLine.
     */
    private static final String[] s = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /** Restores a string stored XOR-masked with a five-step key. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
