package com.miroria.api.mdata.philips.hd3;

import com.miroria.api.data.DataMap;
import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.MeasurementParser;
import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parser for Philips HD3 measurement files.
 * The field names, value types and units are read from an XML configuration file.
 * Each line of the measurement file is passed to parseLine; lines whose key is
 * mapped in the configuration are converted to values of the Measurement.
 */
public class Parser implements MeasurementParser {

    private Measurement measurement;

    /** mappings of names to objects of type Section or ValueSpec */
    private DataMap<Object> mappings = new DataMap<>();

    private String patientId;

    /** line of the HD3 file which is currently parsed */
    String currentLine;

    /** name of the current section */
    private String currentSection = null;


    /**
     * Create a new instance.
     * @param measurement the Measurement object
     */
    public Parser(Measurement measurement) {
        this.measurement = measurement;
    }


    /**
     * Load the configuration from XML file.
     * @param fileName name of the XML file
     * @return <i>true</i> on success, <i>false</i> on error
     */
    @Override
    public boolean loadConfigFile(String fileName) {
        Element elt;

        DocumentReader reader = new DocumentReader(_s[0], false);
        Document doc = reader.readDocument(new File(AGlobal.getConfigDir(), fileName));
        if (doc == null)
            return false;

        elt = doc.getDocumentElement();
        elt.normalize();

        parseNode(elt);


        // look for user-defined tags
        Node userFile = UserFile.get(fileName);
        if (userFile != null)
            parseNode(userFile);

        return true;
    }


    /**
     * Parse one XML node in the parser definition tree.
     * @param node XML node to parse
     */
    private void parseNode(Node node) {
        final String SECTION_TAG = _s[9], VALUE_TAG = _s[3], NAME_ATTR = _s[11], INVERTED_ATTR = _s[10],
              KEY_ATTR = _s[2], FIELD_TAG = _s[12];
        Node nd2;

        NodeList list = node.getChildNodes();

        for (int i = 0; i < list.getLength(); i++) {
            nd2 = list.item(i);
            String nodeName = nd2.getNodeName();


            if (nodeName.equals(FIELD_TAG)) {
                parseField(nd2, mappings, false);
            } else if (nodeName.equals(SECTION_TAG)) {
                Section section = new Section(this);
                AttributeMap attrs = new AttributeMap(nd2.getAttributes());
                boolean inverted = attrs.getBoolean(INVERTED_ATTR);
                String name = attrs.getString(NAME_ATTR);
                mappings.put(name, section);

                NodeList objList = nd2.getChildNodes();
                for (int j = 0; j < objList.getLength(); j++) {
                    Node fieldSpec = objList.item(j);
                    String nodeName2 = fieldSpec.getNodeName();
                    if (nodeName2.equals(VALUE_TAG)) {
                        attrs = new AttributeMap(fieldSpec.getAttributes());
                        String mapTo = attrs.getString(KEY_ATTR);
                        mappings.put(mapTo, section);
                    } else if (nodeName2.equals(FIELD_TAG))
                        parseField(fieldSpec, section.fields, inverted);
                }
            }
        }
    }


    /**
     * Parse one node of a XML definition tree.
     * @param node XML fragment
     * @param fields resulting data map
     * @param inverted if <i>true</i>, values are stored with flag 0 instead of 1
     */
    private void parseField(Node node, DataMap<Object> fields, boolean inverted) {
        final String VALUE_TAG = _s[3], TYPE_ATTR = _s[4], UNIT_ATTR = _s[1], KEY_ATTR = _s[2];
        Node nd2;

        AttributeMap attrMap = new AttributeMap(node.getAttributes());
        String fieldtype = attrMap.getString(TYPE_ATTR);
        String units = attrMap.getString(UNIT_ATTR);

        NodeList objList = node.getChildNodes();

        for (int i = 0; i < objList.getLength(); i++) {
            nd2 = objList.item(i);
            String nodeName = nd2.getNodeName();

            if (nodeName.equals(VALUE_TAG)) {
                AttributeMap attrs = new AttributeMap(nd2.getAttributes());
                String name = attrs.getString(KEY_ATTR);
                ValueSpec valueSpec = new ValueSpec (this, fieldtype, units, inverted);
                fields.put(name, valueSpec);
            }
        }
    }


