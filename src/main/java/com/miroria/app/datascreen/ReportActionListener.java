/*
 * Fires the report action picked in the owner's reportSelector. The selected index chooses a key
 * from the strings table, the key looks up an Action in the hash passed at construction, and that
 * action runs with the report pane as its source. Focus then returns to the pane.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.Action;

/**
 * Runs the report action for the selected entry.
 */

class ReportActionListener implements ActionListener
  {
    final Hashtable actionHash;

    final Reporter owner;

    /** Creates an instance. */

    ReportActionListener (Reporter owner, Hashtable actionHash)
    {
        this.owner = owner;
        this.actionHash = actionHash;
    }

  /**
   * Envoked when the button is pressed.
   */

  public void actionPerformed (ActionEvent e)
    {
    int idx;
    Action act;

    idx = owner.reportSelector.getSelectedIndex();
    act = null;

    // With skipChecks set, only index 1 yields an action, and it uses the third key.
    if (DataFrame.skipChecks)
            {
            if (idx == 1)
              {
              act = (Action) actionHash.get (strings[2]);
              }
            }

    else if (idx == 0)
            {
            // The mapping is not positional: index 0 uses the second key and index 1 the first,
            // while index 2 uses the third.
            act = (Action) actionHash.get (strings[1]);
            }

    else if (idx == 1)
            {
            act = (Action) actionHash.get (strings[0]);
            }

    else if (idx == 2)
            {
            act = (Action) actionHash.get (strings[2]);
            }

    // An index outside 0 to 2, or a key absent from the hash, leaves act null; outside skipChecks
    // mode the pane then only regains focus.
    if ((! DataFrame.skipChecks) && (act == null))
      {
            owner.reportPane.requestFocus();
      return;
      }

    act.actionPerformed (new ActionEvent (owner.reportPane, 1, ""));
    owner.reportPane.requestFocus();
    }


  /** Unmasks a string stored XOR-ed with a repeating five-value key. */

  private static String decode (String masked)
    {
    // Each character is XOR-ed with the key chosen by its position modulo 5, so position 7 uses
    // the case 2 key; the result is interned.
    char[] chars = masked.toCharArray();
    int key;

    for (int k = 0; k < chars.length; k++)
      {
      switch (k % 5)
        {
        case 0:
          key = 79;
          break;
        case 1:
          key = 25;
          break;
        case 2:
          key = 65;
          break;
        case 3:
          key = 56;
          break;
        default:
          key = 71;
          break;
        }
      chars[k] = (char) (chars[k] ^ key);
      }
    return new String (chars).intern();
    }


  /**
   * Decoded once when the class loads; actionPerformed refers to these entries only by position.
   */
  static private final String[] strings = {
      decode (""),
      decode (""),
      decode ("")};

  }
