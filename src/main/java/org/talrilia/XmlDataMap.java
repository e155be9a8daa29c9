/*
 * Holds values read from XML entry elements, each turned into a Date, Boolean, Double or String
 * according to its type attribute. loadFromNode fills the map and findInvalidKey checks the
 * required keys. The typed getters cast the stored values back. Element and attribute names come
 * from a table of thirteen strings that the static initializer builds.
 */
package org.talrilia;

import com.miroria.api.data.DataMap;
import com.miroria.api.utils.AttributeMap;

import java.sql.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XmlDataMap extends DataMap<Object> {

    void loadFromNode(Node parent) throws Exception {
        NodeList entries = parent.getChildNodes();
        for (int i = 0; i < entries.getLength(); i++) {
            Node entry = entries.item(i);
            // Children with any other name, including text nodes, are skipped.
            if (!entry.getNodeName().equals(_k(3))) continue;

            AttributeMap attrs = new AttributeMap(entry.getAttributes());
            String key = attrs.getString(_k(7));
            String type = attrs.getString(_k(4));

            Object value = null;
            // A parse failure or an unknown type leaves value null, and the check after the try
            // turns that into an exception naming the key and the parent node.
            try {
                if (type.equals(_k(9))) {
                    // Date.valueOf accepts only the yyyy-[m]m-[d]d form; any other text throws,
                    // and the exception is caught below.
                    value = Date.valueOf(attrs.getString(_k(2)));
                } else if (type.equals(_k(8))) {
                    value = attrs.getBoolean(_k(2));
                } else if (type.equals(_k(5))) {
                    value = Double.valueOf(attrs.getString(_k(2)));
                } else if (type.equals(_k(6))) {
                    value = attrs.getString(_k(2));
                }
            } catch (Exception e) {
            }

            if (value == null) throw new Exception(_k(1) + key + _k(0) + parent.getNodeName());
            put(key, value);
        }
    }

    String findInvalidKey(String[] required) {
        for (String key : required) {
            Object val = get(key);
            // Stops at the first failing key in array order; an empty array, or values that are
            // all present and non-negative, give null.
            if (val == null) return _k(11) + key;
            // Only Double values are range-checked; values of other types pass whatever they hold.
            if (val instanceof Double && (Double) val < 0) {
                return _k(12) + key + _k(10) + val + "";
            }
        }
        return null;
    }

    boolean getFlag(String key) {
        // A missing key reads as false; a value that is not a Boolean throws ClassCastException.
        Boolean val = (Boolean) get(key);
        return val != null && val.booleanValue();
    }

    Boolean getBooleanValue(String key) {
        return (Boolean) get(key);
    }

    Date getDate(String key) {
        return (Date) get(key);
    }

    String getText(String key) {
        return (String) get(key);
    }

    int getInt(String key) {
        // Any stored Number works and intValue truncates, so 3.9 gives 3; a missing key gives 0,
        // which getInt cannot tell apart from a stored 0, unlike getIntOr.
        Number n = (Number) get(key);
        return n != null ? n.intValue() : 0;
    }

    int getIntOr(String key, int defaultVal) {
        Number n = (Number) get(key);
        return n != null ? n.intValue() : defaultVal;
    }

    float getFloat(String key) {
        Number n = (Number) get(key);
        return n != null ? n.floatValue() : 0f;
    }

    double getDouble(String key) {
        Number n = (Number) get(key);
        return n != null ? n.doubleValue() : 0d;
    }

    private static final String[] strings;
    // decode the masked key strings
    static {
        String[] t = new String[13];
        String s = "";
        int l = -1;
        // The state l steps from -1 up to 11, writing t[0] first and t[12] last before the loop
        // breaks; each character is XORed with a value that repeats every five positions.
        for (;;) {
            char[] a = s.toCharArray();
            for (int i = 0, n = a.length; i < n; i++) {
                a[i] ^= (i % 5 == 0 ? 112 : i % 5 == 1 ? 72 : i % 5 == 2 ? 70 : i % 5 == 3 ? 45 : 73);
            }
            String s2 = new String(a).intern();
            switch (l) {
                case 0: t[1] = s2; s = ""; l = 1; continue;
                case 1: t[2] = s2; s = ""; l = 2; continue;
                case 2: t[3] = s2; s = ""; l = 3; continue;
                case 3: t[4] = s2; s = ""; l = 4; continue;
                case 4: t[5] = s2; s = ""; l = 5; continue;
                case 5: t[6] = s2; s = ""; l = 6; continue;
                case 6: t[7] = s2; s = ""; l = 7; continue;
                case 7: t[8] = s2; s = ""; l = 8; continue;
                case 8: t[9] = s2; s = ""; l = 9; continue;
                case 9: t[10] = s2; s = ""; l = 10; continue;
                case 10: t[11] = s2; s = ""; l = 11; continue;
                case 11: t[12] = s2; break;
                default: t[0] = s2; s = ""; l = 0; continue;
            }
            break;
        }
        strings = t;
    }

    private static String _k(int i) {
        return strings[i];
    }
}
