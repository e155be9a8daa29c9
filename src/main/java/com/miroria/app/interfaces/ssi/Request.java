/*
 * Shows a dialog listing result rows read from the database and, in request mode, copies the
 * chosen row's date, three numeric values and the analyzer type into the record tree before
 * writing an update back. The constructor sets up logging, loads analyzer settings from a
 * properties file, fills the form fields from the tree, queries the rows into the table model,
 * then calls syncSample. onOK reads the selected row and calls updateRecord before closing. Every
 * key, SQL fragment and label comes from the static strings table, which the static initializer
 * fills before any constructor runs.
 */
package com.miroria.app.interfaces.ssi;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.ssi.resource.Resource;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.hs.formlayout.FormPanel;

public class Request extends BasicDialog {
	/**
	 * Static, so every new dialog reloads it and replaces the shared bundle.
	 */
	static ResourceBundle bundle;
  ATextField sampleNumberField = new ATextField(10);
  ATextField patientIdField = new ATextField(10);
  ATextField recordDateField = new ATextField(10);
  ATextField remarksField = new ATextField(10);

	JTable resultTable = new JTable();
	RecordTree recordTree = null;
	Analyzer analyzer;
	ResultTableModel tableModel = null;
  /**
   * When true, the sample, patient and date fields are shown, the query is filtered by sample
   * number, and onOK writes the selected row back.
   */
  boolean requestMode = false;

  Logger logger;

