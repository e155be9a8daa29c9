/*
 * Turns a DICOM object into data for a Measurement, driven by mapping rules loaded from XML.
 * readConfiguration must run first: it reads the matching section of a configuration file from the
 * config directory and then the user's own copy, and collects MappingEntry objects by composite
 * key plus a set of names. parse then clears the measurement and can dump the object and open a
 * log file. It passes the object and this parser to DicomNode for scanning and notifies the
 * measurement's user when data arrived. The package-visible fields stay open to other classes in
 * the package.
 */
package com.miroria.api.mdata.dicom;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class decodes DICOM files and fills a Measurement instance with
 * the received data.
 */

public class Parser {
    /**
     * Composite key (prefix, group, then key attribute) to every mapping entry read for it, so one
     * key can hold several entries.
     */
    HashMap<String, ArrayList<MappingEntry>> entries = new HashMap<>();
    /**
     * Non-empty names taken from the second kind of child node; the set drops duplicates.
     */
    HashSet<String> names = new HashSet<>();
    Measurement measurement;
    /**
     * Opened in parse only when logging is on and closed after the scan; otherwise it stays null.
     */
    PrintStream logStream;
    private boolean logging;
    boolean verbose;
    String pendingName;
    Measurement.Side side;
    /**
     * The static block has already filled strings when instances are created, so this reads a
     * decoded constant; findMaxValue compares against it.
     */
    private String targetType = Parser.strings[0];
    public static int guard;
    private static final String[] strings;

