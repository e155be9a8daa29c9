/*
 * Scores results against per-condition weights. loadEntries fills the shared static conditionTable
 * from a DOM tree. The table maps each Condition to named sets, and each set to a list of
 * ConditionWeight entries that pair a result name with a weight. logLikelihood looks up one
 * condition and set, then sums the base-10 log of each matching result value times its weight.
 * loadEntries must run before logLikelihood finds anything, and the table is never cleared, so
 * repeated loads add to it or replace entries in it.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ConditionWeight {

  /**
   * Maps Condition to set name to weights; it starts empty in the static initializer and is filled
   * only by loadEntries.
   */
  static Hashtable<Condition, Hashtable<String, ArrayList<ConditionWeight>>> conditionTable;

  String key;

  double weight;

  static void loadEntries(final Node parent) {

    // One AttributeMap serves every level; each node's attributes are swapped in with
    // setNamedNodeMap before they are read.
    AttributeMap attributes = new AttributeMap(parent.getAttributes());

    final NodeList children = parent.getChildNodes();
    for (int n = 0; n < children.getLength(); ++n) {

      final Node node = children.item(n);

      if (node.getNodeName().equals(strings[3])) {

        attributes.setNamedNodeMap(node.getAttributes());

        Condition key = Condition.fromName(attributes.getString(strings[4]));
        Hashtable conditions = new Hashtable();
        // A second element for the same Condition replaces the earlier table rather than merging
        // with it; likewise a repeated set name within a condition replaces its earlier list.
        conditionTable.put(key, conditions);

        final NodeList childList = node.getChildNodes();
        for (int l = 0; l < childList.getLength(); l++) {

          final Node child = childList.item(l);
          if (child.getNodeName().equals(strings[1])) {
            attributes.setNamedNodeMap(child.getAttributes());

            final String condition = attributes.getString(strings[5]);
            final ArrayList fields = new ArrayList();
            conditions.put(condition, fields);

            final NodeList dataList = child.getChildNodes();
            for (int d = 0; d < dataList.getLength(); d++) {

              final Node dataNode = dataList.item(d);
              if (dataNode.getNodeName().equals(strings[0])) {
                attributes.setNamedNodeMap(dataNode.getAttributes());

                ConditionWeight weight = new ConditionWeight();
                weight.key = attributes.getString(strings[5]);
                weight.weight = attributes.getDouble(strings[2]);
                fields.add(weight);
              }
            }
          }
        }
      }
    }
  }

  static double logLikelihood(ArrayList<Result> results, Condition condition, String set) {

    double likelihood = 0;

    // A condition or set with no loaded entry contributes nothing, so the result is 0.
    Hashtable conditions = (Hashtable) conditionTable.get(condition);
    if (conditions != null) {

      ArrayList fields = (ArrayList) conditions.get(set);
      if (fields != null) {

        for (final Iterator wl = fields.iterator(); wl.hasNext();) {

          final ConditionWeight weight = (ConditionWeight) wl.next();
          for (final Iterator lr = results.iterator(); lr.hasNext();) {

            final Result result = (Result) lr.next();

            // Only the first result with a matching name counts.
            if (result.name.equals(weight.key)) {
              // Example: a value of 100 with weight 0.5 adds log10(100) * 0.5 = 1.0. A value of 0
              // gives negative infinity and a negative value gives NaN.
              likelihood += (Math.log10(result.value)) * weight.weight;
              break;
            }
          }
        }
      }
    }

    return likelihood;
  }

  private static final String[] strings;

  static {
    final String[] s = new String[6];
    s[0] = decodeChars("".toCharArray());
    s[1] = decodeChars("".toCharArray());
    s[2] = decodeChars("".toCharArray());
    s[3] = decodeChars("".toCharArray());
    s[4] = decodeChars("".toCharArray());
    s[5] = decodeChars("".toCharArray());
    strings = s;
    conditionTable = new Hashtable<>();
  }

  // Strings are stored XOR-encoded with a five-value key.
  private static String decodeChars(final char[] c) {

    int i = 0;
    while (i < c.length) {
      c[i] = (char) (c[i] ^ (i % 5 == 0 ? 48 : i % 5 == 1 ? 111 : i % 5 == 2 ? 52 : i % 5 == 3 ? 93 : 88));
      i++;
    }

    return new String(c).intern();
  }
}
