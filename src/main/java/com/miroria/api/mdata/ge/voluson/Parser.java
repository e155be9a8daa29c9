/*
 * Loads parameter definitions from an XML configuration into a list of ParameterEntry objects,
 * then uses them to pull numbers out of a line-based text report into the Measurement.
 * readConfiguration reads the base document and then an optional user node for the same file name,
 * in that order, so user entries can replace base ones. parse reads the report line by line and
 * splits each line into a prefix and a rest. Every entry whose value starts that prefix extracts a
 * number, chosen by label or kind, and sends it to Measurement.setValue. parse does nothing until
 * readConfiguration has set userConfigLoaded, which happens only when VolusonMeasurement.bypass is
 * off.
 */
package com.miroria.api.mdata.ge.voluson;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Parser {
    private Measurement measurement;
    /**
     * Used only by parse, where the count line is compared against it.
     */
    private int maxIndex = 13;
    /**
     * Kept in definition order, base entries first. parse walks them in this order, so it is also
     * the order of the setValue calls for one line.
     */
    private ArrayList<ParameterEntry> entries;

    public Parser(Measurement measurement) {
        this.measurement = measurement;
        entries = new ArrayList<ParameterEntry>();
    }

    /**
     * Returns false only when bypass is off and no document could be read; every other path
     * returns true.
     */
    public boolean readConfiguration(String filename) {
        boolean def = VolusonMeasurement.bypass;
        // Cleared before the base document is read, so parseElement appends base entries without
        // looking for ones to replace.
        documentLoaded = false;
        DocumentReader reader = new DocumentReader(VolusonMeasurement.basePath, false);
        // Logging is on when the machine property, lowercased, equals strings[15]; strings[17] is
        // the default passed to the lookup.
        logging = AProperties.getMachineProperty(strings[16], strings[17]).
                toLowerCase().equals(strings[15]);
        File file = new File(AGlobal.getConfigDir(), filename);

        // The fallback location under the system property named by strings[14] is tried only when
        // bypass is off and the config-dir file does not exist.
        if (!def && !file.exists()) {
            file = new File(System.getProperty(strings[14]), strings[13] + filename);
        }

        Document document = reader.readDocument(file);
        if (!def) {
            if (document == null) {
                return false;
            }
        }

        Element root = document.getDocumentElement();
        // Normalizing merges adjacent text nodes before the child walk.
        root.normalize();
        parseChildren(root);
        // Set only after the base pass, so entries from the user node go through the replacement
        // check in parseElement.
        documentLoaded = true;

        Node userNode = UserFile.get(filename);

        if (!def) {
            if (userNode != null) {
                parseChildren(userNode);
            }
            // Set even when there is no user node, because parse requires this flag.
            userConfigLoaded = true;
        }

        if (def) {
            // Flips the flag on each bypass call, so two calls leave it as it was.
            AResource.verbose = !AResource.verbose;
        }
        return true;
    }

    /**
     * Dispatches on node name, ignoring case. A strings[18] node only supplies configVersion.
     * strings[19] and strings[22] nodes hold plain entries, strings[21] nodes hold calculated
     * ones, and any other node is skipped. In every section only strings[23] children become
     * entries.
     */
    void parseChildren(Node parent) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);
            if (node.getNodeName().equalsIgnoreCase(strings[18])) {
                AttributeMap attributeMap = new AttributeMap(node.getAttributes());
                String versionStr = attributeMap.getString(strings[20]);
                if (versionStr != null) {
                    try {
                        // A version that is not an integer is ignored, and configVersion keeps its
                        // earlier value (1004 by default).
                        configVersion = Integer.valueOf(versionStr);
                    }
                    catch (Exception e) {
                    }
                }
                continue;
            }
            if (node.getNodeName().equalsIgnoreCase(strings[19])) {
                NodeList children = node.getChildNodes();
                for (int j = 0; j < children.getLength(); ++j) {
                    Node child = children.item(j);
                    if (child.getNodeName().equalsIgnoreCase(strings[23])) {
                        parseElement(child, false);
                    }
                }
                continue;
            }
            if (node.getNodeName().equalsIgnoreCase(strings[22])) {
                NodeList children = node.getChildNodes();
                for (int j = 0; j < children.getLength(); ++j) {
                    Node child = children.item(j);
                    if (child.getNodeName().equalsIgnoreCase(strings[23])) {
                        parseElement(child, false);
                    }
                }
                continue;
            }
            if (!node.getNodeName().equalsIgnoreCase(strings[21])) {
                continue;
            }
            NodeList children = node.getChildNodes();
            for (int j = 0; j < children.getLength(); ++j) {
                Node child = children.item(j);
                if (child.getNodeName().equalsIgnoreCase(strings[23])) {
                    parseElement(child, true);
                }
            }
        }
    }

    /**
     * Outside the calculated section, an entry still counts as calculated when its name starts
     * with strings[4].
     */
    private void parseElement(Node element, boolean calculated) {
        AttributeMap attributes = new AttributeMap(element.getAttributes());
        String name = attributes.getString(strings[0]);
        String number = attributes.getString(strings[2]);
        if (!calculated) {
            calculated = name.startsWith(strings[4]);
        }
        ParameterEntry entry = new ParameterEntry(
                this,
                name,
                attributes.getString(strings[3]),
                attributes.getString(strings[1]),
                number,
                calculated);
        if (documentLoaded) {
            // an entry read after the base configuration replaces the first entry with the same name and prefix
            Iterator<ParameterEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                ParameterEntry existing = iterator.next();
                if (!existing.key.equalsIgnoreCase(entry.key)) {
                    continue;
                }
                if (!existing.value.equalsIgnoreCase(entry.value)) {
                    continue;
                }
                // The scan stops at the first entry with the same key and value. That entry is
                // removed only when its label is null or equal to the new label, so with differing
                // labels both entries stay and the new one is appended after all others.
                if (existing.label == null || existing.label.equalsIgnoreCase(entry.label)) {
                    iterator.remove();
                }
                break;
            }
        }
        entries.add(entry);
    }

    /**
     * Overrides the setting from the configuration until readConfiguration runs again.
     */
    public void setLogging(boolean va) {
        logging = va;
    }

    public void clear() {
        measurement.clear();
    }

    /**
     * The measurement is cleared only after the loaded check, so a false return leaves earlier
     * values in place.
     */
    public boolean parse(InputStream in) throws Exception {
        if (!userConfigLoaded) {
            return false;
        }
        clear();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        reader.readLine(); // skip first line
        String line;
        PrintStream out = null;
        if (logging) {
            try {
                // If the temp file can't be created, the error is reported and parsing goes on
                // without a copy.
                File file = File.createTempFile(strings[7], strings[10], new File(AGlobal.getUserDir(), strings[11]));
                out = new PrintStream(new FileOutputStream(file));
            }
            catch (IOException e) {
                ErrorReport.process(e);
            }
        }
        while ((line = reader.readLine()) != null) {
            if (out != null) {
                out.println(line);
            }
            String val = "";
            String name = "";

            // The line is split at its first space. "ABC 12.5" gives val "ABC" and name "12.5".
            // Lines with no space, or with a space first, are skipped.
            int index = line.indexOf(' ');
            if (index <= 0) {
                continue;
            }
            val = line.substring(0, index);
            name = line.substring(index + 1);
            // The two checks run in sequence on the same val, so both can cut it: first the
            // leading five characters, then six more.
            if (val.startsWith(strings[8])) {
                val = val.substring(5);
            }
            if (val.startsWith(strings[9])) {
                val = val.substring(6);
            }
            // This test uses the whole line, not val. The number starts at character 17. Values 1
            // to 8 become fetus indexes 0 to 7, so 3 gives setFetus(2); other numbers are ignored.
            // A non-numeric tail throws NumberFormatException out of parse.
            if (line.startsWith(strings[6])) {
                int number = Integer.parseInt(line.substring(17));
                if (number > 0) {
                    if (number < 9) {
                        measurement.setFetus((short) (number - 1));
                    }
                }
                continue;
            }
            // For the count line, the rest of the line must be an integer, or parse throws.
            if (val.equals(strings[5])) {
                val = name;
                if (Integer.parseInt(val) > maxIndex) {
                    // the count is read but not acted on
                }
                continue;
            }
            // Every matching entry runs, so one report line can set several keys. An unlabeled
            // entry of kind 1, 2 or 3 uses first, max or average parsing. Labeled entries look up
            // their label. An unlabeled entry of another kind reaches findValueByName with a null
            // name, which matches nothing.
            for (ParameterEntry entry : entries) {
                if (!val.startsWith(entry.value)) {
                    continue;
                }
                if (entry.label == null) {
                    if (entry.kind == 1) {
                        DoubleValue dValue = parseFirstValue(name);
                        if (dValue != null) {
                            measurement.setValue(entry.enabled, entry.key, dValue.getUnits(), dValue.getDouble());
                        }
                        continue;
                    }
                }
                if (entry.label == null) {
                    if (entry.kind == 2) {
                        DoubleValue dValue = parseMaxValue(name);
                        if (dValue != null) {
                            measurement.setValue(entry.enabled, entry.key, dValue.getUnits(), dValue.getDouble());
                        }
                        continue;
                    }
                }
                if (entry.label == null) {
                    if (entry.kind == 3) {
                        DoubleValue dValue = parseAverageValue(name);
                        if (dValue != null) {
                            measurement.setValue(entry.enabled, entry.key, dValue.getUnits(), dValue.getDouble());
                        }
                        continue;
                    }
                }
                DoubleValue dValue = findValueByName(entry.label, name);
                if (dValue != null) {
                    measurement.setValue(entry.enabled, entry.key, dValue.getUnits(), dValue.getDouble());
                }
            }
        }
        // The copy is flushed and closed only if it was opened; a failure while closing is
        // ignored.
        if (out == null) {
            return true;
        }
        try {
            out.flush();
            out.close();
        }
        catch (Exception e) {
        }
        return true;
    }

    /**
     * Each numeric-indexed token that parses overwrites scanned_val, so the last one wins. The
     * strings[12] token is returned only when no numeric-indexed token parsed.
     */
    private DoubleValue parseFirstValue(String value) {
        DoubleValue scanned_val = null;
        DoubleValue scanned_sys = null;
        StringTokenizer tok = new StringTokenizer(value, "");
        DoubleValue arr;
        String line;
        int index;
        String s_index;
        while (tok.hasMoreTokens()) {
            line = tok.nextToken();
            s_index = "";
            index = line.indexOf("");
            if (index >= 0) {
                s_index = line.substring(0, index);
            }
            // only tokens with a numeric index count as values
            try {
                Integer.parseInt(s_index);
                arr = DoubleValue.parse(line.substring(index + 1));
                if (arr != null) {
                    scanned_val = arr;
                }
            }
            catch (Exception e) {
            }
            // A token with index strings[12] fails the integer check above and is kept separately
            // as the fallback.
            if (s_index.equals(strings[12])) {
                try {
                    arr = DoubleValue.parse(line.substring(index + 1));
                    if (arr != null) {
                        scanned_sys = arr;
                    }
                }
                catch (Exception e) {
                }
            }
        }
        if (scanned_val != null) {
            return scanned_val;
        }
        return scanned_sys;
    }

    /**
     * Compares with getDouble, and ties keep the earlier token. Values 3, 7 and 5 return the 7.
     * The result is null when no numeric-indexed token parses.
     */
    private DoubleValue parseMaxValue(String value) {
        DoubleValue max = null;
        StringTokenizer tok = new StringTokenizer(value, "");
        DoubleValue scanned;
        int index;
        String s_index;
        while (tok.hasMoreTokens()) {
            String line = tok.nextToken();
            s_index = "";
            index = line.indexOf("");
            if (index >= 0) {
                s_index = line.substring(0, index);
            }
            try {
                Integer.parseInt(s_index);
                scanned = DoubleValue.parse(line.substring(index + 1));
                if (scanned == null) {
                    continue;
                }
                if (max == null) {
                    max = scanned;
                    continue;
                }
                if (scanned.getDouble() > max.getDouble()) {
                    max = scanned;
                }
            }
            catch (Exception e) {
            }
        }
        return max;
    }


    /**
     * The first parsed DoubleValue is changed in place and returned. Values 2, 4 and 6 sum to 12,
     * and dividing by 3 gives 4. A single value is returned unchanged, and none gives null.
     */
    private DoubleValue parseAverageValue(String value) {
        DoubleValue avg = null;
        int count = 0;
        StringTokenizer tok = new StringTokenizer(value, "");
        String line;
        String s_index;
        int index;
        while (tok.hasMoreTokens()) {
            line = tok.nextToken();
            s_index = "";
            index = line.indexOf("");
            if (index >= 0) {
                s_index = line.substring(0, index);
            }
            try {
                Integer.parseInt(s_index);
                DoubleValue scanned = DoubleValue.parse(line.substring(index + 1));
                if (scanned == null) {
                    continue;
                }
                // the first value collects the sum of all further values
                if (avg == null) {
                    avg = scanned;
                } else {
                    avg.add(scanned);
                }
                count++;
            }
            catch (Exception e) {
            }
        }
        if (count > 1) {
            avg.divide(count);
        }
        return avg;
    }


    /**
     * Returns the parse of the first token whose part before the delimiter equals name, ignoring
     * case. It may be null when that part doesn't parse, and later tokens with the same name are
     * never examined.
     */
    private DoubleValue findValueByName(String name, String value) {
        StringTokenizer tok = new StringTokenizer(value, "");
        while (tok.hasMoreTokens()) {
            String line = tok.nextToken();
            int index = line.indexOf("");
            if (index > -1) {
                String key = line.substring(0, index);
                if (key.equalsIgnoreCase(name)) {
                    return DoubleValue.parse(line.substring(index + 1));
                }
            }
        }
        return null;
    }

    /**
     * Gate for parse, set by readConfiguration.
     */
    boolean userConfigLoaded = false;
    /**
     * While true, parseElement replaces matching entries instead of only appending.
     */
    boolean documentLoaded = false;
    int configVersion = 1004;
    boolean logging = false;
    /**
     * Every string lookup in the class indexes this array, 0 to 23.
     */
    private final static String[] strings;

    // the strings are stored XOR-encoded and decoded once when the class is loaded
    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", ""
        };
        String[] s = new String[encoded.length];
        // Each character is XORed with a key that repeats every five positions: 124, 24, 112, 44,
        // 24. A character at position 7 uses 7 % 5 = 2, so its key is 112.
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int i1 = 0; i1 < cs.length; i1++) {
                int key;
                switch (i1 % 5) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 112;
                        break;
                    case 3:
                        key = 44;
                        break;
                    default:
                        key = 24;
                        break;
                }
                cs[i1] = (char) (cs[i1] ^ key);
            }
            // Interning makes equal decoded strings share one instance.
            s[n] = new String(cs).intern();
        }
        strings = s;
    }
}
