/*
 * Condition panel with two radio buttons whose labels come from QueryFrame.resources through keys
 * decoded once at class load. Both buttons share one ExclusiveRadioListener and start hidden.
 * updateState copies an OperatorCondition's operator onto them: 1 selects andButton, 2 selects
 * orButton, and any other value or a null condition leaves both clear.
 */
package com.miroria.app.query;

import javax.swing.JRadioButton;

class RadioConditionItem extends ConditionPanel {
    JRadioButton orButton;
    JRadioButton andButton;
    private static final String[] conditions;
    final QueryItem queryItem;

   static {
      String[] decoded = new String[2];
      String[] encoded = { "", "" };

      for (int n = 0; n < encoded.length; n++) {
         char[] chars = encoded[n].toCharArray();
         int length = chars.length;
         int index = 0;

         // each character is XORed with a rotating five-value key
         while (index < length) {
            int key;
            switch(index % 5) {
            case 0:
               key = 79;
               break;
            case 1:
               key = 125;
               break;
            case 2:
               key = 79;
               break;
            case 3:
               key = 12;
               break;
            default:
               key = 50;
            }

            chars[index] = (char)(chars[index] ^ key);
            index++;
         }

         decoded[n] = (new String(chars)).intern();
      }

      conditions = decoded;
   }

    RadioConditionItem(QueryItem queryItem) {
      super(queryItem);
      this.queryItem = queryItem;
      // conditions[0] labels orButton and conditions[1] labels andButton. Both are used as
      // resource keys, not as display text.
      this.orButton = new JRadioButton(QueryFrame.resources.getString(conditions[0]));
      this.andButton = new JRadioButton(QueryFrame.resources.getString(conditions[1]));
      this.add(this.orButton, 1, 2);
      this.add(this.andButton, 2, 2);
      // Called only after both buttons exist, because enableCondition dereferences them. The panel
      // therefore starts with the buttons hidden.
      this.enableCondition(false);
      ExclusiveRadioListener radioListener = new ExclusiveRadioListener(this, queryItem);
      this.orButton.addActionListener(radioListener);
      this.andButton.addActionListener(radioListener);
   }

   @Override
   void enableCondition(boolean enabled) {
      int flowControl = QueryFrame.flowControl;
      if (flowControl == 0) {
         if (!enabled) {
            // Disabling resets the stored condition value in the item's model to 0. The null check
            // skips this when no value is held.
            if (this.conditionValue != null) {
               this.queryItem.model.resetField(this.conditionValue, 0);
            }
         }

         this.orButton.setVisible(enabled);
         this.andButton.setVisible(enabled);
      }
   }

   @Override
   void updateState(OperatorCondition condition) {
      int flowControl = QueryFrame.flowControl;
      // The superclass update runs first, even when the condition is null.
      super.updateState(condition);
      // Clearing both buttons first means a null condition or an unrecognized operator leaves
      // neither selected.
      this.orButton.setSelected(false);
      this.andButton.setSelected(false);
      OperatorCondition current = condition;
      if (flowControl == 0) {
         if (current == null) {
            return;
         }

         current = condition;
      }

      int operator = current.getOperator();
      int expected = 1;
      if (flowControl == 0) {
         if (operator == expected) {
            this.andButton.setSelected(true);
            if (flowControl == 0) {
               return;
            }
         }

         operator = condition.getOperator();
         expected = 2;
      }

      if (operator == expected) {
         this.orButton.setSelected(true);
      }

   }
}