    static {
        // Every constant is decoded once at class load and kept in strings for the lookups below.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int k = 0; k < encoded.length; k++) {
            strings[k] = decode(encoded[k]);
        }
    }

    // Reverses the XOR masking applied to the stored string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int mask;
            // The mask repeats every five characters; index 7 gives 7 % 5 = 2, so mask 12, the
            // same as index 2.
            switch (k % 5) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 32;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 111;
                    break;
            }
            // XOR with the same mask is its own inverse, so applying it again gives back the
            // stored character.
            chars[k] = (char) (chars[k] ^ mask);
        }
        // Interning lets equal constants share one instance, though the code still compares with
        // equals.
        return new String(chars).intern();
    }

    public Parser(Measurement measurement) {
        this.measurement = measurement;
    }

    /**
     * Returns true when any entry has been collected, including entries left from earlier calls,
     * since entries is never cleared here.
     */
    public boolean readConfiguration(String fileName, String key) {
        Document document = new DocumentReader(strings[25], false).readDocument(new File(AGlobal.getConfigDir(), fileName));
        if (document == null) {
            return false;
        }
        Element documentElement = document.getDocumentElement();
        documentElement.normalize();
        NodeList nodeList = documentElement.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Only top-level children of the matching element kind whose key attribute equals the
            // key, ignoring case, are read.
            if (node.getNodeName().equals(strings[23])) {
                AttributeMap attributeMap = new AttributeMap(node.getAttributes());
                if (attributeMap.getString(strings[24]).equalsIgnoreCase(key)) {
                    this.readEntries(node, false);
                }
            }
        }
        // The user file is read after the base file, so its entries can replace base entries for
        // the same key.
        Node userNode = UserFile.get(fileName);
        if (userNode != null) {
            NodeList userNodes = userNode.getChildNodes();
            for (int n = 0; n < userNodes.getLength(); n++) {
                Node node = userNodes.item(n);
                if (node.getNodeName().equals(strings[23])) {
                    AttributeMap attributeMap = new AttributeMap(node.getAttributes());
                    if (attributeMap.getString(strings[24]).equalsIgnoreCase(key)) {
                        this.readEntries(node, true);
                    }
                }
            }
        }
        return this.entries.size() > 0;
    }

    private void readEntries(Node parent, boolean fromUser) {
        NodeList nodeList = parent.getChildNodes();
        int n = 0;
        while (n < nodeList.getLength()) {
            Node node = nodeList.item(n);
            if (node.getNodeName().equals(strings[20])) {
                AttributeMap attributeMap = new AttributeMap(node.getAttributes());
                String prefix = attributeMap.getString(strings[12]);
                String entryKey = attributeMap.getString(strings[18]);
                String group = attributeMap.getString(strings[22]);
                if (group != null) {
                    // An empty group adds nothing, and an empty prefix is skipped; group "A", key
                    // "B" and prefix "p" give "pAB".
                    entryKey = group + "" + entryKey;
                }
                if (prefix != null) {
                    if (prefix.length() > 0) {
                        entryKey = prefix + "" + entryKey;
                    }
                }
                String entryName = attributeMap.getString(strings[15]);
                // A missing attribute leaves the entry enabled; only a present attribute is parsed
                // as a boolean.
                boolean enabled = true;
                if (attributeMap.getString(strings[9]) != null) {
                    enabled = attributeMap.getBoolean(strings[9]);
                }
                String type = attributeMap.getString(strings[14]);
                // Each check below overwrites mode in turn (3, 2, 4, 5), so a missing or
                // unrecognised type keeps 1.
                int mode = 1;
                if (type != null) {
                    if (type.equals(strings[21])) {
                        mode = 3;
                    }
                }
                if (type != null) {
                    if (type.equals(strings[10])) {
                        mode = 2;
                    }
                }
                if (type != null) {
                    if (type.equals(strings[13])) {
                        mode = 4;
                    }
                }
                if (type != null) {
                    if (type.equals(strings[17])) {
                        mode = 5;
                    }
                }
                String reference = attributeMap.getString(strings[19]);
                // The detail attribute is read only when a reference is present; otherwise it
                // stays null.
                String detail = null;
                if (reference != null) {
                    detail = attributeMap.getString(strings[11]);
                }
                ArrayList<MappingEntry> arrayList = this.entries.get(entryKey);
                // The first entry for a key makes a new list. Later entries from the base file are
                // appended. An entry from the user file first removes the non-optional ones.
                if (arrayList == null) {
                    arrayList = new ArrayList<>();
                    this.entries.put(entryKey, arrayList);
                } else if (fromUser) {
                    // user definitions replace all non-optional entries for the same key
                    Iterator<MappingEntry> iterator = arrayList.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().optional) {
                            iterator.remove();
                        }
                    }
                }
                // Each entry gets a reference to this parser and a flag saying whether it came
                // from the user file.
                arrayList.add(new MappingEntry(this, entryName, enabled, mode, reference, detail, fromUser));
            }
            // This check does not exclude the one above; a node is tested against both names.
            if (node.getNodeName().equals(strings[16])) {
                String name = new AttributeMap(node.getAttributes()).getString(strings[18]);
                if (name != null) {
                    if (name.length() > 0) {
                        this.names.add(name);
                    }
                }
            }
            ++n;
        }
    }

    public void parse(DicomObject dicomObject) {
        // Clearing first means a null object, or one that fails, leaves an empty measurement.
        this.measurement.clear();
        if (dicomObject == null) {
            return;
        }
        try {
            if (this.logging) {
                // Writes the whole object to a new temporary file in a subdirectory of the user
                // directory and opens a fixed-name log file beside it, which each logged parse
                // overwrites.
                File file = File.createTempFile(strings[2], strings[4], new File(AGlobal.getUserDir(), strings[3]));
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                dicomObject.write(fileOutputStream, true);
                fileOutputStream.flush();
                fileOutputStream.close();
                this.logStream = new PrintStream(new FileOutputStream(new File(new File(AGlobal.getUserDir(), strings[3]), strings[5])));
            }
            // When the value read with key 148 is null, scanning is skipped; a non-String value
            // fails the cast and is caught below.
            String value = (String) dicomObject.get(148);
            if (value == null) {
                return;
            }
            new DicomNode(this, dicomObject).scan();
        } catch (Exception e) {
            // Failures are reported and not rethrown, so the log stream is still closed
            // afterwards.
            ErrorReport.process(e);
        }
        if (this.logStream != null) {
            this.logStream.flush();
            this.logStream.close();
        }
        // The user is notified only when the scan put data into the measurement and a user is
        // attached.
        if (!this.measurement.hasData()) {
            return;
        }
        MeasurementUser user = this.measurement.getUser();
        if (user == null) {
            return;
        }
        this.measurement.getUser().dataReceived();
    }

    public boolean isLogging() {
        return this.logging;
    }

    public void setLogging(boolean bl) {
        this.logging = bl;
    }

    public void setVerbose(boolean bl) {
        this.verbose = bl;
    }

    /**
     * Maps a fetus label to a zero-based index; null or empty text leaves the measurement
     * unchanged.
     */
    void parseFetus(String string) {
        if (string == null) {
            return;
        }
        if (string.length() == 0) {
            return;
        }
        if (string.startsWith(strings[1])) {
            // The first five characters are dropped and the rest is trimmed before it is
            // classified.
            string = string.substring(5).trim();
        }
        if (Character.isDigit(string.charAt(0))) {
            try {
                // Numbers are one-based, so "2" becomes 1; text that is not a number is ignored
                // and the fetus is left unset.
                this.measurement.setFetus((short) (Integer.parseInt(string) - 1));
            } catch (Exception e) {
                // not a valid number, ignore
            }
            return;
        }
        if (!Character.isUpperCase(string.charAt(0))) {
            return;
        }
        // An upper-case letter counts from 'A', so 'B' (66) gives 66 - 65 = 1; lower-case or other
        // leading characters return without change.
        int n = string.charAt(0);
        this.measurement.setFetus((short) (n - 65));
    }

    /**
     * Goes through the sequence items under key 1451 in order. It returns the side taken from the
     * first item whose text and code both match, lowercased before lookup. Null comes back when
     * none match.
     */
    Measurement.Side findSide(DicomObject dicomObject) throws DicomException {
        int size = dicomObject.getSize(1451);
        for (int i = 0; i < size; i++) {
            DicomObject item = (DicomObject) dicomObject.get(1451, i);
            String string = null;
            if (item.getSize(1425) > 0) {
                string = item.getS(1425);
            }
            if (string == null) {
                continue;
            }
            if (!string.startsWith(strings[7])) {
                continue;
            }
            String code = ((DicomObject) item.get(1322, 0)).getS(93);
            if (code == null) {
                continue;
            }
            if (!code.equals(strings[8])) {
                continue;
            }
            String value = ((DicomObject) item.get(1328, 0)).getS(93);
            if (value == null) {
                // A matched item with no value ends the search instead of moving to the next item.
                break;
            }
            return Measurement.Side.getInstance(value.toLowerCase());
        }
        return null;
    }

    /**
     * Scans the same sequence for items whose text starts with another constant and whose coded
     * type equals targetType, and reads a numeric value from each.
     */
    private int findMaxValue(DicomObject dicomObject) throws DicomException {
        int size = dicomObject.getSize(1451);
        // Starting at 0 means no match, or only negative values, returns 0.
        int max = 0;
        int i = 0;
        while (i < size) {
            DicomObject item = (DicomObject) dicomObject.get(1451, i);
            String string = null;
            if (item.getSize(1425) > 0) {
                string = item.getS(1425);
            }
            if (string == null) {
                i++;
                continue;
            }
            if (!string.startsWith(strings[6])) {
                i++;
                continue;
            }
            String type = ((DicomObject) item.get(1322, 0)).getS(91);
            if (type == null) {
                i++;
                continue;
            }
            if (!type.equals(this.targetType)) {
                i++;
                continue;
            }
            DicomObject matched = (DicomObject) dicomObject.get(1451, i++);
            // The text is parsed as a float and rounded half up, so "2.5" gives 3 and "2.4" gives
            // 2; text that is not numeric throws NumberFormatException out of the method.
            Integer value = Math.round(Float.parseFloat(((DicomObject) matched.get(1440, 0)).getS(1329)));
            if (value.intValue() > max) {
                max = value;
            }
            i++;
        }
        return max;
    }

}
