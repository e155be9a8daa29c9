/*
 * A modal dialog on the application's global frame for editing a query's SQL text in a one-line
 * field, its description in a word-wrapping area, and a check-box flag. The caller passes the
 * starting values, shows the dialog, then reads accepted and the getters. Every button, document,
 * check-box and window listener is built with the dialog itself. Titles, labels and mnemonics come
 * from QueryFrame.resources under keys held in the strings table.
 */
package com.miroria.app.query;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.OverwritableTextArea;
import com.miroria.api.help.AHelp;
import com.miroria.api.utils.AGlobal;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class QueryEditDialog extends JDialog
{
  /**
   * Starts false, so the dialog reads as not accepted unless a listener changes it.
   */
  public boolean accepted=false;
  JLabel      l=new JLabel();
  ATextField   tf=new ATextField(60);
  OverwritableTextArea  ta=new OverwritableTextArea(30,70);
  ACheckBox     cb=new ACheckBox();
  AButton      bOk=new AButton();
  AButton      bApply=new AButton();
  AButton      bCancel=new AButton();
  AButton      bHelp=new AButton();

  public QueryEditDialog(String sql,String text,boolean checked) {
    super(AGlobal.getFrame(),QueryFrame.resources.getString(strings[9]), true);
    setVisible(false);

    JPanel ip=new JPanel();
    JPanel bp=new JPanel();
    ip.setLayout(new FlowLayout(FlowLayout.LEADING));

    getContentPane().setLayout(new BorderLayout());
    // Entries 3, 1 and 2 of strings serve as BorderLayout constraints for the label row, the
    // scrolled text area and the button row.
    getContentPane().add(ip,strings[3]);
    getContentPane().add(new JScrollPane(ta),strings[1]);
    getContentPane().add(bp,strings[2]);

    l.setText(QueryFrame.resources.getString(strings[8]));
    ip.add(l);
    ip.add(tf);
    ta.setLineWrap(true);
    ta.setWrapStyleWord(true);
    tf.setText(sql);
    ta.setText(text);
    cb.setText(QueryFrame.resources.getString(strings[4]));
    bp.add(cb);
    cb.setSelected(checked);
    cb.addActionListener(new ComboEnableListener(this));

    bOk.setText(QueryFrame.resources.getString(strings[5]));
    bOk.setMnemonic(QueryFrame.resources.getMnemonic(strings[5]));
    bp.add(bOk);
    bApply.setText(QueryFrame.resources.getString(strings[6]));
    bApply.setMnemonic(QueryFrame.resources.getMnemonic(strings[6]));
    // Only Apply gets an explicit action command for the shared QueryButtonListener, and Apply
    // starts disabled.
    bApply.setActionCommand(strings[6]);
    bApply.setEnabled(false);
    bp.add(bApply);
    bCancel.setText(QueryFrame.resources.getString(strings[7]));
    bCancel.setMnemonic(QueryFrame.resources.getMnemonic(strings[7]));
    bp.add(bCancel);
    bHelp.setText(QueryFrame.resources.getString(strings[10]));
    bHelp.setMnemonic(QueryFrame.resources.getMnemonic(strings[10]));
    bp.add(bHelp);

    addWindowListener(new CloseWindowAdapter(this));
    QueryButtonListener bl=new QueryButtonListener(this);
    bOk.addActionListener(bl);
    bApply.addActionListener(bl);
    bCancel.addActionListener(bl);
    AHelp.enableHelpButton(bHelp, strings[0]);
    // Edits to either document are reported to listeners that hold this dialog, so a change in the
    // SQL field or in the description can update the dialog's state.
    tf.getDocument().addDocumentListener(new EditorChangeListener(this));
    ta.getDocument().addDocumentListener(new FieldChangeListener(this));
    addWindowListener(new FocusWindowAdapter(this));
    // pack sizes the dialog from the preferred sizes, which are 60 columns for the field and 30
    // rows by 70 columns for the area.
    pack();
  }

  /**
   * Each getter reads the widget at call time, so it returns the current edits whether or not the
   * dialog was accepted.
   */
  String getSqlText()         { return tf.getText(); }
  String getDescription()     { return ta.getText(); }
  boolean isChecked()         { return cb.isSelected(); }

  public void setVisible(boolean v) {
    // Each showing moves the dialog back to screen position 50,50, and hiding leaves the location
    // unchanged.
    if (v) setLocation(50,50);
    super.setVisible(v);
  }

  private static final String[] strings;

  static {
    String[] encoded={
      "", "", "", "", "", "", "", "", "", "",
      "",
    };
    strings=new String[encoded.length];
    for (int i=0;i<encoded.length;i++)
      strings[i]=decode(encoded[i]);
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(String s) {
    char[] cs=s.toCharArray();
    int i=0;
    while (i<cs.length) {
      int k;
      switch (i%5) {
        case 0: k=124; break;
        case 1: k=35; break;
        case 2: k=12; break;
        case 3: k=45; break;
        default: k=62; break;
      }
      cs[i]=(char)(cs[i]^k);
      i++;
    }
    return new String(cs).intern();
  }
}
