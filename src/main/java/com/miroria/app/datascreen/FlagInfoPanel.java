package com.miroria.app.datascreen;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.StackLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FlagInfoPanel extends JPanel {
   final FlagDialog dialog;

   FlagInfoPanel(FlagDialog dialog, AResource r) {
      this.dialog = dialog;
      // The etched border frames the legend, and the empty border adds 2 pixels on three sides and
      // 10 on the right.
      this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 10)));
      JPanel p1 = new JPanel();
      JPanel p2 = new JPanel();
      this.setLayout(new StackLayout(2));
      this.add(p1);
      this.add(p2);
      p1.add(new JLabel(dialog.uncheckedIcon));
      // Entries 1, 2 and 3 of the table are used as keys into the AResource, while entry 0 is
      // appended as-is after the first caption.
      p1.add(new JLabel(" " + r.getString(FlagInfoPanel.flagStrings[1]) + FlagInfoPanel.flagStrings[0]));
      p1.add(new JLabel(dialog.checkedIcon));
      p1.add(new JLabel(" " + r.getString(FlagInfoPanel.flagStrings[2])));
      p2.add(new JLabel(r.getString(FlagInfoPanel.flagStrings[3])));
   }
   private static final String[] flagStrings;
   // The strings are stored XOR-encoded and decoded once when the class is loaded.
   static {
      String[] encoded = { "", "", "", "" };
      String[] decoded = new String[encoded.length];

      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();

         for (int pos = 0; pos < chars.length; pos++) {
            int key;
            // The key depends only on the character's position modulo 5, so the same five keys
            // repeat every five characters; XOR with the same key again gives back the input.
            switch(pos % 5) {
               case 0:
                   key = 114;
                   break;
               case 1:
                   key = 87;
                   break;
               case 2:
                   key = 76;
                   break;
               case 3:
                   key = 119;
                   break;
               default:
                   key = 12;
            }

            chars[pos] = (char)(chars[pos] ^ key);
         }

         // Interning lets equal decoded strings share one instance.
         decoded[index] = new String(chars).intern();
      }

      flagStrings = decoded;
   }

}
