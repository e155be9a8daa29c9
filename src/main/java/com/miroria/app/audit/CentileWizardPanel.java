/*
 * Second wizard step, which proposes a rate from past data. It keeps the items dated on or after
 * the baseline date whose type and non-missing value fit the category, computes each item's MoMs
 * through CalcMoMs, and puts the positive ones into a CentileArray read at centile 50. A label
 * shows the sample size, the raw centile and the centile clamped to the range 0.5 to 1.5. The
 * editable field starts at the clamped value and is checked by a RangeInputVerifier, and advancing
 * hands the field's value to a SummaryWizardPanel.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.WizardPanel;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.CentileArray;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JLabel;

import org.hs.formlayout.FormLayout;

class CentileWizardPanel extends WizardPanel
{
  NumericTextField valueField;
  InputVerifier verifier;
  final MoMAdjuster adjuster;

  CentileWizardPanel
  (
    MoMAdjuster adjuster_,
    DataArray data_,
    String category_,
    Date date_
  )
  {
    super (new FormLayout (4, 4, 8, 8));
    adjuster = adjuster_;
    valueField =
      new NumericTextField
      (
        4,
        adjuster.rateFormat
      );
    AGlobal.setBusy (true);
    ArrayList arrayList = new ArrayList();
    // The loop runs from last to first, so arrayList holds items in reverse data order. An item is
    // kept only if it has a date not before date_ (the boundary date counts), at least one of its
    // two values is present, and one of six rules holds. Each rule pairs a category with either an
    // exact case-insensitive type match or a substring test on the lower-cased type, and requires
    // that the value on that category's side is not NaN.
    for (int i = data_.size() -1; i >= 0; --i)
    {
      DataItem el = data_.get (i);
      if
      (
        (el.date != null) &&
        !el.date.before (date_) &&
        !(Float.isNaN (el.firstValue) && Float.isNaN (el.secondValue)) &&
        (
          (
            (category_.equals (s[7])) &&
            el.type.equalsIgnoreCase (s[11]) &&
            !Float.isNaN (el.firstValue)
          ) ||
          (
            (category_.equals (s[1])) &&
            el.type.equalsIgnoreCase (s[11]) &&
            !Float.isNaN (el.secondValue)
          ) ||
          (
            (category_.equals (s[4])) &&
            el.type.toLowerCase().contains (s[6]) &&
            !Float.isNaN (el.firstValue)
          ) ||
          (
            (category_.equals (s[5])) &&
            el.type.toLowerCase().contains (s[6]) &&
            !Float.isNaN (el.secondValue)
          ) ||
          (
            (category_.equals (s[12])) &&
            el.type.toLowerCase().contains (s[9]) &&
            !Float.isNaN (el.firstValue)
          ) ||
          (
            category_.equals (s[3]) &&
            el.type.toLowerCase().contains (s[9]) &&
            !Float.isNaN (el.secondValue)
          )
        )
      ) arrayList.add (el);
    }
    // Capacity is the count of selected items, but items whose chosen MoM is NaN or not positive
    // are skipped, so fewer values may be added.
    CentileArray centileArray = new CentileArray (arrayList.size());
    for (int i = 0; i < arrayList.size(); ++i)
    {
      DataItem element = (DataItem) arrayList.get (i);
      // The return value is unused; the element's firstMoM and secondMoM fields are read right
      // after this call.
      CalcMoMs.getMoM (element);
      // indexOf returns 0 for a match at the very start and -1 for no match, and both of those
      // fall to the secondMoM branch. Only a match after the first character selects firstMoM.
      if (category_.indexOf (s[2]) > 0)
      {
        if (!Double.isNaN (element.firstMoM) && (element.firstMoM > 0))
          centileArray.addElement (element.firstMoM);
      }
      else if (!Double.isNaN (element.secondMoM) && (element.secondMoM > 0))
        centileArray.addElement (element.secondMoM);
    }
    double centile = centileArray.getCentile (50);
    AGlobal.setBusy (false);
    // A separate copy is clamped so that the label can show both figures; a centile of 1.8 is
    // shown as 1.8 and as 1.5.
    double clamped = centile;
    if (clamped < 0.5) clamped = 0.5;
    if (clamped > 1.5) clamped = 1.5;
    JLabel sampleSizeLabel = new JLabel
    (
        MessageFormat.format
        (
          AuditFrame.getResource().getString (s[0]),
          new Object[]
          {
            new Integer (arrayList.size()),
            adjuster.rateFormat.format (centile),
            adjuster.rateFormat.format (clamped)
          }
        )
    );
    add (sampleSizeLabel);
    ((FormLayout) getLayout())
    .add (sampleSizeLabel, 1, 1);
    JLabel value = new JLabel
    (
      AuditFrame
      .getResource()
      .getString (s[10])
    );
    add (value);
    add (valueField);
    ((FormLayout) getLayout()).add (value, valueField, 2, 1);
    JLabel note = new JLabel
    (
      AuditFrame
      .getResource()
      .getString (s[8])
    );
    add (note);
    ((FormLayout) getLayout()).add (note, 2, 1);
    // The same bounds are applied again so that the field starts at the clamped figure shown in
    // the label. If getCentile returned NaN, both comparisons would be false and NaN would pass
    // through unchanged.
    if (centile > 1.5) centile = 1.5;
    if (centile < 0.5) centile = 0.5;
    valueField.setValue (centile);
    verifier = new RangeInputVerifier (this, adjuster);
    valueField.setInputVerifier (verifier);
  }

  /**
   * Lays the panel out again once it joins a displayable hierarchy.
   */
  public void addNotify()
  {
    super.addNotify();
    doLayout();
  }

  /**
   * An entry that cannot be parsed yields 0 rather than an exception, and that 0 is what
   * getNextPanel passes to the summary step.
   */
  double getPercentValue()
  {
    try
    {
      return valueField.getDoubleValue();
    }
    catch (ParseException pe)
    {
      return 0d;
    }
  }

  public void returnFromLaterStep()
  {
  }

  public boolean canRedisplayNextPanel()  { return false; }
  public boolean hasNextPanel()           { return true;  }
  public boolean canFinish()              { return false; }
  public WizardPanel getNextPanel() { return new SummaryWizardPanel (adjuster, getPercentValue()); }

  private static final String[] s = new String[13];
  static
  {
    s[0] = decode ("");
    s[1] = decode ("");
    s[2] = decode ("");
    s[3] = decode ("");
    s[4] = decode ("");
    s[5] = decode ("");
    s[6] = decode ("");
    s[7] = decode ("");
    s[8] = decode ("");
    s[9] = decode ("");
    s[10] = decode ("");
    s[11] = decode ("");
    s[12] = decode ("");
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
        case 0:  key = 85; break;
        case 1:  key = 85; break;
        case 2:  key = 51; break;
        case 3:  key = 75; break;
        default: key = 127; break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String (chars).intern();
  }
}
