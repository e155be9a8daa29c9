/*
 * Reacts to an item change on a RiskGraphPanel by storing the chosen item as the panel's operator
 * filter, then resetting the operator combo to a default label from the resource bundle, setting
 * the match mode to 0 and repainting. The panel's active flag guards the reset, so item events
 * raised while it runs only record the filter and return.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//------------------------------------------------------------------------------
// ItemResetListener
//------------------------------------------------------------------------------
class ItemResetListener implements ItemListener { final RiskGraphPanel panel;
  private static final String defaultItemKey = decode("");

  /**
   * Unmask a stored string (each character XOR-ed with a five-value key)
   */
  private static String decode(String text) {
    char[] chars = text.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0: key = 53; break;
        case 1: key = 14; break;
        case 2: key = 64; break;
        case 3: key = 103; break;
        default: key = 37; break;
      }
      chars[i] = (char)(chars[i] ^ key);
      i++;
    }
    return new String(chars).intern();
  }

  ItemResetListener(RiskGraphPanel riskgraphpanel) {
    panel = riskgraphpanel;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    panel.operatorFilter = (String)itemevent.getItem();
    // The filter is stored before this guard, so nested events still keep the latest item.
    if (panel.active) return;
    try {
      panel.active = true;
      panel.operatorCombo.setSelectedItem(AuditFrame.getResource().getString(defaultItemKey));
      panel.mode = 0;
      panel.matchCombo.setSelectedIndex(panel.mode);
      panel.repaint();
    } finally {
      // The flag is cleared in finally, so an exception from the lookup or a setter does not leave
      // later events ignored.
      panel.active = false;
    }
  }
}
