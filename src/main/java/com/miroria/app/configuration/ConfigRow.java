/*
 * Represents one editable row of the configuration dialog's grid: a numbered label, a type combo
 * box, and name, value, two numeric and one extra text field. The constructor builds the widgets
 * and wires them to the shared listeners. addComponents and removeComponents put them into the
 * dialog's grid or take them out. loadFrom fills the fields from an XML node's attributes and
 * marks the row stored; validate copies and checks the entries into the row's fields; saveTo
 * appends them as text to a buffer. Most methods branch on the shared static
 * ConfigScreen.traceLevel and take their main path only when it is zero.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.Messages;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.data.Text;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.border.Border;

import org.w3c.dom.Node;

/**
 * Package-private; the static accessors at the end let the listener classes of this package read
 * and reset the private key, text, id, count and start fields.
 */
class ConfigRow {
   /**
    * Type key taken from options at the selected combo index by validate, or read from the node by
    * loadFrom.
    */
   private String key;
   String text;
   /**
    * Id of the value text kept through Text.setUserText; loadFrom fills the value field only when
    * it is positive.
    */
   private int textId;
   /**
    * Read from minField; validate requires at least 2 while minField is editable.
    */
   private int count;
   /**
    * Read from maxField; validate requires it to lie between 0 and count - 1.
    */
   private int start;
   /**
    * Id of the extra field's text, reset to 0 when that field is blank or locked.
    */
   private int extraId;
   private boolean active;
   /**
    * Set only by loadFrom, so true marks a row that was read from a node.
    */
   private boolean stored;
   /**
    * Zero-based row index, set to -1 by removeComponents.
    */
   int row;
   JLabel label;
   AComboBox typeBox;
   ATextField nameField;
   ATextField valueField;
   NumericTextField minField;
   NumericTextField maxField;
   ATextField extraField;
   /**
    * Type keys parallel to the six combo items: combo index i maps to options[i].
    */
   private String[] options;
   final ConfigDialog dialog;
   /**
    * Filled once by the static initializer; indexes 0 to 29 serve as attribute names, resource
    * keys, a format pattern and output fragments.
    */
   private static final String[] strings;

   ConfigRow(ConfigDialog dialog, int row) {
      int traceLevel = ConfigScreen.traceLevel;
      this.dialog = dialog;
      this.active = true;
      this.stored = false;
      this.label = new JLabel();
      this.typeBox = new AComboBox();
      this.nameField = new ATextField(16);
      this.valueField = new ATextField(16);
      this.minField = new NumericTextField(2, new DecimalFormat(strings[25]));
      this.maxField = new NumericTextField(1, new DecimalFormat(""));
      this.extraField = new ATextField(4);
      this.options = new String[]{"", "", "", "", "", ""};
      // Runs after the label is created, because setRow writes the label text.
      this.setRow(row);
      IdentifierDocument document = new IdentifierDocument(dialog, 30);
      this.nameField.setDocument(document);
      // nameChanged fires on each insert, remove or attribute change of this document.
      document.addDocumentListener(new FieldDocumentListener(this, dialog));
      this.nameField.setInputVerifier(new TextFieldVerifier(this, dialog));
      this.typeBox.addActionListener(new FieldActionListener(this, dialog));
      // The six items follow the order of options, and FieldActionListener relies on indexes 0, 1
      // and 3 to decide which fields are editable.
      this.typeBox.addItem(dialog.resources.getString(strings[24]));
      this.typeBox.addItem(dialog.resources.getString(strings[28]));
      this.typeBox.addItem(dialog.resources.getString(strings[27]));
      this.typeBox.addItem(dialog.resources.getString(strings[22]));
      this.typeBox.addItem(dialog.resources.getString(strings[23]));
      this.typeBox.addItem(dialog.resources.getString(strings[26]));
      // One focus listener is shared by all six inputs, so focus on any of them reports this row
      // to the dialog.
      FieldFocusListener focusListener = new FieldFocusListener(this, dialog);
      this.typeBox.addFocusListener(focusListener);
      this.nameField.addFocusListener(focusListener);
      this.valueField.addFocusListener(focusListener);
      this.minField.addFocusListener(focusListener);
      this.maxField.addFocusListener(focusListener);
      this.extraField.addFocusListener(focusListener);
      // In verbose mode each constructed row raises the shared traceLevel by one, which moves
      // later calls on every row onto their nonzero branches.
      if(AResource.verbose) {
         traceLevel++;
         ConfigScreen.traceLevel = traceLevel;
      }
   }

