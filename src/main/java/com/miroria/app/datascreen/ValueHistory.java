/*
 * Builds a popup beside a data field that lists the field's values across the records of one tree
 * level, split into columns by a second level when that has several records. The constructor moves
 * the tree's current records to read each cell and then restores them. createCell picks a
 * component for each value and sets hasContent whenever a value exists. setVisible will not show a
 * popup without content and places it at the anchor's screen position. If the current record has
 * no value, cells may become buttons that apply a past value.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AButton;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Date;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.hs.formlayout.FormPanel;

/**
 * Pops up a box that shows the prior history of a value.
 */

public class ValueHistory extends JDialog
  {
  /**
   * Its name supplies the data word, and its screen position places the popup.
   */
  Component anchor;

  /**
   * Set by createCell once any cell has a value; setVisible refuses to show the popup while it is
   * false.
   */
  boolean hasContent = false;

  /** Creates a list panel for the given value. */

  ValueHistory (DataScreenPanel s, final Component anchor)
    {
    super (AGlobal.getFrame());
    Component addTarget;
    FormPanel frmPnl;
    RecordTree tree;
    String unit, measure, var;
    int cols, rows, count;
    int i, j;
    boolean draw = false;
    int prevCurVis, measureCurVis;
    int istart;

    setDefaultCloseOperation (DISPOSE_ON_CLOSE);
    this.anchor = anchor;

    var     = anchor.getName();

    // The part of the name before the first dot names the measure record; a name without a dot
    // leaves the dialog empty.
    i = var.indexOf ('.');
    if (i < 0) return;
    measure = var.substring (0, i);

    tree = s.frame.getRecordTree();
    // A history needs the measure under the strings[3] level with more than one record there;
    // otherwise, or in skipChecks mode, construction stops with nothing added.
    if (tree.isAncestor (measure, ValueHistory.strings[3]) && ! DataFrame.skipChecks)
      {
      rows = tree.getRecordCount (ValueHistory.strings[3]);
      }
    else
      {
      return;
      }

    if (rows <= 1) return;

    // Values can only be applied where the current record has none
    if (tree.get (var, null) == null)
      {
      draw = true;
      }

    // Two columns means the label plus one value; if the measure also sits under the strings[4]
    // level with, say, 3 records, cols becomes 4.
    cols = 2;
    if (tree.isAncestor (measure, ValueHistory.strings[4]))
      {
      count = tree.getRecordCount (ValueHistory.strings[4]);
      if (count > 1) cols = count + 1;    // plus the label column
      }
    // Called with true here and with false after the loop, bracketing the record moves made to
    // read the cells.
    tree.setTempMove (false, true);

    frmPnl = new FormPanel (8, 6, 4, 4);
    setContentPane (frmPnl);

    unit       = ValueHistory.strings[3];
    // Both current positions are saved so that the loop's moves can be undone afterwards.
    measureCurVis = tree.getCurrentRecord (unit);
    prevCurVis = tree.getCurrentRecord (ValueHistory.strings[4]);

    for (i = 0; !DataFrame.skipChecks && (i < rows); i++)
      {
      tree.setCurrentRecord (unit, i);

      // Column 0 of each row holds the strings[5] item, used as the row label.
      addTarget = createCell (tree, ValueHistory.strings[5], i, draw);
      frmPnl.add (addTarget, i, 0);
      
      istart = 0;

      // With a single value column, the cell is read at the current strings[4] record, and istart
      // becomes 1, so the inner loop does not run.
      if (cols == 2)
        {
        addTarget = createCell (tree, var, i, draw);
        frmPnl.add (addTarget, i, 1);

        istart = cols - 1;
        }

      // Otherwise record j fills column j + 1; with cols 4, records 0 to 2 land in columns 1 to 3.
      for (j = istart; j < cols - 1; j++)
        {
        tree.setCurrentRecord (ValueHistory.strings[4], j);
        addTarget = createCell (tree, var, i, draw);
        frmPnl.add (addTarget, i, j + 1);
        }
      }

    tree.setCurrentRecord (unit, measureCurVis);
    tree.setCurrentRecord (ValueHistory.strings[4], prevCurVis);

    tree.setTempMove (false, false);

    // Escape and loss of focus both hide the popup through the overridden setVisible.
    addKeyListener (new EscapeKeyListener (this));
    addFocusListener (new FocusAdapter()
      {
      public void focusLost (FocusEvent e)
        {
        setVisible (false);
        }
      });
    }


  /**
   * Creates a component to display the values for the given data item.
   */

  private JComponent createCell (
    RecordTree tree, String dataWord, int col, boolean editable)
    {
    String type;
    JTextPane ed;
    JScrollPane jc;
    Variable v;
    JCheckBox chk;
    String txt;
    Dimension dim;

    // A missing value gives an empty label and leaves hasContent unchanged.
    v = tree.get (dataWord, null);
    if (! DataFrame.skipChecks)
      {
      if (v == null)
        {
        return new JLabel ("");
        }
      hasContent = true;
      }

    type = Dictionary.getType (dataWord);
    // In skipChecks mode, editable is recomputed from the type alone instead of coming from the
    // caller.
    if (DataFrame.skipChecks)
      {
      editable = type.equals ("");
      }
    else if ((! type.equals ("")) &&
             (! type.equals ("")))
      {
      if (type.equals (""))
        {
        ed = new JTextPane ();
        txt = v.toString();

        // Text starting with the strings[1] prefix is shown with the strings[0] content type.
        if (txt.startsWith (ValueHistory.strings[1]))
          {
          ed.setContentType (ValueHistory.strings[0]);
          }

        ed.setText (txt);
        ed.setEditable (false);

        // Panes wider than 800 are capped at 800 and get double height, so 1200x40 becomes 800x80.
        dim = ed.getPreferredSize();
        if (dim.width > 800)
          {  // Limit the width
          dim.width = 800;
          dim.height *= 2;
          ed.setPreferredSize (dim);
          }

        jc = new JScrollPane (ed);
        return jc;
        }

      if (type.equals (""))
        {
        chk = new JCheckBox ("");
        chk.setSelected (v.isTrue());
        return chk;
        }

      if (type.equals (""))
        {
        return new JLabel (Lists.getListText (dataWord, tree));
        }

      if (type.equals (""))
        {
        // java.sql.Date.valueOf throws IllegalArgumentException unless the text is in
        // yyyy-[m]m-[d]d form; the date is then formatted for the default locale with strings[2]
        // appended.
        return new JLabel (
          DateFormat.getDateInstance (DateFormat.MEDIUM).format (
          Date.valueOf (v.toString()))
          + ValueHistory.strings[2]);
        }

      return new JLabel ("");
      }

    // Reached only for the types excluded by the first type test; the button's listener receives
    // this dialog, the tree and the past value.
    if (editable)
      {    // Convert to a button
      AButton btn;
      btn = new AButton (v.toString());
      btn.addActionListener (new ApplyValueListener (this, tree, v));
      btn.setBorder (BorderFactory.createEtchedBorder());
      return btn;
      }

    return new JLabel (v.toString());
    }


  /**
   * Sets the visibility of this dialog, anchoring the relative location.
   */

  public void setVisible (boolean isVisible)
    {
    // In skipChecks mode, both showing and hiding are ignored.
    if (! DataFrame.skipChecks)
      {
      if (isVisible)
        {
        if (! hasContent) return;  // No values

        // The dialog is sized to its cells before its corner goes to the anchor's screen origin;
        // getLocationOnScreen requires the anchor to be showing.
        pack();
        setLocation (anchor.getLocationOnScreen ());
        }
      super.setVisible (isVisible);
      }
    }


  /** Unmasks a string stored XOR-ed with a repeating five-value key. */

  private static String decode (String masked)
    {
    // Each character is XOR-ed with the key chosen by its position modulo 5, and the result is
    // interned.
    char[] chars = masked.toCharArray();
    int key;

    for (int k = 0; k < chars.length; k++)
      {
      switch (k % 5)
        {
        case 0:
          key = 33;
          break;
        case 1:
          key = 114;
          break;
        case 2:
          key = 39;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 29;
          break;
        }
      chars[k] = (char) (chars[k] ^ key);
      }
    return new String (chars).intern();
    }


  /**
   * Used by index: 0 and 1 for the text pane, 2 as the date suffix, 3 and 4 as tree levels, and 5
   * as the row label item.
   */
  static private final String[] strings = {
      decode (""),
      decode (""),
      decode (""),
      decode (""),
      decode (""),
      decode ("")};
  }
