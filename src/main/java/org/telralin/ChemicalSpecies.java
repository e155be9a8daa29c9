/*
 * Reads one species from an XML element: its name and unit come from attributes of the element
 * itself, and each matching child element adds one key/value pair to a map of doubles. The element
 * and attribute names it looks for come from a string table built once, when the class loads, by
 * an XOR routine. After load, matches compares the stored name and unit with a pair given in
 * either order.
 */
package org.telralin;

import com.miroria.api.utils.AttributeMap;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ChemicalSpecies {

    // Element and attribute names, stored XOR-encoded.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    HashMap<String, Double> values = new HashMap<String, Double>();

    String name;
    String unit;

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, so the key
     * sequence repeats every five characters; the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        return new String(chars).intern();
    }

    boolean load(Node n) {
        AttributeMap attrs = new AttributeMap(n.getAttributes());
        name = attrs.getString(STRINGS[1]);
        unit = attrs.getString(STRINGS[3]);


        NodeList nl = n.getChildNodes();
        // Children with any other node name, including text nodes between elements, are skipped; a
        // repeated key overwrites the earlier value in the map.
        for (int i = 0; i < nl.getLength(); i++) {
            Node n2 = nl.item(i);

            if (n2.getNodeName().equals(STRINGS[2])) {
                AttributeMap attrs2 = new AttributeMap(n2.getAttributes());
                String key = attrs2.getString(STRINGS[0]);
                double value = attrs2.getDouble(STRINGS[4]);
                values.put(key, value);
            }
        }
        return true;
    }

    /**
     * True when the stored pair equals the arguments in either order, so matches(unit, name)
     * succeeds as well as matches(name, unit).
     */
    boolean matches(String name_or_unit, String unit_or_name) {
        return (name.equals(name_or_unit) && unit.equals(unit_or_name)) ||
                (name.equals(unit_or_name) && unit.equals(name_or_unit));
    }
}
