/*
 * When an action fires, fills a ConditionLink's text field with the numbers 1 through linkCount,
 * joined by a fixed separator.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SequenceTextListener implements ActionListener {

  @Override
  public void actionPerformed(ActionEvent actionEvent) {
    // The separator goes before every number except the first, so linkCount 3 yields 1, separator,
    // 2, separator, 3. A linkCount of 0 or less empties the field.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < link.linkCount; i++) {
      if (i > 0) {
        sb.append(separator);
      }
      sb.append(i + 1);
    }
    link.textField.setText(sb.toString());
  }

  SequenceTextListener(ConditionLink link) {
    this.link = link;
  }

  final ConditionLink link;
  /**
   * Decoded once when the class loads, by XORing each character with a key that cycles through
   * five values by position.
   */
  private static final String separator = decode("");

  // The separator is stored XOR-encoded.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 81;
          break;
        case 1:
          key = 87;
          break;
        case 2:
          key = 70;
          break;
        case 3:
          key = 127;
          break;
        default:
          key = 116;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
