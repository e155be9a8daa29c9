/*
 * Forwards an action event to the adjuster's rate editor. It passes along the data array captured
 * at construction and a fixed label string that is resolved once when the class loads.
 */
package com.miroria.app.audit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdjustmentActionListener implements ActionListener
{
  final DataArray data;
  final MoMAdjuster adjuster;

  AdjustmentActionListener (MoMAdjuster adjuster_, DataArray data_)
  {
    adjuster = adjuster_;
    data = data_;
  }

  public void actionPerformed (ActionEvent e)
  {
    // The event itself is ignored, so every action makes the same editRate call with the same data
    // and string.
    adjuster.editRate (data, s);
  }

  private static final String s;
  static
  {
    s = decode ("");
  }

  // Strings are stored XOR-masked with a five-character repeating key.
  private static String decode (String masked)
  {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; ++i)
    {
      int key;
      switch (i % 5)
      {
        case 0:  key = 80; break;
        case 1:  key = 33; break;
        case 2:  key = 82; break;
        case 3:  key = 106; break;
        default: key = 7; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String (chars).intern();
  }
}
