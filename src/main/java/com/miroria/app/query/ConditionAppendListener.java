/*
 * Appends a fixed text to the end of the ConditionLink's text field on every action event, so each
 * click adds one more copy. The text is built once in the static initializer, interned, and shared
 * by every instance.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConditionAppendListener implements ActionListener {
   /**
    * The link whose textField is read and rewritten. It is not null-checked, so a null link fails
    * only when an event arrives.
    */
   final ConditionLink conditionLink;
   private static final String listener;

   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int index = 0;

      // each character is XORed with a rotating five-value key
      while (index < length) {
         int key;
         // Positions 0 and 2 both use 111, so the pattern repeats every five characters. For
         // example, index 7 takes the case-2 key.
         switch(index % 5) {
         case 0:
            key = 111;
            break;
         case 1:
            key = 11;
            break;
         case 2:
            key = 111;
            break;
         case 3:
            key = 10;
            break;
         default:
            key = 109;
         }

         chars[index] = (char)(chars[index] ^ key);
         index++;
      }

      // Interning makes the decoded text the shared pooled instance used by every listener of this
      // class.
      listener = (new String(chars)).intern();
   }

   ConditionAppendListener(ConditionLink conditionLink) {
      this.conditionLink = conditionLink;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Reading the current text and concatenating before setText always puts the addition at the
      // end, ignoring any caret or selection.
      this.conditionLink.textField.setText(this.conditionLink.textField.getText() + listener);
   }
}