  public Request(RecordTree tree, boolean requestMode) {
    super(AGlobal.getFrame(), "");

    this.requestMode = requestMode;
    recordTree = tree;

    try {
      // Parent handlers are switched off, so records reach only the console handler and the file
      // handler added below.
      logger = Logger.getLogger(strings[9]);
      logger.setUseParentHandlers(false);
      ConsoleHandler ch = new ConsoleHandler();
      ch.setLevel(Level.FINEST);
      logger.addHandler(ch);
      logger.setLevel(Level.FINEST);
      // Rotates over up to four files of about 60000 bytes each, appending to existing files.
      FileHandler fh = new FileHandler(strings[5], 60000, 4, true);
      fh.setFormatter(new SimpleFormatter());
      logger.addHandler(fh);
    } catch(IOException e) { ErrorReport.process(e); }

    Properties pro = new Properties();

    try {
      // The config file is read from user dir / strings[19] / strings[15]; a read failure is only
      // logged.
      File propFile = new File(AGlobal.getUserDir(), strings[19]);

      // Read configuration from the config file

      File sysFile = new File(propFile, strings[15]);
      pro.load( new FileInputStream( sysFile ) );
      analyzer = Analyzer.read( pro );

    } catch (IOException e) {
      logger.log(Level.SEVERE, e.getMessage());
    }

    bundle = ResourceBundle.getBundle(Resource.class.getName());

    setTitle(bundle.getString(strings[10]));

  	analyzer.prepare();

    tableModel = new ResultTableModel(this);
    resultTable.setModel(tableModel);

    FormPanel panel = getMainPanel();

    // The sample, patient and date rows appear only in request mode; the remarks field and the
    // table are added in both modes.
    if (requestMode) {
    panel.add(new JLabel(bundle.getString(strings[11])),sampleNumberField, 1, 1);
    panel.add(new JLabel(bundle.getString(strings[4])),patientIdField, 2, 1);
    panel.add(new JLabel(bundle.getString(strings[18])),recordDateField, 4, 1);
    }

    panel.add(new JLabel(bundle.getString(strings[12])),remarksField, 5, 1);

    JScrollPane scrollPane = new JScrollPane(resultTable);
    panel.add(new JLabel(""), scrollPane, 6, 2);

    panel.add(new JLabel(" "), 14, 1);
    panel.add(new JLabel(" "), 14, 2);
    panel.add(new JLabel(" "), 20, 1);

    // All four fields start read-only; syncSample may later make the sample field editable.
    sampleNumberField.setEditable(false);
    sampleNumberField.setBackground(Color.white);
    patientIdField.setEditable(false);
    patientIdField.setBackground(Color.white);
    recordDateField.setEditable(false);
    recordDateField.setBackground(Color.white);
    remarksField.setEditable(false);
    remarksField.setBackground(Color.white);

    if (tree != null) {
      Variable var = tree.get(strings[1], null);
      if (var != null) sampleNumberField.setText(var.toString());
      // Chooses the patient id source: 0 uses the current record id for strings[16], 1 the tree
      // value under strings[0], and any other value leaves the field empty.
      int type = analyzer.getCprField();
      if (type == 0)
        patientIdField.setText(""+tree.getCurrentRecordId(strings[16]));
      else if (type == 1)
        patientIdField.setText(""+tree.get(strings[0], null));
      var = tree.get(strings[3], null);
      if (var != null) recordDateField.setText(var.toString());
      var = tree.get(strings[8], null);
      if (var != null) remarksField.setText(var.toString());
    }
    else {
      // Without a tree, as when run from main, the fields get fixed texts from the string table.
      sampleNumberField.setText(strings[7]);
      patientIdField.setText(strings[6]);
      recordDateField.setText(strings[14]);
      remarksField.setText(strings[14]);
    }

    try {

      Connection con = AGlobal.getConnection();
      Statement stmt = con.createStatement();
      // In request mode the escaped sample number is spliced in after strings[13]; strings[17] is
      // appended in both modes.
      String sql = strings[2];
      if (requestMode) sql += strings[13]
        +escape(sampleNumberField.getText()) +"";
      sql += strings[17];

      ResultSet rs = stmt.executeQuery(sql);
      ArrayList list = new ArrayList();

      // Reads until rs.next() is false; columns 1 to 6 fill id, text, date and the three values in
      // that order.
      for (;;) {

        if ( rs.next() ) {
          ResultRow row = new ResultRow(this);
          row.id = rs.getString(1);
          row.text = rs.getString(2);
          row.date = rs.getString(3);
          row.firstValue = rs.getString(4);
          row.secondValue = rs.getString(5);
          row.thirdValue = rs.getString(6);
          list.add(row);
        }
        else break;
      }

      // Reached only if the whole query succeeds; on an exception the rows read so far are dropped
      // and the error is reported.
      tableModel.setRows(list);

      rs.close();
      stmt.close();

    } catch (Exception e) { ErrorReport.process(e); }

    // Runs after the query, so the filter used the sample text set from the tree, not any fallback
    // syncSample derives.
    syncSample(tree);

   	pack();
  }

  /**
   * Falls back to the value under strings[0] when the tree's sample value is blank, stores the
   * field text under strings[1], hides the control panel's component at index 1, and unlocks the
   * field when the sample length is outside 1..15.
   */
  void syncSample(RecordTree tree) {

    if (tree != null) {
      Variable var = tree.get(strings[1], null);
      if (var != null) {
        String str = var.toString().trim();
        if (str.equals("")) {
          var = tree.get(strings[0], null);
          if (var != null) {
            str = var.toString().trim();
            str = str.replaceAll("", "");
          }
          sampleNumberField.setText(str);
        }
        else sampleNumberField.setText(str);
        tree.store(strings[1], sampleNumberField.getText(), null);
      }
      // Stores under strings[1] whenever a tree is given, even when the tree had no value there.
      tree.store(strings[1], sampleNumberField.getText(), null);
    }

    JButton okButton = (JButton)getControlPanel().getComponent(1);

    okButton.setVisible(false);

    String str = sampleNumberField.getText();

    // An empty sample (length 0) or a 16-character one makes the field editable and focused for
    // manual entry.
    if (str.length() < 1 || str.length() > 15) {
      sampleNumberField.setEditable(true);
      sampleNumberField.requestFocus();
    }
  }

