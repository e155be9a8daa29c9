/*
 * Loads weighted rules once, in the static initializer, from a document read through XSDDocReader,
 * and scores a field against them. score scans the rules in load order and takes the first whose
 * name equals the field and whose required flags are all set in the XmlDataMap. It adds that
 * rule's targets to the ResourceMessageBuilder and returns the rule's weight. If no rule applies,
 * or the document could not be read, the score is 0.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.XSDDocReader;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class RuleLoader {
  /**
   * Shared by all callers and filled in document order, which decides which rule wins in score.
   */
  static ArrayList<RuleEntry> rules;

  static double score(String field, XmlDataMap dataMap, ResourceMessageBuilder res) {

    for (RuleEntry entry : rules) {

      if (!entry.name.equals(field)) {
        continue;
      }

      // A rule applies only when all of its flags are set.
      boolean truth = true;
      // A rule with no flags passes this check and applies whenever its name matches.
      for (String rule : entry.names) {
        if (!dataMap.getFlag(rule)) {
          truth = false;
          break;
        }
      }

      if (truth) {

        for (String name : entry.targets) {
          res.add(name);
        }

        return entry.weight;
      }
    }

    return 0;
  }

  private static final String[] strings;

  static {
    final String[] s = new String[2];
    s[0] = decodeChars(toXorChars(""));
    s[1] = decodeChars(toXorChars(""));

    strings = s;

    rules = new ArrayList<RuleEntry>();

    Document doc = XSDDocReader.read(decodeChars(toXorChars("")), decodeChars(toXorChars("")));
    if (doc != null) {
      NodeList children = doc.getDocumentElement().getChildNodes();
      for (int n = 0; n < children.getLength(); n++) {
        Node node = children.item(n);
        if (node.getNodeName().equals(decodeChars(toXorChars("")))) {
          AttributeMap attribs = new AttributeMap(node.getAttributes());

          // Each matching element yields one entry: flags and targets come from tokenized
          // attributes, name and weight from plain ones.
          RuleEntry entry = new RuleEntry();
          for (StringTokenizer tokens = new StringTokenizer(attribs.getString(strings[0]), ""); tokens.hasMoreTokens();) {
            entry.names.add(tokens.nextToken());
          }

          entry.name = attribs.getString(decodeChars(toXorChars("")));
          entry.weight = attribs.getDouble(decodeChars(toXorChars("")));

          for (StringTokenizer tokens = new StringTokenizer(attribs.getString(strings[1]), ""); tokens.hasMoreTokens();) {
            entry.targets.add(tokens.nextToken());
          }

          rules.add(entry);
        }
      }
    }
  }

  // Strings are stored XOR-encoded with a five-value key.
  private static String decodeChars(char[] ch) {

    int i = 0;
    while (i < ch.length) {
      ch[i] = (char) (ch[i] ^ (i % 5 == 0 ? 51 : i % 5 == 1 ? 103 : i % 5 == 2 ? 35 : i % 5 == 3 ? 108 : 80));
      i++;
    }

    return new String(ch).intern();
  }

  // Single-character strings get an extra XOR on their only character.
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();

    int length;
    do {
      length = chars.length;
      if (length != 1) {
        return chars;
      }
    } while (length == 0);

    chars[0] ^= 80;
    return chars;
  }
}
