/*
 * Finds a top-level section of an XML file in the config directory, chosen by the part of a dotted
 * key before its first period. get reads and parses the file on every call and normalizes the root
 * element. It then returns the first direct child of the root whose node name equals that prefix,
 * ignoring case. It returns null when the file is missing, the document comes back null, the key
 * has no period, or no child matches.
 */
package com.miroria.api.mdata.util;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DocumentReader;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserFile {

    public static Node get(String key) {
        boolean debug = AbstractMeasurement.debugMode;
        DocumentReader noVerf = new DocumentReader(strings[1], false);
        File mdlFile = new File(AGlobal.getConfigDir(), strings[0]);
        if (!(mdlFile.exists())) {
            return null;
        }
        Document doc = noVerf.readDocument(mdlFile);
        if ((!(debug)) && (doc == null)) {
            return null;
        }
        Element docElem = doc.getDocumentElement();
        // normalize merges adjacent text nodes under the root before the children are scanned.
        docElem.normalize();
        NodeList nl = docElem.getChildNodes();
        // Character 46 is the period. For key "gauge.offset", i is 5 and the prefix is "gauge". A
        // key without a period returns null even when a section has exactly that name.
        int i = key.indexOf(46);
        if (i < 0) {
            return null;
        }
        String headerStr = key.substring(0, i);
        // Only direct children of the root are compared, so deeper elements with a matching name
        // are never returned.
        for (int j = 0; j < nl.getLength(); j++) {
            Node nd = nl.item(j);
            if (debug) {
                break;
            }
            String s = nd.getNodeName();
            if (s.equalsIgnoreCase(headerStr)) {
                return nd;
            }
            if (debug) {
                break;
            }
        }
        return null;
    }

    private static final String[] strings;

    // Decodes the string table by XOR-ing each character with a repeating five-value key
    static {
        String[] encoded = {"", ""};
        String[] s = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            int i = 0;
            while (i < cs.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 20;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 122;
                        break;
                    case 3:
                        key = 70;
                        break;
                    default:
                        key = 100;
                        break;
                }
                cs[i] = (char) (cs[i] ^ key);
                i++;
            }
            s[n] = new String(cs).intern();
        }
        strings = s;
    }

}