  @Override
  public void setVisible(boolean b) { super.setVisible(b); }

	@Override
	public void onOK() {

    // getSelectedRow returns -1 when nothing is selected; then nothing is stored and the dialog
    // just closes.
    int row = resultTable.getSelectedRow();

    if (requestMode && row != -1) {

      // Column 5 goes under strings[20] and column 4 under strings[23]; the columns are not stored
      // in index order.
      String str = (String)resultTable.getValueAt(row, 0);
      String resDate = (String)resultTable.getValueAt(row, 2);
      String dbl = (String)resultTable.getValueAt(row, 3);
      String dbl2 = (String)resultTable.getValueAt(row, 5);
      String dbl3 = (String)resultTable.getValueAt(row, 4);

      // Each store has its own try, so if column 3 holds "abc" the NumberFormatException is
      // reported and the other values are still stored.
      try {

        // The date text must match the pattern in strings[24], or the parse error is reported and
        // no date is stored.
        SimpleDateFormat sdf = new SimpleDateFormat(strings[24]);
        recordTree.store(strings[21], sdf.parse(resDate), null);

      } catch (Exception e) { ErrorReport.process(e); }

      try {

        recordTree.store(strings[22],
          Double.parseDouble(dbl), null);

      } catch (Exception e) { ErrorReport.process(e); }

      try {

        recordTree.store(strings[20],
          Double.parseDouble(dbl2), null);

      } catch (Exception e) { ErrorReport.process(e); }

      try {

        recordTree.store(strings[23],
          Double.parseDouble(dbl3), null);

      } catch (Exception e) { ErrorReport.process(e); }

      // The analyzer type is stored whatever the parse results were.
      recordTree.store(strings[25], analyzer.getType(), null);

      updateRecord(str, resDate);
    }

		super.onOK();
	}

  // Runs the database update for the chosen result row.

  void updateRecord(String id, String date) {

    try {

      Connection con = AGlobal.getConnection();
      // The current auto-commit setting is saved, forced on for this single update, and then
      // restored.
      boolean autoCommit = con.getAutoCommit();
      con.setAutoCommit(true);
      Statement stmt = con.createStatement();

			// Built as strings[28] + escaped id + strings[26] + strings[27] + escaped date.
			String sql = strings[28]
        +escape(id) +strings[26] +strings[27] +escape(date) +"";

      // Goes to standard output, not to the logger.
      System.out.println(sql);
      stmt.executeUpdate(sql);
      stmt.close();
      con.setAutoCommit(autoCommit);

    } catch (Exception e) { ErrorReport.process(e); }
  }

  // Doubles single quotes so a value cannot end an SQL string literal.
  private static String escape(String value) {
    // A null value stays null; "a'b" becomes "a''b".
    return value == null ? null : value.replace("'", "''");
  }

  public static void main(String args[]) {

    // Opens the dialog with no tree and not in request mode; System.exit runs once setVisible
    // returns.
    new Request(null, false).setVisible(true);
    System.exit(0);
  }

  /**
   * Holds 29 entries, indexed 0 to 28 throughout this class.
   */
  static final String[] strings;

  static {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", "", "",
      "", "", "", "", "", "", "", "", ""
    };
    strings = new String[encoded.length];
    // strings[i] is always the decoded form of encoded[i].
    for (int i = 0; i < encoded.length; i++)
      strings[i] = decode(encoded[i]);
  }

  // Reverses the XOR encoding of the string table.
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      // The key cycles every five characters by position, e.g. index 7 gives 7 % 5 = 2 and key 15;
      // applying the same XOR again restores the input.
      switch (i % 5) {
        case 0: key = 25; break;
        case 1: key = 88; break;
        case 2: key = 15; break;
        case 3: key = 110; break;
        default: key = 117; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // intern returns the JVM's shared instance for equal strings.
    return new String(chars).intern();
  }
}
