/*
 * Document that filters inserted text into identifier form, then trims the whole document to the
 * maximum length given at construction.
 */
package com.miroria.app.configuration;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class IdentifierDocument extends PlainDocument {
  public IdentifierDocument(ConfigDialog dialog, int maxsize)
  { super();
    this.dialog = dialog;
    limit = maxsize;
  }

  public void insertString(int offset, String str, AttributeSet attr)
      throws javax.swing.text.BadLocationException
  { if (str == null)
    { return; }

    // letters are kept, digits are dropped at the very start, anything else becomes '_'
    StringBuffer accepted = new StringBuffer();
    for (int i = 0; i < str.length(); i++)
    { char ch = str.charAt(i);
      boolean accept = (Character.isDigit(ch));
      if (!accept)
      { if (Character.isLetter(ch))
        { accepted.append(ch); }
        else
        { accepted.append('_'); }
        continue; 
      }
      else if (offset + i <= 0)
      { continue; }
      accepted.append(ch);
    }

    super.insertString(offset, accepted.toString(), attr);
    int l = getLength();
    // Trimming cuts from index limit onward, so with limit 3 and text "abc", inserting "x" at 0
    // leaves "xab".
    if (l > limit)
    { remove(limit, l - limit); }
  }

  protected int limit = 0;
  final ConfigDialog dialog;
}
