/*
 * Edits password policy settings in a dialog: the constructor lays out numeric fields and a
 * strength combo box, loadValues fills them from AProperties, and onOK checks them and writes them
 * back. Property keys, captions and the title all come through the strings table, which the static
 * block fills when the class initializes, so it is ready before the constructor runs. onOK turns
 * on AProperties batch mode before writing and ends with save(true) followed by the base dialog's
 * OK handling. Any early return skips both of these steps.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.Messages;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.authentication.PasswordStrength;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.StringHlpr;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;

class PasswordPolicyDialog extends BasicDialog
{
  /**
   * Each numeric field is read back as a Number in onOK, and a null Number is stored as an empty
   * property value.
   */
  NumericTextField minLength = new NumericTextField();
  NumericTextField maxLength = new NumericTextField();
  NumericTextField minAge = new NumericTextField();
  NumericTextField maxAge = new NumericTextField();
  NumericTextField historyCount = new NumericTextField();
  /**
   * Holds a leading resource text entry followed by every PasswordStrength constant; the text
   * entry stands for the strings[3] setting that loadValues and onOK exchange.
   */
  AComboBox strengthCombo = new AComboBox();

  public PasswordPolicyDialog()
  {
    super(AGlobal.getFrame(), SetupDialog.getResource().getString(strings[19]));
    AResource resource = SetupDialog.getResource();
    FormPanel contentPanel = (FormPanel)getContentPanel();

    // Each block pairs a caption with its field on one form row, adds a second caption on that
    // row, and gives the field an empty DecimalFormat pattern and a two-column width.
    JLabel label = new JLabel(resource.getString(strings[17]));
    contentPanel.add(label, minLength, 1, 1);
    label = new JLabel(resource.getString(strings[12]));
    contentPanel.add(label, 1, 1);
    minLength.setFormat(new DecimalFormat(""));
    minLength.setColumns(2);

    label = new JLabel(resource.getString(strings[11]));
    contentPanel.add(label, maxLength, 2, 1);
    label = new JLabel(resource.getString(strings[13]));
    contentPanel.add(label, 2, 1);
    maxLength.setFormat(new DecimalFormat(""));
    maxLength.setColumns(2);

    label = new JLabel(resource.getString(strings[20]));
    contentPanel.add(label, minAge, 3, 1);
    label = new JLabel(resource.getString(strings[14]));
    contentPanel.add(label, 3, 1);
    minAge.setFormat(new DecimalFormat(""));
    minAge.setColumns(2);

    label = new JLabel(resource.getString(strings[16]));
    contentPanel.add(label, maxAge, 4, 1);
    label = new JLabel(resource.getString(strings[15]));
    contentPanel.add(label, 4, 1);
    maxAge.setFormat(new DecimalFormat(""));
    maxAge.setColumns(2);

    label = new JLabel(resource.getString(strings[18]));
    contentPanel.add(label, strengthCombo, 6, 1);
    label = new JLabel("");
    contentPanel.add(label, 6, 2);
    // The first item is the same resource text that loadValues selects when no strength is stored.
    strengthCombo.addItem(resource.getString(strings[0]));
    for (PasswordStrength passwordStrength : PasswordStrength.values()) {
      strengthCombo.addItem(passwordStrength);
    }
    // Values are loaded only after the combo box is filled, so that the stored strength can be
    // selected, and pack runs last so that the window fits the filled fields.
    loadValues();
    pack();
  }

  private void loadValues()
  {
    // A missing property defaults to an empty string, which leaves the field blank.
    String value = AProperties.get(strings[2], "");
    minLength.setText(value);
    value = AProperties.get(strings[1], "");
    maxLength.setText(value);
    value = AProperties.get(strings[5], "");
    minAge.setText(value);
    value = AProperties.get(strings[7], "");
    maxAge.setText(value);
    value = AProperties.get(strings[6], "");
    historyCount.setText(value);
    // The strength property defaults to strings[3]. That value, in any letter case, selects the
    // leading text entry. Any other value is turned into a PasswordStrength, with VERY_WEAK passed
    // as the fallback.
    value = AProperties.get(strings[4], strings[3]);
    Object obj = SetupDialog.getResource().getString(strings[0]);
    if (!value.equalsIgnoreCase(strings[3])) {
      obj = StringHlpr.getEnumFromString(PasswordStrength.class, value, PasswordStrength.VERY_WEAK);
    }
    strengthCombo.setSelectedItem(obj);
  }

  @Override
  public void onOK()
  {
    // Batch mode is switched on before any of the AProperties.set calls below.
    AProperties.setBatchMode(true);
    int minPasswordAge = 0;
    int maxPasswordAge = 0;
    // getNumberValue can throw ParseException; the catch at the end reports it and returns before
    // saving.
    try {
      Number n = maxLength.getNumberValue();
      if (n != null) {
        boolean isBlank = "".equals(n.toString());
        if (!isBlank) {
          minPasswordAge = n.intValue();
        }
      }
      n = minAge.getNumberValue();
      if (n != null) {
        boolean isZeroLength = "".equals(n.toString());
        if (!isZeroLength) {
          maxPasswordAge = n.intValue();
        }
      }
      // When both values are positive and the first is larger, say 10 against 5, this beeps,
      // copies maxLength's text into minAge, focuses it and returns before any property is
      // written. A zero or blank value on either side, as in 10 against 0, skips the check.
      if (minPasswordAge > 0 && maxPasswordAge > 0 && minPasswordAge > maxPasswordAge) {
        Messages.sound(1);
        minAge.setText(maxLength.getText());
        minAge.requestFocus();
        return;
      }
      // Each field is stored as its number's string form, or as an empty string when no number is
      // available, under the same keys that loadValues reads.
      n = minLength.getNumberValue();
      if (n != null) {
        AProperties.set(strings[2], n.toString());
      } else {
        AProperties.set(strings[2], "");
      }
      n = maxLength.getNumberValue();
      if (n != null) {
        AProperties.set(strings[1], n.toString());
      } else {
        AProperties.set(strings[1], "");
      }
      n = minAge.getNumberValue();
      if (n != null) {
        AProperties.set(strings[5], n.toString());
      } else {
        AProperties.set(strings[5], "");
      }
      n = maxAge.getNumberValue();
      if (n != null) {
        AProperties.set(strings[7], n.toString());
      } else {
        AProperties.set(strings[7], "");
      }
      n = historyCount.getNumberValue();
      if (n != null) {
        AProperties.set(strings[6], n.toString());
      } else {
        AProperties.set(strings[6], "");
      }
      if (minPasswordAge > 0 && maxPasswordAge > 0 && minPasswordAge > maxPasswordAge) {
        ErrorReport.process(null, strings[9], strings[10]);
        return;
      }
    } catch (ParseException ex) {
      ErrorReport.process(ex, strings[9], strings[8]);
      return;
    }
    // The leading text entry, or any selection that is not a PasswordStrength, is stored as
    // strings[3]. A constant is stored by its id string, which loadValues converts back into the
    // enum.
    Object strength = strengthCombo.getSelectedItem();
    String val;
    if (!(strength instanceof PasswordStrength)) {
      val = strings[3];
    } else {
      val = ((PasswordStrength)strength).getIdString();
    }
    AProperties.set(strings[4], val);
    // save(true) runs only after every property has been set, and the base dialog's OK handling
    // follows it.
    AProperties.save(true);
    super.onOK();
  }

  private static final String[] strings;
  static {
    // each entry is XOR-decoded with a repeating five-value key
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", ""
    };
    // The table is decoded once at class initialization; every entry uses the same position-based
    // key sequence, which restarts at its first value for each string.
    String[] values = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      char[] cipher = encoded[index].toCharArray();
      int i = 0;
      while (i < cipher.length) {
        int key;
        switch (i % 5) {
        case 0:
          key = 127;
          break;
        case 1:
          key = 59;
          break;
        case 2:
          key = 75;
          break;
        case 3:
          key = 112;
          break;
        default:
          key = 56;
          break;
        }
        cipher[i] = (char)(cipher[i] ^ key);
        i++;
      }
      // Interning means equal decoded entries share one String instance.
      values[index] = new String(cipher).intern();
    }
    strings = values;
  }
}
