/*
 * Swing dialog that shows the order data for one record, checks it, and submits it to the
 * analyzer. The constructor sets up a logger, adds read-only fields to the form, and loads the
 * analyzer settings into an Analyzer through Analyzer.read. It then fills the fields from the
 * record tree, or from fixed table texts when there is no tree. It ends by calling submit, which
 * writes the id back into the tree, checks it, and enables or disables OK based on Queries.c.
 * Pressing OK runs Queries.a through execute before the dialog closes.
 */
package com.miroria.app.interfaces.delfia;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.delfia.resource.Resource;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.hs.formlayout.FormPanel;

public class Request extends BasicDialog {
  /**
   * Static and reassigned by every constructor, so submit can read it through the class name.
   */
  static ResourceBundle bundle;
  boolean optionSelected = false;
  ATextField idField = new ATextField(10);
  ATextField sourceField = new ATextField(10);
  ATextField valueField = new ATextField(10);
  ATextField extraField = new ATextField(10);
  ACheckBox checkBox = new ACheckBox();
  RecordTree tree = null;
  Analyzer analyzer;
  Logger logger;

  public Request(RecordTree tree) {
    super(AGlobal.getFrame(), "");
    boolean hide = Analyzer.disabled;
    this.tree = tree;

    try {
      logger = Logger.getLogger(strings[1]);
      
      // Turning off the parent handlers keeps records from also reaching the root logger's
      // handlers, which would print them a second time.
      logger.setUseParentHandlers( false );
      ConsoleHandler consoleHandler = new ConsoleHandler(  );
      consoleHandler.setLevel( Level.FINEST );
      logger.addHandler( consoleHandler );
      logger.setLevel( Level.FINEST );
      
      // Rotates over 4 files of about 60000 bytes each and appends to existing files rather than
      // truncating them.
      FileHandler fileHandler = new FileHandler( strings[19], 60000, 4, true );
      fileHandler.setFormatter( new SimpleFormatter(  ) );
      logger.addHandler( fileHandler );
      
    } catch (IOException ioe) {
      // A failure here leaves the console handler attached but adds no file handler.
      ErrorReport.process(ioe);
    }

    bundle = ResourceBundle.getBundle(Resource.class.getName());
    setTitle(bundle.getString(strings[18]));
    FormPanel panel = getMainPanel();

    panel.add(
        new JLabel(bundle.getString(strings[20])),
        idField,
        1,
        1);
    panel.add(
        new JLabel(bundle.getString(strings[14])),
        sourceField,
        2,
        1);
    panel.add(
        new JLabel(bundle.getString(strings[3])),
        valueField,
        4,
        1);
    panel.add(
        new JLabel(bundle.getString(strings[2])),
        extraField,
        5,
        1);
    panel.add(
        new JLabel(bundle.getString(strings[10])),
        checkBox,
        6,
        1);

    panel.add(new JLabel(" "), 14, 1);
    panel.add(new JLabel(" "), 20, 1);

    idField.setEditable(false);
    idField.setBackground(Color.white);
    sourceField.setEditable(false);
    sourceField.setBackground(Color.white);
    valueField.setEditable(false);
    valueField.setBackground(Color.white);
    extraField.setEditable(false);
    extraField.setBackground(Color.white);
    Properties props = new Properties();

    // The settings file sits in a subdirectory of the user directory. If it cannot be opened or
    // read, the error is only logged and analyzer stays null; that null is later passed to
    // Queries.
    try {
      File propertiesDir = new File(AGlobal.getUserDir(), strings[7]
          );
      File propertiesFile = new File(propertiesDir, strings[5]);
      props.load(new FileInputStream(propertiesFile));
      analyzer = Analyzer.read(props);
    } catch (IOException ioe) {
      logger.log(Level.SEVERE, ioe.getMessage());
    }

    // The flag is static, so this affects every Analyzer instance, not just this dialog's.
    Analyzer.setShowRequests(true);
    if (!hide) {
      if (tree != null) {
        Variable var = tree.get(strings[17], null);
        if (var != null) {
          idField.setText(var.toString());
        }
        // The setting picks the source text: 0 uses the current record id, while 1 and 2 each use
        // a different tree variable. String concatenation turns a missing variable into the text
        // "null", and any other value leaves the field empty.
        int n = AProperties.getInt(strings[4], 0);
        if (hide || (n == 0)) {
          sourceField.setText(tree.getCurrentRecordId(strings[13]) + "");
        }
        if (hide || (n == 1)) {
          sourceField.setText( (tree.get(strings[12], null) + "").toString());
        }
        if (n == 2) {
          sourceField.setText( (tree.get(strings[8], null) + "").toString());
        }

        var = tree.get(strings[11], null);

        if (hide || (var != null)) {
          valueField.setText(var.toString());
        }
        var = tree.get(strings[16], null);

        if (hide || (var != null)) {
          extraField.setText(var.toString());
        }
      } else {
        // Used when there is no record tree, as in main.
        idField.setText(strings[9]);
        sourceField.setText(strings[0]);
        valueField.setText(strings[15]);
        extraField.setText(strings[6]);
      }
    } else {
      extraField.setText(strings[6]);
    }

    // Runs at construction, so OK already starts enabled or disabled before the user acts.
    submit(tree);
    pack();
  }

