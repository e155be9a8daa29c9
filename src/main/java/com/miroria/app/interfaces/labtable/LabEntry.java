/*
 * Holds a key, label, value and weight read from the attributes of one XML node through
 * AttributeMap, with attribute names taken from a static four-entry table filled when the class is
 * initialized. hasValue reports whether the text fields are present, and what it checks depends on
 * Setup.controlFlag.
 */
package com.miroria.app.interfaces.labtable;

import com.miroria.api.utils.AttributeMap;

import org.w3c.dom.Node;

/**
 * Entry read from the attributes of an XML node.
 */
class LabEntry {
    String key, label, value;
    double weight;

    LabEntry() {}

    LabEntry(Node e) {
        AttributeMap a = new AttributeMap(e.getAttributes());
        // Table slots map to fields as 3 for key, 1 for label, 2 for value and 0 for weight.
        key = a.getString(lookupStrings[3]);
        label = a.getString(lookupStrings[1]);
        value = a.getString(lookupStrings[2]);
        weight = a.getDouble(lookupStrings[0]);
    }

    /**
     * When controlFlag is 0, key, label and value must all be non-null; with any other flag only
     * key is checked.
     */
    boolean hasValue() {
        int flag = Setup.controlFlag;
        String v = key;
        if (flag == 0) {
            if (v == null)
                return false;
            v = label;
        }
        if (flag == 0) {
            if (v == null)
                return false;
            v = value;
        }
        return v != null;
    }
    static final String[] lookupStrings;

    // Decodes the XOR-obfuscated lookup strings
    static {
        String[] strings = new String[4];
        for (int n = 0; n < strings.length; n++) {
            char[] rt = "".toCharArray();
            for (int i = 0; i < rt.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 0x21; break;
                    case 1: key = 0x6b; break;
                    case 2: key = 0x7d; break;
                    case 3: key = 0x38; break;
                    default: key = 0x35; break;
                }
                rt[i] = (char) (rt[i] ^ key);
            }
            strings[n] = new String(rt).intern();
        }
        lookupStrings = strings;
    }
}
