/*
 * Dialog with a language combo, a code field and a name field whose OK button writes the entered
 * values through the global database connection. The constructor fills the combo from a query
 * built with the current locale's language, runs a second query when that yields nothing, and then
 * appends one extra resource-string entry last. onOK treats that extra entry differently from
 * database values, runs the matching updates, and then puts the entered code into the combo at the
 * selected position. All SQL text and resource keys come from the S table.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.OverwritableTextField;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.db.SqlString;

import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.hs.formlayout.FormPanel;

class TranslationEditDialog extends BasicDialog
{
  public TranslationEditDialog()
  {
    super(AGlobal.getFrame(),DataFrame.getResource().getString(S[1]));
    boolean F=DataFrame.F;
    FormPanel contentPanel=(FormPanel)getContentPanel();
    contentPanel.add(new JLabel(DataFrame.getResource().getString(S[4])),languageCombo,1,1);
    contentPanel.add(new JLabel(DataFrame.getResource().getString(S[6])),codeField,2,1);
    contentPanel.add(new JLabel(DataFrame.getResource().getString(S[8])),nameField,3,1);
    this.getControlPanel().add(actionButton);
    actionButton.addActionListener(new DeleteItemListener(this));
    languageCombo.setMaximumRowCount(25);
    languageCombo.addActionListener(new LookupComboListener(this));

    try
    {
      Statement statement=AGlobal.getConnection().createStatement();
      // The current locale's language code is placed between two parts of the query text; each
      // first-column value becomes a combo item.
      ResultSet rs=statement.executeQuery(S[7]+Lang.getCurrentLocale().getLanguage()+S[5]);
      while (rs.next())
      {
        languageCombo.addItem(rs.getString(1));
        if (F) break;
      }
      rs.close();
      // Only when the first query produced no items is the second query, which has no locale part,
      // run on the same statement.
      if (!F)
      if (languageCombo.getItemCount()==0)
      {
        rs=statement.executeQuery(S[2]);
        while (rs.next())
        {
          languageCombo.addItem(rs.getString(1));
          if (F) break;
        }
      }
      if (!F) statement.close();
    }
    catch (Exception e)
    {
      // A failure while loading is reported and the dialog is still built, so the combo may hold
      // only the final entry.
      ErrorReport.process(e);
    }
    // Added after the database items, so it is the last item; onOK recognises it by comparing the
    // selected text with the same resource string.
    languageCombo.addItem(DataFrame.getResource().getString(S[0]));
    codeField.setInputVerifier(new ComboFocusVerifier(this));
    nameField.setInputVerifier(new FieldInputVerifier(this));
    pack();
  }

  /**
   * Holds 22 strings filled once by the static block and used both as SQL text and as resource
   * keys.
   */
  private static final String S[]=new String[22];

  static
  {
    String[] encoded={"","","","","","","","","","","","","","","","","","","","","",""};
    for (int k=0;k<encoded.length;k++) S[k]=decode(encoded[k]);
  }

  // Decodes the XOR-encoded string table.
  private static String decode(String s)
  {
    char[] chars=s.toCharArray();
    for (int k=0;k<chars.length;k++)
    {
      // The key cycles through five values by position, so character 5 uses the same key as
      // character 0, and applying decode twice returns the input.
      int key;
      switch (k%5)
      {
        case 0: key=85; break;
        case 1: key=25; break;
        case 2: key=55; break;
        case 3: key=72; break;
        default: key=77; break;
      }
      chars[k]=(char)(chars[k]^key);
    }
    return new String(chars).intern();
  }

  public void onOK()
  {
    boolean found;
    boolean F=DataFrame.F;
    String language=(String)languageCombo.getSelectedItem();
    String iso=codeField.getText();
    String name=nameField.getText();
    try
    {
      Statement statement=AGlobal.getConnection().createStatement();
      // eng is true when the selected item is the appended resource-string entry rather than a
      // value from the database.
      boolean eng=language.equals(DataFrame.getResource().getString(S[0]));
      if (!F)
      if (eng)
      {
        // For that entry, a query containing the entered code passed through SqlString.format
        // checks for a matching row; any row shows an error and returns, so the dialog stays open.
        found=statement.executeQuery(S[15]+Lang.getCurrentLocale().getLanguage()+S[19]+S[13]+S[11]+SqlString.format(iso)+"").next();
        if (!F)
        if (found)
        {
          JOptionPane.showMessageDialog(this,DataFrame.getResource().getString(S[21]),
            DataFrame.getResource().getString(S[17]),
            JOptionPane.ERROR_MESSAGE);
          return;
        }
        else
        {
          statement.executeUpdate(S[12]+SqlString.format(iso)+S[16]+
            Lang.getCurrentLocale().getLanguage()+S[10]
          );
        }
      }
      else
      {
        // For a database value an update is tried first; a row count of 0 means nothing matched,
        // so the statement used in the other branch runs instead.
        int rc=statement.executeUpdate(S[14]+SqlString.format(iso)+S[20]+
          Lang.getCurrentLocale().getLanguage()+S[9]+SqlString.format(language)+""
        );
        if (!F)
        if (rc==0)
        {
          statement.executeUpdate(S[12]+SqlString.format(iso)+S[16]+
            Lang.getCurrentLocale().getLanguage()+S[10]
          );
        }
      }
      // In both branches the name is then written for the entered code.
      statement.executeUpdate(S[18]+SqlString.format(name)+S[20]+
        Lang.getCurrentLocale().getLanguage()+S[9]+SqlString.format(iso)+""
      );
      statement.close();
      // modified stays true only while the combo items are being changed below.
      modified=true;
      int index=languageCombo.getSelectedIndex();
      if (!F)
      if (!eng)
      {
        // With items [de, fr, X], selecting fr at index 1 gives [de, code, X], while selecting the
        // appended X at index 2 gives [de, fr, code, X], which keeps X last.
        languageCombo.removeItemAt(index);
      }
      languageCombo.insertItemAt(iso,index);
      languageCombo.setSelectedIndex(index);
      modified=false;
    }
    catch (Exception e)
    {
      // Errors are reported, and super.onOK still runs afterwards, unlike the duplicate-code case
      // that returns early.
      ErrorReport.process(e);
    }
    super.onOK();
  }

  OverwritableTextField codeField=new OverwritableTextField(20);
  OverwritableTextField nameField=new OverwritableTextField(40);
  AComboBox languageCombo=new AComboBox();
  boolean modified;
  AButton actionButton=new AButton(DataFrame.getResource().getString(S[3]));
}
