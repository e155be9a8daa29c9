/*
 * Reads an x range and a y range from the attributes of a node's child elements.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class RangeReader {

  /**
   * Each bound stays 0 when its element is absent, and a repeated element overwrites earlier
   * values.
   */
  double minX;
  double maxX;
  double minY;
  double maxY;

  private static final String[] strings;

  static {
    final String[] string = new String[4];
    string[0] = decodeChars("".toCharArray());
    string[1] = decodeChars("".toCharArray());
    string[2] = decodeChars("".toCharArray());
    string[3] = decodeChars("".toCharArray());
    strings = string;
  }

  RangeReader(Node parentNode) {
    NodeList children = parentNode.getChildNodes();
    for (int n = 0; n < children.getLength(); ++n) {
      Node node = children.item(n);
      // The element named by strings[2] supplies the x bounds and the one named by strings[0] the
      // y bounds. Both read the minimum from attribute strings[3] and the maximum from strings[1],
      // taking them as given with no ordering check.
      if (node.getNodeName().equals(strings[2])) {
        AttributeMap attribs = new AttributeMap(node.getAttributes());

        minX = attribs.getDouble(strings[3]);
        maxX = attribs.getDouble(strings[1]);
      } else if (node.getNodeName().equals(strings[0])) {
        AttributeMap attribs = new AttributeMap(node.getAttributes());
        minY = attribs.getDouble(strings[3]);
        maxY = attribs.getDouble(strings[1]);
      }
    }
  }

  // Strings are stored XOR-encoded with a five-value key.
  private static String decodeChars(final char[] ch) {

    int i = 0;
    while (i < ch.length) {
      ch[i] = (char) (ch[i] ^ (i % 5 == 0 ? 61 : i % 5 == 1 ? 98 : i % 5 == 2 ? 72 : i % 5 == 3 ? 20 : 88));
      i++;
    }

    return new String(ch).intern();
  }
}
