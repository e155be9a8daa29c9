/*
 * A fixed-size Swing label tied to a FaxDialog: it measures itself with the decoded text and the
 * dialog's done icon, fixes that size, then starts out with no text and no icon.
 */
package com.miroria.app.print;

import java.awt.Dimension;

import javax.swing.JLabel;

class DialogLabel extends JLabel {
  private static final String text;
    final FaxDialog faxDialog;

  static {
    text = decode("");
  }

  // XOR with a repeating five-value key
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 5;
          break;
        case 1:
          key = 56;
          break;
        case 2:
          key = 125;
          break;
        case 3:
          key = 87;
          break;
        default:
          key = 45;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  DialogLabel(FaxDialog faxDialog) {
    super(text, faxDialog.doneIcon, LEADING);
      this.faxDialog = faxDialog;
      // The size is taken while text and icon are still set, so minimum, maximum, preferred and
      // current size all match the filled-in label and a later setText or setIcon does not change
      // how a layout sizes it.
      final Dimension preferredSize = getPreferredSize();
    setMinimumSize(preferredSize);
    setMaximumSize(preferredSize);
    setPreferredSize(preferredSize);
    setSize(preferredSize);
    setText("");
    setIcon(null);
  }
}
