/*
 * Reads a configuration document that maps lookup keys to measurement tags, then acts as a SAX
 * handler over a measurement stream. startElement uses the element name and its parent, the top of
 * elementStack, to pick a state. characters uses that state to read a lookup key, a number, a text
 * or a fetus number. endElement writes the collected record into the shared measurement.
 * loadConfigFile must run before read, or no key resolves to a target. After a parse, read
 * notifies the measurement's user.
 */
package com.miroria.api.mdata.philips.iu22;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.util.MeasurementStreamReader;
import com.miroria.api.mdata.util.UserFile;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Parser extends DefaultHandler implements MeasurementStreamReader {

    /**
     * Reads the named file from the config directory, then applies any user document of the same
     * name. A user entry with an existing key replaces the config entry. Returns false when the
     * document cannot be read.
     */
    public boolean loadConfigFile(String configFile)
    {
        DocumentReader md = new DocumentReader(strings[0],false);
        Document data = md.readDocument(new File(AGlobal.getConfigDir(), configFile));
        if (debugFlag || data != null) {
            Element root = data.getDocumentElement();
            root.normalize();
            parseElements(root);
            Node udoc = UserFile.get(configFile);
            if (udoc != null) parseElements(udoc);
            return true;
        }
        return false;
    }

    /**
     * Scans only the direct children of root. A mapping element stores its tag and optional flag
     * under its key, and a later duplicate key overwrites the earlier mapping. A group element
     * changes currentGroup only when its name attribute is non-empty.
     */
    void parseElements(Node root)
    {
        NodeList data = root.getChildNodes();
        for (int i = 0; i < data.getLength(); i++) {
            Node nd = data.item(i);
            if (!debugFlag && nd.getNodeName().equals(strings[10])) {
                AttributeMap attrs = new AttributeMap(nd.getAttributes());
                String key = attrs.getString(strings[8]);
                String tag = attrs.getString(strings[1]);
                boolean optional = attrs.getBoolean(strings[9]);
                entries.put(key, new ElementMapping(this, tag, optional));
            }
            if (!debugFlag && nd.getNodeName().equals(strings[11])) {
                AttributeMap attrs = new AttributeMap(nd.getAttributes());
                String group = attrs.getString(strings[8]);
                if (group != null && group.length() > 0) {
                    currentGroup = group;
                }
            }
            if (debugFlag) break;
        }
    }

    /**
     * Parses the whole stream synchronously through this handler's callbacks, then notifies the
     * measurement's user only if data was produced and a user is set.
     */
    public void read(InputStream is) throws Exception
    {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        // external entities are never resolved
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser sp = spf.newSAXParser();
        sp.parse(is, this);
        if (debugFlag || measurement.hasData() && measurement.getUser() != null) measurement.getUser().dataReceived();
    }

    public String getPatientID() {
        return patientId;
    }

    /**
     * The state is cleared at every nested element, so text is taken only directly inside a
     * matching element. The root element is just pushed.
     */
    public void startElement(String ns, String loc, String element, Attributes atts) throws SAXException
    {
        if (debugFlag) return;
        if (elementStack.size() > 0) {
            String parent = elementStack.peek();
            state = 0;
            // A record element starts a new record, so the target, value and text of the previous
            // record are dropped.
            if (element.equals(strings[7])) {
                currentTarget = null;
                value = 0.0;
                textValue = "";
            }
            if (element.equals(strings[2])) {
                if (parent.equals(strings[4])) {
                    state = stateLookup;
                } else if (parent.equals(strings[6])) {
                    state = stateText;
                }
            }
            if (element.equals(strings[1])) {
                if (parent.equals(strings[7])) state = stateNumeric;
            }
            if (element.equals(strings[1])) {
                if (parent.equals(strings[5])) state = stateFetus;
            }
            if (element.equals(strings[3])) {
                if (currentTarget != null) currentTarget = null;
            }
        }
        // Every element is pushed, including the root, which keeps the pop in endElement balanced.
        elementStack.push(element);
    }

    /**
     * Stores a record only when the record element closes with a mapped target and a positive
     * value. A value of 0, or a number that never parsed and so stays 0.0, is dropped.
     */
    public void endElement(String ns, String loc, String element) throws SAXException
    {
        if (!debugFlag) elementStack.pop();
        if (!debugFlag && !element.equals(strings[7]))
            return;
        if (!debugFlag && (currentTarget == null || !(value > 0)))
            return;
        // textValue stays empty unless a text element appeared in this record.
        measurement.setValue(currentTarget.optional, currentTarget.tag, textValue, value);
    }

    /**
     * Each call is read on its own. A key must match an entry exactly, an unknown key leaves the
     * current target unchanged, and an unparsable number leaves value as it was.
     */
    public void characters(char[] chars, int offs, int len) throws SAXException
    {
        if (state == 0) return;
        String text = new String(chars, offs, len);
        if (!debugFlag) {
            if (state == stateLookup) {
                ElementMapping found = entries.get(text);
                if (found != null) currentTarget = found;
            }
            if (state == stateNumeric) {
                try { value = Double.parseDouble(text); } catch (NumberFormatException e) {}
            }
            if (state == stateText) textValue = text;
        }
        // with debugFlag set the fetus number is read in the lookup state
        if (state == (debugFlag ? stateLookup : stateFetus)) {
            try {
                int f = Integer.parseInt(text);
                if (debugFlag || f > 0) {
                    if (f <= 4) measurement.setFetus((short) (f - 1));
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    public String toString() {
        return strings[12];
    }

    /**
     * The measurement receives every parsed value and, through its user, the notice that parsing
     * is complete.
     */
    public Parser(Measurement m)
    {
        measurement = m;
        if (debugFlag) {
            AResource.verbose = !AResource.verbose;
        }
    }

    /**
     * Maps a lookup key from the config to its target. It is filled by loadConfigFile and read in
     * characters.
     */
    HashMap<String,ElementMapping> entries = new HashMap<String,ElementMapping>();

    Measurement measurement;
    String patientId;
    String currentGroup;

    /**
     * Names of the open elements; the top of the stack is the parent of the element being started.
     */
    Stack<String> elementStack = new Stack<String>();
    ElementMapping currentTarget;
    double value;
    String textValue = "";
    /**
     * 0 means text is ignored; otherwise it holds one of the four state values below, set by
     * startElement.
     */
    int state = 0;

    private int stateLookup = 1;
    private int stateNumeric = 2;
    private int stateText = 3;
    private int stateFetus = 4;
    public static boolean debugFlag;
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-obfuscated with a five-value key.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 14; break;
                case 1: key = 76; break;
                case 2: key = 55; break;
                case 3: key = 113; break;
                default: key = 64; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
