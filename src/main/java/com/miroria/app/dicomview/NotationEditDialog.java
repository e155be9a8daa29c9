/*
 * Dialog that shows a numeric value read-only and lets the user attach a notation to it. The
 * notation comes from a combo box filled with six fixed entries, then entries saved in a
 * configuration properties file, then a head item that has no value. On OK, the chosen notation is
 * stored in the record tree together with the value. If the head item is chosen, the text typed in
 * the text field is used instead, and that typed notation is also written back to the file.
 * TextFieldVerifier checks the typed text before focus leaves the field.
 */
package com.miroria.app.dicomview;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.resource.Resource;

import java.awt.Dialog;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;

class NotationEditDialog extends BasicDialog
{
  AComboBox notationCombo = new AComboBox();
  NumericTextField valueField = new NumericTextField("", 5);
  ATextField textField = new ATextField(20);
  RecordTree tree;
  /**
   * Value shown in the read-only field and stored against the chosen notation.
   */
  double value;
  /**
   * Display text of the stored notation; it stays null until onOK stores something.
   */
  String resultText;
  /**
   * Cleared by TextFieldVerifier when the text field is left empty.
   */
  ComboItem pendingEntry;

  /**
   * Resource keys, the configuration file name, the property key prefix, the fixed entries and the
   * file header, filled in fixed slot order by the static block.
   */
  private static final String[] encodedStrings;

  String getResultText()
  {
    return this.resultText;
  }

  NotationEditDialog(Dialog owner, RecordTree tree, double value)
  {
    super(owner, null);

    // The cast assumes the bundle loaded for this name is an AResource.
    final AResource resource = (AResource) ResourceBundle.getBundle(Resource.class.getName());

    this.setTitle(resource.getString(encodedStrings[9]));

    this.tree = tree;
    this.value = value;

    final FormPanel content = (FormPanel) this.getContentPanel();

    content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

    // The six fixed notations come first, in this order, before any entries read from the file.
    addEntry(encodedStrings[11]);
    addEntry(encodedStrings[4]);
    addEntry(encodedStrings[5]);
    addEntry(encodedStrings[2]);
    addEntry(encodedStrings[8]);
    addEntry(encodedStrings[3]);

    // If the file is missing or unreadable, the IOException is swallowed and only the fixed
    // entries remain, with entryIndex still 0.
    try
    {
      // properties is already set here: its field initializer runs after super() and before this
      // body, even though it is declared lower down.
      properties.load(new FileInputStream(new File(AGlobal.getConfigDir(),
                                                   encodedStrings[10])));

      // Keys are read as prefix plus 0, 1, 2 and so on, and reading stops at the first missing
      // key. For example, with keys 0, 1 and 3 only 0 and 1 are loaded. entryIndex then ends at 2,
      // the slot onOK will use.
      for (this.entryIndex = 0; this.entryIndex < 99; ++this.entryIndex)
      {
        final String property = properties.getProperty(encodedStrings[1]
                                                       + this.entryIndex);

        // In a non-zero mode no saved entry is added, and entryIndex stays at 0.
        if (DCMImage.mode != 0)
          break;

        if (DCMImage.mode == 0)
        {
          if ((property == null) && DCMImage.mode == 0)
            break;

          addEntry(property);
        }
      }
    }
    catch (IOException e)
    {
    }

    // The head item has a null value and is added after every notation. Choosing it makes onOK use
    // the text field's contents.
    final ComboItem head = new ComboItem(this,
                                         null,
                                         resource.getString(encodedStrings[7]));

    this.notationCombo.addItem(head);
    this.notationCombo.setMaximumRowCount(16);

    // This label uses the same resource key as the head item's text. It starts hidden, together
    // with the text field.
    final JLabel label = new JLabel(resource
        .getString(encodedStrings[7]));

    this.notationCombo.addItemListener(new ComboItemListener(this, label));
    // The value can be seen but not edited, because it comes from the caller.
    this.valueField.setEditable(false);
    this.valueField.setValue(value);

    content.add(new JLabel(resource.getString(encodedStrings[0])),
                this.valueField,
                2,
                1);

    content.add(new JLabel(resource.getString(encodedStrings[6])),
                this.notationCombo,
                2,
                1);

    content.add(label, this.textField, 3, 1);

    label.setVisible(false);
    this.textField.setVisible(false);

    // The verifier runs when focus tries to leave the text field and can keep focus there.
    this.textField.setInputVerifier(new TextFieldVerifier(this));

    this.pack();
  }

  /**
   * Builds the display text from Dictionary.getDNA and Text.get. The raw value is kept on the item
   * so that onOK stores the notation itself, not its display text.
   */
  void addEntry(String value)
  {
    final String text = Text.get(Dictionary.getDNA(value));

    this.notationCombo.addItem(new ComboItem(this, value, text));
  }