   void setRow(int row) {
      this.row = row;
      // Shows the one-based number: row 0 displays "1", and row -1 after removal displays "0".
      this.label.setText(row + 1 + "");
   }

   void addComponents() {
      // Grid row is row + 1 and the columns run 1 to 7, so row 0 lands on grid row 1 and no row
      // uses grid row 0.
      this.dialog.grid.add(this.label, this.row + 1, 1);
      this.dialog.grid.add(this.typeBox, this.row + 1, 2);
      this.dialog.grid.add(this.nameField, this.row + 1, 3);
      this.dialog.grid.add(this.valueField, this.row + 1, 4);
      this.dialog.grid.add(this.minField, this.row + 1, 5);
      this.dialog.grid.add(this.maxField, this.row + 1, 6);
      this.dialog.grid.add(this.extraField, this.row + 1, 7);
      this.setActive(true);
   }

   /**
    * Takes all seven widgets out of the grid, marks the row inactive and resets its index to -1.
    */
   void removeComponents() {
      this.dialog.grid.remove(this.label);
      this.dialog.grid.remove(this.typeBox);
      this.dialog.grid.remove(this.nameField);
      this.dialog.grid.remove(this.valueField);
      this.dialog.grid.remove(this.minField);
      this.dialog.grid.remove(this.maxField);
      this.dialog.grid.remove(this.extraField);
      this.setActive(false);
      this.setRow(-1);
   }

