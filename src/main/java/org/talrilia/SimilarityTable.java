/*
 * Holds per-condition similarity values for pairs of strings in two static maps, a forward table
 * and a reverse table. Both are keyed by a pair key that puts the two strings in Collator order.
 * loadTable fills one of the tables from a DOM element: an attribute picks the table, each
 * matching child names a pair, and each matching grandchild maps a Condition to a double.
 * getSimilarity and setSimilarity then read or overwrite entries, returning 1.0 or doing nothing
 * when the two strings are equal.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;

import java.text.Collator;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stores similarity values for pairs of strings and conditions, in a forward
 * and a reverse table. The key of a pair does not depend on the order of its
 * two strings.
 */
class SimilarityTable {

    /**
     * Set to empty maps in the static initializer; loadTable only adds to them, so loading twice
     * merges into the existing pair maps.
     */
    static HashMap<String,
           HashMap<Condition, Double>> forwardTable = null,
                                       reverseTable = null;

    /**
     * Decoded at class load and used by index as element names, attribute names and parts of the
     * error message.
     */
    private static final String[] constants;

static {
final String[] array = new String[] {"", "", "", "", "", "", "", "", "", ""};

    // Decode the characters.
    for (int index = 0; index < array.length; index++) {
        // Each character is XORed with one of five values chosen by its index mod 5, and the
        // result is interned.
        final char[] chars1 = array[index].toCharArray();
        int n = 0;
        while (n < chars1.length) {
            int c = chars1[n];
                switch (n % 5) {
                    case 1:
                        c ^= 0x7e;
                        break;
                    case 0:
                        c ^= 0x1f;
                        break;
                    case 3:
                        c ^= 0x51;
                        break;
                    case 2:
                        c ^= 0x48;
                        break;
                    default:
                        c ^= 0x32;
                }
                chars1[n] = (char)c;
                ++n;
        }

        // Store the decoded strings.
        array[index] = new String(chars1).intern();
    }
    constants = array;

    forwardTable = new HashMap<String, HashMap<Condition, Double>>();
    reverseTable = new HashMap<String, HashMap<Condition, Double>>();

}
    static boolean loadTable(final Node parentnode) {

		AttributeMap attmap =
            new AttributeMap(parentnode.getAttributes());

			// reverseTable is used only when the element's constants[3] attribute equals
			// constants[7]; any other value loads into forwardTable.
			HashMap<String, HashMap<Condition, Double>> table = attmap
            .getString(constants[3]).equals(constants[7])
                    ? reverseTable : forwardTable;

        final NodeList list3 = parentnode.getChildNodes();
        int    i     = 0;
		 while (i < list3.getLength()) {

		Node node = list3.item(i);
		if (node.getNodeName().equals(constants[2])) {
		 // A single AttributeMap is reused and re-pointed first to each child's attributes and
		 // then to each grandchild's, so every read reflects the latest setNamedNodeMap call.
		 attmap
                    .setNamedNodeMap(node.getAttributes());

		String Match = attmap
                    .getString(constants[4]);

		String pairKey =
                pairKey(Match, attmap.getString(constants[5]));

		HashMap<Condition, Double> matpairpar =
                    table.get(pairKey);

		// The pair's map is created the first time the pair is seen; later elements for the same
		// pair add to it, and repeated conditions replace earlier values.
		if (matpairpar == null) {
            matpairpar = new HashMap<Condition, Double>();
            table.put(pairKey, matpairpar);
            }

		final NodeList nlist = node.getChildNodes();
      int    k     = 0;
		 while (k < nlist.getLength()) {

		Node child = nlist.item(k);
		if (child.getNodeName().equals(constants[6])) {
           attmap
                        .setNamedNodeMap(child.getAttributes());

            final String pname = attmap
                        .getString(constants[1]);

            final double sim = attmap
                        .getDouble(constants[0]);

            matpairpar.put(Condition.fromName(pname), sim);
     }
k++;
}
    }
i++;
}

		// Returns true whenever both loops finish.
		return true;
    }


static double getSimilarity(String match1, String match2, Condition matpar, boolean reverse)
{
	// Equal strings count as fully similar without either table being consulted.
	if (match1.equals(match2)) return 1.0;

	// Argument order doesn't matter, because (a, b) and (b, a) produce the same key.
	final String Pair = pairKey(match1, match2);

    final HashMap<Condition, Double> matpairpar = reverse
                          ? reverseTable.get(Pair)
                          : forwardTable.get(Pair);
    // A pair that was never loaded is reported as an error, naming both strings, rather than given
    // a default value.
    if (matpairpar == null)
        throw new IllegalStateException(constants[9] + match1 + constants[8] + match2);

    final Double alikeness = matpairpar.get(matpar);

		return alikeness.doubleValue();
}


static void setSimilarity(String match1, String match2, Condition matpar, double sim, boolean reverse) {
	// Equal pairs are never stored, which matches the fixed 1.0 in getSimilarity.
	if (match1.equals(match2)) return;

        final String Pair = pairKey(match1, match2);

        // This only writes into a pair map that already exists; unlike loadTable, it never creates
        // one.
        final HashMap<Condition, Double> matpairpar =
            (reverse ? reverseTable
                     : forwardTable).get(Pair);

	 matpairpar.put(matpar,
                       sim);
	}

	private static String pairKey(final String match1, final String match2)
  {
		final StringBuilder stringbuilder = new StringBuilder();

    // Compares with the default-locale Collator, and whenever match1 sorts at or after match2,
    // match2 is written first. For example, pairKey("b", "a") and pairKey("a", "b") both begin
    // with "a".
    if (Collator.getInstance().compare(match1, match2) >= 0) stringbuilder.append(match2)
                                            .append("")
                                            .append(match1);

	else stringbuilder.append(match1)
                                            .append("")
                                            .append(match2);

    return (stringbuilder).toString();
	}
}