  @Override
  public void onOK()
  {
    final ComboItem selectedItem = (ComboItem) this.notationCombo
        .getSelectedItem();

    // In a non-zero mode nothing is stored and super.onOK is not reached.
    if (DCMImage.mode != 0)
      return;

  // A predefined item is stored and the code breaks out to super.onOK. The head item, whose value
  // is null, falls through to the typed-text path.
  storeEntry:
    if (selectedItem != null)
    {
      String notation = selectedItem.value;

      if (DCMImage.mode == 0)
      {
        if (notation != null)
        {
          this.tree.store(selectedItem.value, this.value, null);
          this.resultText = selectedItem.label;

          if (DCMImage.mode == 0)
            break storeEntry;
        }

        // The text is taken as typed; the verifier's trim affects only its own check.
        notation = this.textField.getText();
      }

      // A typed notation is stored and remembered in the configuration file
      final String text = Text.get(Dictionary.getDNA(notation));

      this.tree.store(notation, this.value, null);
      this.resultText = text;
      // The typed notation goes under key prefix plus entryIndex. entryIndex is not advanced, so a
      // second OK on the same instance would reuse that key.
      this.properties.setProperty(encodedStrings[1] + this.entryIndex,
                                  notation);

      // properties still holds every loaded entry, so the whole set is written back together with
      // the new one.
      try
      {
        this.properties
            .store(new FileOutputStream(new File(AGlobal.getConfigDir(),
                                                 encodedStrings[10])),
                   encodedStrings[12]);
      }
      catch (IOException e)
      {
        // A failed write is reported, but the dialog still completes through super.onOK.
        ErrorReport.process(e);
      }
    }

    super.onOK();
  }

  /**
   * Entries read from the configuration file plus any typed notation, saved as one file.
   */
  Properties properties = new Properties();
  /**
   * Number of the first key not found while loading, and the slot where onOK saves a typed
   * notation.
   */
  int entryIndex;

  static
  {
    final String[] fields = new String[13];
    int fieldIndex = 0;
    String currentField = "";
    // state starts at -1, so the default branch fills slot 0 first. Each later case fills the
    // current slot, then sets the next slot and state. Case 11 fills slot 12 and ends the loop.
    int state = -1;

    // Decodes the obfuscated string constants one after another
  fieldLoop:
    while (true)
    {
      final char[] chars = currentField.toCharArray();
      final int charCount = chars.length;
      int charIndex = 0;

      while (true)
      {
        // A string is finished once every one of its characters has been masked.
        if (charCount <= charIndex)
        {
          final String value = new String(chars).intern();

          switch (state)
          {
            case 0:
              fields[fieldIndex] = value;
              fieldIndex = 2;
              currentField = "";
              state = 1;
              continue fieldLoop;
            case 1:
              fields[fieldIndex] = value;
              fieldIndex = 3;
              currentField = "";
              state = 2;
              continue fieldLoop;
            case 2:
              fields[fieldIndex] = value;
              fieldIndex = 4;
              currentField = "";
              state = 3;
              continue fieldLoop;
            case 3:
              fields[fieldIndex] = value;
              fieldIndex = 5;
              currentField = "";
              state = 4;
              continue fieldLoop;
            case 4:
              fields[fieldIndex] = value;
              fieldIndex = 6;
              currentField = "";
              state = 5;
              continue fieldLoop;
            case 5:
              fields[fieldIndex] = value;
              fieldIndex = 7;
              currentField = "";
              state = 6;
              continue fieldLoop;
            case 6:
              fields[fieldIndex] = value;
              fieldIndex = 8;
              currentField = "";
              state = 7;
              continue fieldLoop;
            case 7:
              fields[fieldIndex] = value;
              fieldIndex = 9;
              currentField = "";
              state = 8;
              continue fieldLoop;
            case 8:
              fields[fieldIndex] = value;
              fieldIndex = 10;
              currentField = "";
              state = 9;
              continue fieldLoop;
            case 9:
              fields[fieldIndex] = value;
              fieldIndex = 11;
              currentField = "";
              state = 10;
              continue fieldLoop;
            case 10:
              fields[fieldIndex] = value;
              fieldIndex = 12;
              currentField = "";
              state = 11;
              continue fieldLoop;
            case 11:
              fields[fieldIndex] = value;
              break fieldLoop;
            default:
              fields[fieldIndex] = value;
              fieldIndex = 1;
              currentField = "";
              state = 0;
              continue fieldLoop;
          }
        }

        final char c = chars[charIndex];

        char mask;

        // The mask repeats every five characters, chosen by charIndex modulo 5.
        if (charIndex % 5 == 0)
          mask = 120;
        else if (charIndex % 5 == 1)
          mask = 25;
        else if (charIndex % 5 == 2)
          mask = 122;
        else if (charIndex % 5 == 3)
          mask = 39;
        else
          mask = 101;

        chars[charIndex] = (char) (c ^ mask);
        ++charIndex;
      }
    }

    // Published only after all 13 slots are filled, so no instance sees a partial array.
    encodedStrings = fields;
  }
}
