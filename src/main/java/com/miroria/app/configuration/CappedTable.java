/*
 * Table that parses a key string shaped flag:label:arguments into its fields and limits its
 * preferred and set widths to 500 pixels. The constructor fills flagged, label and arguments once,
 * joining top-level arguments with the static separator.
 */
package com.miroria.app.configuration;

import java.awt.Dimension;

import javax.swing.JTable;

/** JTable subclass that caps its width at 500 pixels. */
class CappedTable extends JTable {
    CappedTable(ConfigPanel panel, String key) {
        this.panel = panel;
        int pos  = key.indexOf(':');
        // A missing colon, or one at index 0, stops parsing here, leaving label and arguments null
        // and flagged false.
        if (pos<= 0) { return; }
        boolean b = key.charAt(0) == '1';
        flagged = (b & true);
        String keyKey= key.substring(pos + 1);
        pos  = keyKey.indexOf(':');
        if (pos<= 0) { return; }
        this.label = keyKey.substring(0, pos);
        keyKey= keyKey.substring(pos + 1);
        StringBuilder builder = new StringBuilder();
        int nestCount = 0;
        int start     = 0;
        // the first character is not examined
        for (int i = 1; i < keyKey.length(); i++) {
            char ch = keyKey.charAt(i);
            if (ch == '(') { ++nestCount; }
            if (ch == ')') { --nestCount; }
            // Commas inside parentheses are skipped by tracking depth, so for "1:size:f(a,b),c"
            // the pieces are "f(a,b)" and "c".
            if (ch == ',' && nestCount == 0) {
                if (builder.length() > 0) {  builder.append(separator); }
                builder.append(keyKey.substring(start, i));
                start = i + 1;
            }
        }
        // The text after the last top-level comma is always appended, so a list without commas
        // passes through whole.
        if (builder.length() > 0) {  builder.append(separator); }
        builder.append(keyKey.substring(start));
        arguments = builder.toString();
    }
    
    public Dimension getPreferredSize() 
    { Dimension pref = super.getPreferredSize(); 
      if (pref.width > 500) { pref.width = 500; }
      return pref;
    } 
    
    public void setSize(int w, int h)
    { if (w > 500) { w = 500; }
      super.setSize(w,h); 
    } 
    
    boolean flagged;
    String label;
    String arguments;
    final ConfigPanel panel;
    
    private static final String separator;
    static {
      char[] chars = "".toCharArray();
      for (int i = 0; i < chars.length; i++)
      { int key;
        switch (i % 5)
        { case 0: key = 68; break;
          case 1: key = 35; break;
          case 2: key = 33; break;
          case 3: key = 16; break;
          default: key = 39; break;
        }
        chars[i] = (char) (chars[i] ^ key);
      }
      separator = new String(chars).intern();
    }

}
