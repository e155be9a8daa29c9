/*
 * Input verifier for the notation dialog's text field. It decides whether focus may leave the
 * field, judging the trimmed text against the dictionary and the dialog's record tree. It uses the
 * dialog's state and moves focus itself when the field is empty.
 */
package com.miroria.app.dicomview;

import com.miroria.api.data.Dictionary;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class TextFieldVerifier extends InputVerifier
{
  final NotationEditDialog dialog;
  /**
   * Passed as the second argument of isAncestor; it is set once by the static block.
   */
  private static final String ancestorKey;

  TextFieldVerifier(NotationEditDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public boolean verify(JComponent component)
  {
    final String string = this.dialog.textField.getText().trim();

    int n = string.length();

    if (DCMImage.mode == 0)
    {
      if (n == 0)
      {
        // Empty text is accepted: any pending entry is dropped and focus returns to the combo box.
        this.dialog.pendingEntry = null;
        this.dialog.notationCombo.requestFocus();
        return true;
      }

      // For "ab.cd" the dot is at 2, so "ab" becomes the prefix. Text without a dot gives -1, and
      // text starting with a dot gives 0; both are rejected.
      n = string.indexOf('.');
    }

    int result = n;

    if (DCMImage.mode == 0)
    {
      // The text must name a known type; its part before the first dot is checked in the tree
      if (result > 0)
      {
        String prefix = Dictionary.getType(string);

        if (DCMImage.mode == 0)
        {
          // A type lookup that returns an empty string rejects the text before the tree is asked.
          if (prefix.equals(""))
            return false;

          prefix = string.substring(0, n);
        }

        return this.dialog.tree.isAncestor(prefix, ancestorKey);
      }

      result = 0;
    }

    // In mode zero this is reached only for rejected text, because result is 0. In other modes the
    // result is true when the trimmed length is odd; for example, length 3 passes and length 4
    // fails.
    return (result & 1) != 0;
  }

  static
  {
    final char[] chars = "".toCharArray();

    // Decodes the obfuscated string constant
    for (int charIndex = 0; charIndex < chars.length; ++charIndex)
    {
      // The mask repeats every five characters.
      char mask;

      if (charIndex % 5 == 0)
        mask = 15;
      else if (charIndex % 5 == 1)
        mask = 63;
      else if (charIndex % 5 == 2)
        mask = 44;
      else if (charIndex % 5 == 3)
        mask = 43;
      else
        mask = 33;

      chars[charIndex] = (char) (chars[charIndex] ^ mask);
    }

    ancestorKey = new String(chars).intern();
  }
}