    /**
     * Parses one line of the measurement file.
     * @param line line to parse
     */
    @Override
    public void parseLine(String line) {
        final String CAT_PAT_INFO = _s[7], PAT_ID = _s[6], FETUS_HEADER = _s[5], CAT_LABEL = "", CAT_END = "";
        this.currentLine = line.trim();

        boolean foundCategory = currentLine.startsWith(CAT_PAT_INFO);
        if (!foundCategory && !currentLine.startsWith(PAT_ID)) {
            {
                int pos = currentLine.length();
                if (currentLine.startsWith(CAT_LABEL) && currentLine.endsWith(CAT_END)) {
                    if (currentLine.substring(1).startsWith(FETUS_HEADER)) {
                        char fetNum = currentLine.charAt(7);
                        if (fetNum >= '1' && fetNum <= '9')
                            measurement.setFetus((short) (fetNum - '1'));
                        return;
                    } else {
                        currentSection = currentLine.substring(1, pos - 1);
                        return;
                    }
                }

                String lineKey = currentLine;
                int pos2 = lineKey.indexOf(':');
                if (pos2 < 0)
                    return;

                lineKey = lineKey.substring(0, pos2).trim();
                currentLine = currentLine.substring(pos2 + 1);

                Object obj = mappings.get(lineKey);

                if (obj == null) {
                    pos2 = lineKey.indexOf('(');
                    if (pos2 > 0)
                        lineKey = lineKey.substring(0, pos2);

                    lineKey = lineKey.trim();
                    obj = mappings.get(lineKey);
                }
                obj = obj != null ? obj : currentSection != null ? mappings.get(currentSection) : null;

                if (obj == null)
                    return;

                if (obj instanceof ValueSpec)
                    parseValue((ValueSpec) obj);
                else if (obj instanceof Section) {
                    obj = ((Section) obj).fields.get(lineKey);
                    if (obj != null)
                        parseValue((ValueSpec) obj);
                }
                return;
            }
        }

        int pos = currentLine.indexOf(':');
        if (pos > 0) {
            patientId = currentLine.substring(pos + 1).trim();
        }
    }


    /**
     * Get patient ID of the last parsed HD3 file.
     * @return patient ID
     */
    @Override
    public String getPatientID() {
        return patientId;
    }


    /**
     * Parse a numeric value followed by its unit.
     * @param vs ValueSpec object which describes the value
     */
    private void parseValue(ValueSpec vs) {
        int pos = currentLine.indexOf(',');

        if (pos > 0)
            currentLine = currentLine.substring(0, pos);

        currentLine = currentLine.trim();

        // separate numeric value
        int pos0 = 0;
        while (pos0 < currentLine.length() && (Character.isDigit(currentLine.charAt(pos0)) || currentLine.charAt(pos0) == '.'))
            pos0++;

        String valstr = currentLine.substring(0, pos0);
        String unit = currentLine.substring(pos0);

        try {
            double value = Double.parseDouble(valstr);

            if (value > 0.0)
                measurement.setValue(vs.inverted ? 0 : 1, vs.type, unit, value);
        } catch (Exception ex) {}
    }


    /**
     * Create a new ParserOutputStream object.
     * @return ParserOutputStream instance
     */
    public ParserOutputStream createOutputStream()  {
        return new ParserOutputStream(this);
    }


    /**
     * Get string describing this parser.
     * @return parser description
     */
    @Override
    public String toString() {
        return _s[8];
    }


    /** control flag, zero by default */
    public static int checkLevel;

    private static final String[] _s;

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
            decoded[i] = decode(encoded[i]);
        _s = decoded;
    }


    /**
     * Reverse the XOR encoding of one entry of the string table.
     * @param s encoded string
     * @return decoded, interned string
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 51;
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