   public boolean isStored() {
      return this.stored;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isActive() {
      return this.active;
   }

   void setHighlighted(boolean highlighted) {
      Border border;
      // With traceLevel zero, a highlighted label gets an etched border and any other label a
      // 2-pixel empty border on every side. With a nonzero level, both cases use empty borders
      // that differ only in the top inset, 1 or 0.
      if(ConfigScreen.traceLevel == 0) {
         if(highlighted) {
            border = BorderFactory.createEtchedBorder();
         } else {
            border = BorderFactory.createEmptyBorder(2, 2, 2, 2);
         }
      } else {
         border = BorderFactory.createEmptyBorder(highlighted ? 1 : 0, 2, 2, 2);
      }

      this.label.setBorder(border);
   }

   void loadFrom(Node node) {
      int traceLevel = ConfigScreen.traceLevel;
      // Numeric attributes only take effect when positive, so 0 or a negative id leaves its field
      // untouched; active receives true as its default.
      AttributeMap map = new AttributeMap(node.getAttributes());
      this.key = map.getString(strings[15]);
      this.text = map.getString(strings[17]);
      this.textId = map.getInt(strings[19]);
      this.count = map.getInt(strings[20]);
      this.start = map.getInt(strings[16]);
      this.extraId = map.getInt(strings[21]);
      this.active = map.getBoolean(strings[18], true);
      if(traceLevel == 0) {
         if(this.key != null) {
            // a stored type is selected and can no longer be changed
            for(int i = 0; i < this.options.length; ++i) {
               // A match at index i selects combo item i; a key matching no option leaves the
               // selection as it was and the box enabled.
               if(this.key.equals(this.options[i])) {
                  this.typeBox.setSelectedIndex(i);
                  this.typeBox.setEnabled(false);
                  break;
               }
            }
         }

         // A stored name is shown and locked against editing.
         if(this.text != null) {
            this.nameField.setText(this.text);
            this.nameField.setEnabled(false);
         }

         // Stored values are ids resolved through Text.get.
         if(this.textId > 0) {
            this.valueField.setText(Text.get(this.textId));
         }

         if(this.count > 0) {
            this.minField.setValue(this.count);
         }

         if(this.start > 0) {
            this.maxField.setValue(this.start);
         }

         if(this.extraId > 0) {
            this.extraField.setText(Text.get(this.extraId));
         }
      } else {
         // On a nonzero traceLevel only the name and extra field are filled, the name guarded by
         // key and the extra text by textId.
         if(this.key != null) {
            this.nameField.setText(this.text);
            this.nameField.setEnabled(false);
         }

         if(this.textId > 0) {
            this.extraField.setText(Text.get(this.extraId));
         }
      }

      // Marked stored on both branches, whatever subset of fields was filled.
      this.stored = true;
   }

   void saveTo(StringBuffer buffer) {
      int traceLevel = ConfigScreen.traceLevel;
      String value = this.valueField.getText().trim();
      // The old id is passed in and replaced by the result, so the returned id is the one written
      // below.
      this.textId = Text.setUserText(this.textId, value);
      buffer.append(strings[2]);
      buffer.append(strings[10]);
      buffer.append(this.dialog.groupId);
      buffer.append(strings[5]);
      buffer.append(this.text);
      buffer.append(strings[6]);
      buffer.append(this.key);
      buffer.append(strings[13]);
      if(traceLevel == 0) {
         buffer.append(this.active ? strings[0] : strings[9]);
         if(this.count > 0) {
            buffer.append(strings[12]);
            buffer.append(this.count);
         }

         // key.equals throws NullPointerException on a null key, so saveTo needs a prior validate
         // or a loadFrom that found the key attribute.
         if(this.key.equals("")) {
            buffer.append(strings[3]);
            // Derived from count and start: with count 10 and start 3 this writes 6, then 3.
            buffer.append(this.count - this.start - 1);
            buffer.append(strings[7]);
            buffer.append(this.start);
            buffer.append(strings[4]);
         }

         buffer.append(strings[14]);
         buffer.append(strings[8]);
         buffer.append(this.textId);
         // Appended only when positive, matching validate, which resets extraId to 0 for a blank
         // extra field.
         if(this.extraId > 0) {
            buffer.append(strings[1]);
            buffer.append(this.extraId);
         }
      } else if(this.count > 0) {
         buffer.append(strings[1]);
         buffer.append(this.extraId);
      }

      buffer.append(strings[11]);
   }

   /**
    * With traceLevel zero, a row has a value when a type is selected and the trimmed name is
    * non-empty. Otherwise only the low bit of the selected index counts, so index 3 yields true
    * and index 2 false.
    */
   boolean hasValue() {
      int traceLevel = ConfigScreen.traceLevel;
      int selectedIndex = this.typeBox.getSelectedIndex();
      if(traceLevel != 0) {
         return (selectedIndex & 1) != 0;
      }

      if(selectedIndex < 0) {
         return false;
      }

      return this.nameField.getText().trim().length() > 0;
   }

   /**
    * Checks type, name, value, count, start and extra in that order and stops at the first
    * failure. Soft failures focus the field, play Messages.sound(1) and return false; a reserved
    * or non-identifier name throws IllegalCustomFieldException. On success, key, text, count,
    * start and extraId hold the entries for saveTo.
    */
   boolean validate() throws IllegalCustomFieldException {
      int traceLevel = ConfigScreen.traceLevel;
      int selectedIndex = this.typeBox.getSelectedIndex();
      if(traceLevel != 0) {
         // On a nonzero traceLevel the row passes when the chosen string has odd length; text must
         // be non-null here.
         String value = selectedIndex < this.text.length() ? this.text : this.valueField.getText().trim();
         return (value.length() & 1) != 0;
      }

      if(selectedIndex < 0) {
         this.typeBox.requestFocus();
         Messages.sound(1);
         return false;
      }

      // The index is known to be non-negative at this point.
      this.key = this.options[selectedIndex];
      this.text = this.nameField.getText().trim();
      // key and text are already updated when checkRow runs, even if the checks below then reject
      // the row.
      if(!this.dialog.checkRow(this.row)) {
         return false;
      }

      if(this.text.length() == 0) {
         this.nameField.requestFocus();
         Messages.sound(1);
         return false;
      }

      // The name is lowered before the lookup, so "Count" and "count" give the same lookup.
      if(this.dialog.reservedNames.contains(this.text.toLowerCase())) {
         this.nameField.requestFocus();
         throw new IllegalCustomFieldException(MessageFormat.format(this.dialog.resources.getString(strings[29]), "" + this.text + ""));
      }

      // names may only contain ASCII letters, digits and underscores
      for(int i = 0; i < this.text.length(); ++i) {
         char ch = this.text.charAt(i);
         // For example my_field2 passes, and my-field fails at the hyphen.
         if((ch < '0' || ch > '9') && (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && ch != '_') {
            throw new IllegalCustomFieldException(MessageFormat.format(this.dialog.resources.getString(strings[29]), "" + this.text + ""));
         }
      }

      String value = this.valueField.getText().trim();
      // After trimming, the value must be 1 to 1999 characters long; it is stored later, by
      // saveTo.
      if(value.length() == 0 || value.length() >= 2000) {
         this.valueField.requestFocus();
         Messages.sound(1);
         return false;
      }

      // Only editable numeric fields are read, so a type whose field FieldActionListener locked
      // keeps the 0 it set.
      if(this.minField.isEditable()) {
         try {
            // intValue keeps only the low 32 bits of the long.
            this.count = this.minField.getLongValue().intValue();
         } catch (ParseException e) {
            // an unparsable entry keeps the previous value
         }

         // A count of at least 2 makes the upper bound for start, count - 1, at least 1.
         if(this.count < 2) {
            this.minField.requestFocus();
            Messages.sound(1);
            return false;
         }
      }

      if(this.maxField.isEditable()) {
         try {
            this.start = this.maxField.getLongValue().intValue();
         } catch (ParseException e) {
            // an unparsable entry keeps the previous value
         }

         if(this.start < 0) {
            this.maxField.requestFocus();
            Messages.sound(1);
            return false;
         }

         // With count 5, start values 0 to 4 pass and 5 fails.
         if(this.start > this.count - 1) {
            this.maxField.requestFocus();
            Messages.sound(1);
            return false;
         }
      }

      String extra = this.extraField.getText().trim();
      // A non-blank extra text is stored and its id kept; a blank one clears extraId so saveTo
      // leaves it out.
      if(extra.length() > 0) {
         this.extraId = Text.setUserText(this.extraId, extra);
         return true;
      }

      this.extraId = 0;
      return true;
   }

   /**
    * Static accessors for the private fields; each setter below returns the value it stored.
    */
   static String getText(ConfigRow row) {
      return row.text;
   }

   static String getKey(ConfigRow row) {
      return row.key;
   }

   static int getTextId(ConfigRow row) {
      return row.textId;
   }

   static int setTextId(ConfigRow row, int textId) {
      row.textId = textId;
      return textId;
   }

   static String setText(ConfigRow row, String text) {
      row.text = text;
      return text;
   }

   static int setExtraId(ConfigRow row, int extraId) {
      row.extraId = extraId;
      return extraId;
   }

   static int setStart(ConfigRow row, int start) {
      row.start = start;
      return start;
   }

   static int setCount(ConfigRow row, int count) {
      row.count = count;
      return count;
   }

   // decodes the string table
   static {
      String[] encoded = new String[]{
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", "",
         "", "", "", "", "", "", "", "", "", ""
      };
      String[] decoded = new String[30];
      // Each character is XORed with a mask chosen by its position modulo 5, so position 7 uses
      // the mask of case 2.
      for(int index = 0; index < encoded.length; ++index) {
         char[] chars = encoded[index].toCharArray();
         for(int pos = 0; pos < chars.length; ++pos) {
            int mask;
            switch(pos % 5) {
            case 0:
               mask = 112;
               break;
            case 1:
               mask = 124;
               break;
            case 2:
               mask = 36;
               break;
            case 3:
               mask = 53;
               break;
            default:
               mask = 68;
            }

            chars[pos] = (char)(chars[pos] ^ mask);
         }

         // Interned, so equal decoded strings share one instance.
         decoded[index] = new String(chars).intern();
      }

      // Assigned only after the loop, so strings is never seen partly filled.
      strings = decoded;
   }
}
