/*
 * Read-only table model for an ASummaryTable whose columns are built once in the constructor from
 * the table's columnNames. A calculator variable takes its dictionary label, and a name with a
 * double quote after its first character takes the text after the quote, while the entry is cut
 * back to the part before it. getValueAt looks up the column's dictionary type and may return a
 * new Variable wrapping a Variable cell's text with decoded strings; otherwise it returns the
 * stored value. clear removes all rows.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.data.Dictionary;

import javax.swing.table.DefaultTableModel;

class SummaryTableModel extends DefaultTableModel {
   final ASummaryTable table;

   SummaryTableModel(ASummaryTable table) {
      this.table = table;
      boolean flowFlag = DataFrame.flowFlag;
      int index = 0;

      while(index < table.columnNames.size()) {
         String name = table.columnNames.get(index);
         String label = "";
         // position first holds 1 for variables and 0 otherwise, then is reused for the index of
         // the first double quote (character 34).
         int position = Calculator.isVariable(name) ? 1 : 0;
         if (!flowFlag) {
            if (position != 0) {
               label = Dictionary.getLabel(name);
            }

            position = name.indexOf(34);
         }

         if (!flowFlag) {
            // A quote at index 0 does not count, so only names with text before the quote are
            // split: for x "Sum" position is 2 and the entry becomes x.
            if (position > 0) {
               label = name.substring(position + 1);
               if (!flowFlag) {
                  if (label.endsWith("")) {
                     label = label.substring(0, label.length() - 1);
                  }

                  label = label.trim();
                  String variableName = name.substring(0, position).trim();
                  // Replacing the entry means later lookups by column index, as in getValueAt, use
                  // the bare variable name.
                  table.columnNames.set(index, variableName);
               }
            }

            // Spaces in the label are replaced with a decoded string and the result sits between
            // two more decoded strings, so header text depends on the string table.
            this.addColumn(SummaryTableModel.summaryStrings[5] + label.replace(" ", SummaryTableModel.summaryStrings[2]) + SummaryTableModel.summaryStrings[4]);
            ++index;
         }

         if (flowFlag) {
            break;
         }
      }

   }

   public boolean isCellEditable(int row, int col) {
      return false;
   }

   public Object getValueAt(int row, int col) {
      boolean flowFlag = DataFrame.flowFlag;
      Object value = super.getValueAt(row, col);
      // The dictionary type is looked up by the column's name, so columnNames needs an entry for
      // every column index.
      Object result = Dictionary.getType(this.table.columnNames.get(col));
      if (!flowFlag) {
         if (result.equals("")) {
            result = value;
            if (flowFlag) {
               return result;
            }

            if (result instanceof Variable) {
               String text = ((Variable)value).toString();
               String wrapped = SummaryTableModel.summaryStrings[0] + text.replaceAll(SummaryTableModel.summaryStrings[3], SummaryTableModel.summaryStrings[2]) + SummaryTableModel.summaryStrings[1];
               // A new Variable is built from the wrapped text on each call, so the stored cell is
               // never changed.
               Variable variable = new Variable(null);
               variable.Assign(wrapped);
               return variable;
            }
         }

         result = value;
      }

      return result;
   }

   public void clear() {
      boolean flowFlag = DataFrame.flowFlag;

      // Rows are removed from the front until none remain, and DefaultTableModel fires a deletion
      // event for each one.
      while(this.getRowCount() > 0) {
         this.removeRow(0);
         if (flowFlag) {
            break;
         }
      }

   }
   private static final String[] summaryStrings;
   // The strings are stored XOR-encoded and decoded once when the class is loaded.
   static {
      String[] encoded = { "", "", "", "", "", "" };
      String[] decoded = new String[encoded.length];

      for (int index = 0; index < encoded.length; index++) {
         char[] chars = encoded[index].toCharArray();

         for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch(pos % 5) {
               case 0:
                   key = 72;
                   break;
               case 1:
                   key = 98;
                   break;
               case 2:
                   key = 48;
                   break;
               case 3:
                   key = 107;
                   break;
               default:
                   key = 48;
            }

            chars[pos] = (char)(chars[pos] ^ key);
         }

         decoded[index] = new String(chars).intern();
      }

      summaryStrings = decoded;
   }

}
