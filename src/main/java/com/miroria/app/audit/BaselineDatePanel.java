/*
 * First wizard step, where the user picks a baseline date that defaults to one year before now.
 * Under the date it shows the adjuster's countMatching result for the data, the category and that
 * date, followed by a resource string. A TextCountVerifier, given this panel and the adjuster,
 * checks the date field. Advancing builds a CentileWizardPanel from the same data and category
 * plus the chosen date, and this step cannot finish the wizard itself.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.DateField;
import com.miroria.api.controls.WizardPanel;

import java.util.Calendar;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JLabel;

import org.hs.formlayout.FormLayout;

class BaselineDatePanel extends WizardPanel
{
  DateField dateField = new DateField();
  JLabel resultLabel = new JLabel();
  DataArray data;
  String category;
  InputVerifier verifier;
  final MoMAdjuster adjuster;

  BaselineDatePanel
  (
    MoMAdjuster adjuster_,
    DataArray data_,
    String category_
  )
  {
    super (new FormLayout (4, 4, 8, 8));
    adjuster = adjuster_;
    data = data_;
    category = category_;
    JLabel dateLabel = new JLabel
    (
        AuditFrame.getResource()
        .getString (s[0])
    );
    add (dateLabel);
    add (dateField);
    ((FormLayout) getLayout())
    .add (dateLabel, dateField, 1, 1);
    add (resultLabel);
    ((FormLayout) getLayout())
    .add (new JLabel (" "), resultLabel, 2, 1);
    // The field and the initial count both use one computed instant, so they agree when the panel
    // first opens.
    Calendar cal = Calendar.getInstance();
    cal.add (Calendar.YEAR, -1);
    dateField.setDate (cal.getTime());
    resultLabel.setText
    (
        adjuster.countMatching (data, category, cal.getTime()) +
        AuditFrame.getResource()
        .getString (s[1])
    );
    verifier =
      new TextCountVerifier
      (
        this,
        adjuster
      );
    dateField.setInputVerifier (verifier);
  }

  Date getSelectedDate()
  {
    return dateField.getDate();
  }
  
  /**
   * Nothing is recomputed when the user steps back to this panel, so the field keeps whatever date
   * it last held.
   */
  public void returnFromLaterStep()
  {
  }

  public boolean canRedisplayNextPanel()  { return false; }
  public boolean hasNextPanel()           { return true;  }
  public boolean canFinish()              { return false; }
  /**
   * A new next panel is built on each call from the date the field holds at that moment, so the
   * next step's sample follows the latest selection.
   */
  public WizardPanel getNextPanel()
  {
    return
      new CentileWizardPanel
      (
        adjuster,
        data,
        category,
        getSelectedDate()
      );
  }

  private static final String[] s = new String[2];
  static
  {
    s[0] = decode ("");
    s[1] = decode ("");
  }

  // Strings are stored XOR-masked with a five-character repeating key.
  private static String decode (String masked)
  {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; ++i)
    {
      int key;
      switch (i % 5)
      {
        case 0:  key = 61; break;
        case 1:  key = 44; break;
        case 2:  key = 97; break;
        case 3:  key = 24; break;
        default: key = 62; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String (chars).intern();
  }
}
