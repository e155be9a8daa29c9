/*
 * Appends a fixed suffix, built once at class load and interned, to the end of the ConditionLink's
 * text field on every action event. Repeated clicks keep adding copies, because nothing checks
 * whether the suffix is already present.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConditionSuffixListener implements ActionListener {
   /**
    * The link whose textField receives the suffix. No null check is made until an event fires.
    */
   final ConditionLink conditionLink;
   private static final String suffix;

   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      // each character is XORed with a rotating five-value key
      while (index < length) {
         int key;
         // Cases 3 and 4 share the key 20, so index 8 and index 9 are XORed with the same value.
         switch(index % 5) {
         case 0:
            key = 34;
            break;
         case 1:
            key = 111;
            break;
         case 2:
            key = 98;
            break;
         case 3:
            key = 20;
            break;
         default:
            key = 20;
         }

         chars[index] = (char)(chars[index] ^ key);
         index++;
      }

      suffix = (new String(chars)).intern();
   }

   ConditionSuffixListener(ConditionLink conditionLink) {
      this.conditionLink = conditionLink;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // The old text is fetched first, so the suffix lands after whatever the user typed.
      this.conditionLink.textField.setText(this.conditionLink.textField.getText() + suffix);
   }
}
