/*
 * Shows a list of conditions in a two-column table and a read-only text field holding a link
 * expression, which refers to the conditions by their row numbers starting at 1. fillLinks fills
 * the table and sets a default or given link text, and hides the whole panel when fewer than two
 * conditions are given. isBalanced checks the link text's parentheses before it is used.
 * buildExpression turns the link text into the final expression by putting each condition's text
 * in place of its number, so fillLinks must run first to fill the rows it reads. startTimer drives
 * a repeating BlinkListener that gets this panel.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATextField;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.hs.formlayout.FormPanel;

@SuppressWarnings({"unused","serial"})
public class ConditionLink extends FormPanel {
  private JTable table = new JTable();
  // Built in the constructor with two columns: column 0 is a fixed 30-pixel cell with its own
  // renderer and editor, and column 1 holds each condition's text.
  private DefaultTableModel tableModel;
  private JLabel label = new JLabel();
  ATextField textField = new ATextField(30);
  private AButton insertButton = new AButton(QueryFrame.getResource().getString(strings[1]));
  private AButton removeButton = new AButton(QueryFrame.getResource().getString(strings[3]));
  private AButton moveUpButton = new AButton("");
  private AButton moveDownButton = new AButton("");
  private AButton confirmButton = new AButton(strings[5]);
  private AButton cancelButton = new AButton(strings[4]);
  // Set by fillLinks to the number of conditions; a call with fewer than two conditions leaves it
  // unchanged.
  int linkCount = 0;
  Timer timer;
  // Reset to 0 by startTimer before the timer is created.
  int tickCount;
  // Filled by the static block when the class loads, which is before the instance field
  // initializers above read it to build button captions.
  private static final String[] strings;

  static {
    String[] encoded = { "", "", "", "", "", "", "" };
    strings = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      strings[index] = decode(encoded[index]);
    }
  }

  // Reverses the XOR masking of the string table; the mask cycles over five values.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int position = 0; position < chars.length; position++) {
      chars[position] = (char) (chars[position] ^ mask(position));
    }
    // Interning makes equal decoded strings share one instance.
    return new String(chars).intern();
  }

  private static int mask(int position) {
    switch (position % 5) {
      case 0:
        return 94;
      case 1:
        return 40;
      case 2:
        return 5;
      case 3:
        return 63;
      default:
        return 16;
    }
  }


  ConditionLink() {
    super(10, 8, 12, 12);
    this.setBorder(new TitledBorder(QueryFrame.getResource().getString(strings[6])));
    this.add(table, 1, 1);
    this.add(label, 2, 1);
    label.setText(QueryFrame.getResource().getString(strings[2]));
    this.add(insertButton, 3, 1);
    this.add(removeButton, 3, 1);
    this.add(moveUpButton, 3, 1);
    this.add(moveDownButton, 3, 1);
    this.add(confirmButton, 3, 2);
    this.add(cancelButton, 3, 2);
    this.add(textField, 4, 1);
    // Users cannot type into the field, so its text changes only through code such as fillLinks or
    // the button listeners.
    textField.setEditable(false);
    insertButton.addActionListener(new ConditionAppendListener(this));
    removeButton.addActionListener(new ConditionSuffixListener(this));
    moveUpButton.addActionListener(new ConditionLinkAppendListener(this));
    moveDownButton.addActionListener(new ConditionLinkAppendAltListener(this));
    confirmButton.addActionListener(new ClearTextListener(this));
    cancelButton.addActionListener(new SequenceTextListener(this));
    table.setRowSelectionAllowed(true);
    table.setColumnSelectionAllowed(false);
    table.setCellSelectionEnabled(false);
    table.setShowGrid(false);
    table.setIntercellSpacing(new Dimension(6, 6));
    table.setRowHeight(16);
    tableModel = new DefaultTableModel();
    tableModel.addColumn("");
    tableModel.addColumn("");
    table.setModel(tableModel);
    table.getColumnModel().getColumn(0).setMinWidth(30);
    table.getColumnModel().getColumn(0).setMaxWidth(30);
    table.getColumnModel().getColumn(0).setCellRenderer(new RowNumberRenderer(this));
    table.getColumnModel().getColumn(0).setCellEditor(new ButtonCellEditor(this, new JTextField()));
    table.getColumnModel().getColumn(1).setMinWidth(300);
  }
  


  // The table rows follow the list order, so row n holds the n-th condition, and that is the
  // number the link text uses for it.
  void fillLinks(ArrayList<OperatorCondition> vc_condition, String linkText) {
    if (vc_condition.size() < 2) {
      this.setVisible(false);
      return;
    }
    linkCount = vc_condition.size();
    this.setVisible(true);
    // Existing rows are cleared first so that a second call does not add rows below the old ones.
    tableModel.setRowCount(0);
    for (Iterator i = vc_condition.iterator(); i.hasNext();) {
      OperatorCondition work = (OperatorCondition)i.next();
      Vector row = new Vector(2);
      // Column 0 holds no data; what it shows comes from its renderer.
      row.add(null);
      row.add(work.toString());
      tableModel.addRow(row);
    }
    // With three conditions the default text is 1, 2 and 3 in that order, each number after the
    // first preceded by strings[0].
    if (linkText == null || linkText.length() == 0) {
      // default link text numbers every condition in order
      StringBuilder workText = new StringBuilder();
      for (int j = 1; j <= vc_condition.size(); j++) {
        if (j > 1)
          workText.append(strings[0]);
        workText.append(j);
      }
      textField.setText(workText.toString());
    } else {
      textField.setText(linkText);
    }
  }
  
  String getLinkText() {
    return textField.getText();
  }
  
  // A hidden panel (fewer than two conditions) always passes, and blank text always fails.
  // Otherwise only the counts of '(' and ')' are compared, not their order, so ")(" passes as
  // well.
  boolean isBalanced() {
    if (!this.isVisible()) {
      return true;
    }
    String work = getLinkText().trim();
    if (work.length() == 0) {
      return false;
    }
    int balance = 0;
    for (int i = 0; i < work.length(); i++) {
      char workChar = work.charAt(i);
      if (workChar == '(') {
        balance++;
      }
      if (workChar == ')') {
        balance--;
      }
    }
    if (balance != 0) {
      return false;
    }
    return true;
  }
  


  // Every character of the link text that is not a digit is copied to expr unchanged, and each
  // number is replaced by the text in column 1 of the matching table row.
  void buildExpression(StringBuilder expr, ArrayList<OperatorCondition> conditions) {
    String work = textField.getText();
    if (work.length() > 0) {
      expr.append("");
      for (int i = 0; i < work.length(); i++) {
        char workChar = work.charAt(i);
        if (!Character.isDigit(workChar)) {
          expr.append(workChar);
        } else {
          // condition numbers are one or two digits and refer to table rows starting at 1
          int index;
          // For "12", the next character is also a digit, so both are read together: index is 11
          // (row 12), and i moves past the second digit.
          if ((i < work.length() - 1) && (Character.isDigit(work.charAt(i + 1)))) {
            index = Integer.parseInt(work.substring(i, i + 2)) - 1;
            i++;
          } else {
            // A single digit '3' gives index 2, the third row.
            index = workChar - '1';
          }
          expr.append(tableModel.getValueAt(index, 1));
        }
      }
      expr.append("");
    }
    // Conditions at or past the table's row count are appended after the link text. With 3 rows
    // and 5 conditions, conditions 4 and 5 are added, each preceded by strings[0].
    for (int i = tableModel.getRowCount(); i < conditions.size(); i++) {
      if (i > 0) {
        expr.append(strings[0]);
      }
      expr.append(conditions.get(i).toString());
    }
  }
  
  // The timer fires every 100 ms until it is stopped, passing this panel to BlinkListener each
  // time.
  void startTimer() {
    tickCount = 0;
    timer = new Timer(100, new BlinkListener(this));
    timer.setRepeats(true);
    timer.start();
  }
}
