/*
 * Keeps a shared static map from analyte-pair keys to per-condition rates. loadRates fills it from
 * an XML node whose item children name a pair through two attributes and hold rate children, each
 * giving a condition and a value. getRate and setRate read and overwrite entries through the same
 * pair key. In mode 0 the key does not depend on argument order, and an analyte paired with itself
 * has rate 1 without any lookup.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.utils.AttributeMap;

import java.text.Collator;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class RateTable {

    /**
     * loadRates does not clear this map, so loading twice merges into the existing entries and
     * overwrites matching conditions.
     */
    static HashMap<String, HashMap<Condition, Double>> rateTable = new HashMap<>();


    static boolean loadRates(Node root) {
        boolean simpleMode = Biochemistry.mode == 0;
        String key , reaction;
        HashMap<Condition, Double> rates;
        double rate;
        String condition;
        // One AttributeMap is reused throughout. setNamedNodeMap swaps in a node's attributes, so
        // every read uses the node set most recently.
        AttributeMap attributes = new AttributeMap(root.getAttributes());
        NodeList itemNodes = root.getChildNodes();
        for (int i = 0; i < itemNodes.getLength(); ++i) {
            Node itemNode = itemNodes.item(i);
            String nodeName = itemNode.getNodeName();
            // In mode 0, children with any other name, such as whitespace text nodes, are skipped.
            if (!simpleMode || nodeName.equals(strings[6])) {
                if (simpleMode) {
                    attributes.setNamedNodeMap(itemNode.getAttributes());
                    key = attributes.getString(strings[4]);
                }
                else key = nodeName;
                reaction = attributes.getString(strings[7]);
                key = pairKey(key, reaction);
                rates = rateTable.get(key);
                // A pair seen again gets its rates added to its existing map instead of a new one.
                if (simpleMode && rates == null) {
                    rates = new HashMap<>();
                    rateTable.put(key, rates);
                }
                NodeList rateNodes = itemNode.getChildNodes();
                for (int j = 0; j < rateNodes.getLength(); ++j) {
                    Node rateNode = rateNodes.item(j);
                    nodeName = rateNode.getNodeName();
                    if (!simpleMode || nodeName.equals(strings[3])) {
                        if (simpleMode) {
                            attributes.setNamedNodeMap(rateNode.getAttributes());
                            condition = attributes.getString(strings[5]);
                        }
                        else
                            condition = nodeName;
                        // Reads from the rate node's attributes, which were set just above in mode
                        // 0.
                        rate = attributes.getDouble(strings[2]);
                        // Condition.parse turns the text into the inner key. A repeated condition
                        // for the same pair keeps the last rate read.
                        rates.put(Condition.parse(condition), rate);
                    }
                    if (!simpleMode) break;
                }
            }
            if (!simpleMode) return true;
        }
        return true;
    }


    /**
     * In mode 0, getRate("B", "A", c) and getRate("A", "B", c) read the same entry, because
     * pairKey sorts the names.
     */
    static double getRate(String fromAnalyte, String toAnalyte, Condition condition) {
        boolean simpleMode = Biochemistry.mode == 0;
        String key;
        HashMap<Condition, Double> rates;
        if (!simpleMode || !fromAnalyte.equals(toAnalyte)) {
            key = pairKey(fromAnalyte, toAnalyte);
            rates = rateTable.get(key);
            // An unknown pair is an error, while a known pair that lacks this condition reads as
            // rate 0.
            if (simpleMode && rates == null)
                throw new IllegalStateException(strings[1] + fromAnalyte + strings[0] + toAnalyte);
            if (!simpleMode || rates.containsKey(condition))
                return rates.get(condition);
            else
                return 0;
        }
        else return 1;
    }


    /**
     * Only updates a pair that loadRates has already created, because no inner map is made here. A
     * self-pair in mode 0 is ignored, matching the fixed rate 1 from getRate.
     */
    static void setRate(String fromAnalyte, String toAnalyte, Condition condition, double rate) {
        String key;
        if (Biochemistry.mode != 0 || !fromAnalyte.equals(toAnalyte)) {
            key = pairKey(fromAnalyte, toAnalyte);
            HashMap<Condition, Double> rates = rateTable.get(key);
            rates.put(condition, rate);
        }
    }


    /**
     * In mode 0 the names are joined in Collator order, smaller first, so both directions give one
     * key. For example, compare("B", "A") is positive, so beta "A" is appended first.
     * Collator.getInstance follows the default locale's ordering rules.
     */
    private static String pairKey(String alpha, String beta) {
        boolean simpleMode = Biochemistry.mode == 0;
        StringBuilder keyBuilder = new StringBuilder();
        if (!simpleMode || Collator.getInstance().compare(alpha, beta) >= 0)
            keyBuilder.append(beta).append("").append(alpha);
        else keyBuilder.append(alpha).append("").append(beta);
        return keyBuilder.toString();
    }


    /**
     * Eight names, filled by the static block in slot order 0 to 7.
     */
    private static final String[] strings;

    static {
        String[] table = new String[8];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        outer:
        for (int next = -1; ; ) {
            int current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            // a string of one character is decoded before the length check
            for (int step = length != 1 ? 1 : 0; ; ) {
                if (step == 0) {
                    chars[index] ^= switch (index % 5) {
                        case 0 -> 106;
                        case 1 -> 12;
                        case 2 -> 33;
                        case 3 -> 85;
                        default -> 60;
                    };
                    index++;
                    step = 1;
                    continue;
                }
                if (length > index) { step = 0; continue; }
                else {
                    String value = new String(chars).intern();
                    switch (current) {
                        case 0: target[slot] = value; target = table; slot = 2; encoded = ""; next = 1; continue outer;
                        case 1: target[slot] = value; target = table; slot = 3; encoded = ""; next = 2; continue outer;
                        case 2: target[slot] = value; target = table; slot = 4; encoded = ""; next = 3; continue outer;
                        case 3: target[slot] = value; target = table; slot = 5; encoded = ""; next = 4; continue outer;
                        case 4: target[slot] = value; target = table; slot = 6; encoded = ""; next = 5; continue outer;
                        case 5: target[slot] = value; target = table; slot = 7; encoded = ""; next = 6; continue outer;
                        case 6: target[slot] = value; strings = table; break outer;
                        default: target[slot] = value; target = table; slot = 1; encoded = ""; next = 0; continue outer;
                    }
                }
            }
        }
    }
}