  /**
   * Expects the first component of the control panel to be a JButton, otherwise the cast throws.
   */
  void submit(RecordTree tree) {
    boolean hide = Analyzer.disabled;
    RecordTree tree1 = tree;

    if (!hide) {
      if (tree != null) {
        tree1 = tree;

        // Writes the displayed id back into the tree under the same key it was read from.
        tree1.store(strings[17], idField.getText(), null);
      }
    } else {
      tree1.store(strings[17], idField.getText(), null);
    }

    int len = 0;

    JButton okButton = (JButton) getControlPanel().getComponent(0);
    String value = idField.getText();

    // An empty id, or one longer than 15 characters, makes the id field editable and focused so it
    // can be corrected; for example, a 16-character id gets this treatment.
    if (hide || (value.length() != 0)) {
      len = value.length();

      if (!hide) {
        if (len > 15) {
          len = 0;

          idField.setEditable(true);
          idField.requestFocus();
        }
      } else {
        idField.setEditable(true);
        idField.requestFocus();
      }

    } else {
      len = 0;

      idField.setEditable(true);
      idField.requestFocus();
    }

    // The checkbox state is captured here, and execute later reuses it. Toggling the box after
    // submit has run does not change what execute sends.
    optionSelected = checkBox.isSelected();

    Queries queries = new Queries(optionSelected);
    // Uses the field this.tree, which the constructor set before calling submit.
    int s = queries.c(this.tree, analyzer);

    if (hide || (s == 0)) {
      okButton.setEnabled(true);
    } else {
      // The message key is built from a table entry followed by the status number, for example
      // status 3 appends "3". Each nonzero code needs its own bundle entry, or getString throws
      // MissingResourceException.
      JOptionPane.showMessageDialog(
          AGlobal.getFrame(),
          Request.bundle.getString(strings[22] + String.valueOf(s)),
          strings[
                                   23],
          JOptionPane.INFORMATION_MESSAGE);
      okButton.setEnabled(false);

      if (hide) {
        return;
      }

    }
    if (hide) {
      okButton.setEnabled(true);
    }
  }

  @Override
  public void setVisible(boolean state) {
    super.setVisible(state);
  }

  @Override
  public void onOK() {
    // The order is run before the base class closes the dialog, and the result of execute is not
    // checked.
    execute();
    super.onOK();
  }

  boolean execute() {
    Queries queries = new Queries(optionSelected);
    return queries.a(tree, analyzer);
  }

  /**
   * Build the current timestamp in a string with the format
   * YYMMDDHHmm
   * @return the timestamp string
   */
  static String buildTimestamp() {
    Calendar calendar = Calendar.getInstance();
    DecimalFormat decimalFormat = new DecimalFormat(strings[21]);
    StringBuffer stringBuffer = new StringBuffer();
    // Taking the year modulo 100 keeps its last two digits, and the month needs + 1 because
    // Calendar months start at 0.
    stringBuffer.append(decimalFormat.format(calendar.get(Calendar.YEAR) % 100));
    stringBuffer.append(decimalFormat.format(calendar.get(Calendar.MONTH) + 1));
    stringBuffer.append(decimalFormat.format(calendar.get(Calendar.DATE)));
    stringBuffer.append(decimalFormat.format(calendar.get(Calendar.HOUR_OF_DAY)));
    stringBuffer.append(decimalFormat.format(calendar.get(Calendar.MINUTE)));

    return stringBuffer.toString();
  }

  /**
   * Opens the dialog without a record and exits afterwards.
   * @param args ignored
   */
  public static void main(String[] args) {
    // Opens the dialog with no record tree, so the constructor's fixed-text branch fills the
    // fields.
    new Request(null).setVisible(true);
    System.exit(0);
  }

  static final String[] strings;
  static {
    // the string table is stored masked and decoded once when the class is loaded
    String[] decodedStrings = new String[24];
    decodedStrings[0] = decode("");
    decodedStrings[1] = decode("");
    decodedStrings[2] = decode("");
    decodedStrings[3] = decode("");
    decodedStrings[4] = decode("");
    decodedStrings[5] = decode("");
    decodedStrings[6] = decode("");
    decodedStrings[7] = decode("");
    decodedStrings[8] = decode("");
    decodedStrings[9] = decode("");
    decodedStrings[10] = decode("");
    decodedStrings[11] = decode("");
    decodedStrings[12] = decode("");
    decodedStrings[13] = decode("");
    decodedStrings[14] = decode("");
    decodedStrings[15] = decode("");
    decodedStrings[16] = decode("");
    decodedStrings[17] = decode("");
    decodedStrings[18] = decode("");
    decodedStrings[19] = decode("");
    decodedStrings[20] = decode("");
    decodedStrings[21] = decode("");
    decodedStrings[22] = decode("");
    decodedStrings[23] = decode("");
    strings = decodedStrings;
  }

  /**
   * Uses the same position-modulo-5 XOR scheme as Analyzer but with its own keys and no
   * single-character step; for example index 4 gives the default key 42.
   */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int key;
      switch (index % 5) {
        case 0:
          key = 14;
          break;
        case 1:
          key = 93;
          break;
        case 2:
          key = 123;
          break;
        case 3:
          key = 56;
          break;
        default:
          key = 42;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    return new String(chars).intern();
  }

}
