/*
 * Keeps a RiskGraphPanel's mode in step with matchCombo's selected index. Mode 0 disables and
 * clears the value field and sets limit to 0; any other mode enables the field and resets limit to
 * 10.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//------------------------------------------------------------------------------
// PrecisionSelectListener
//------------------------------------------------------------------------------
class PrecisionSelectListener implements ItemListener {final RiskGraphPanel panel;

  PrecisionSelectListener(RiskGraphPanel riskgraphpanel) {
    this.panel = riskgraphpanel;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    panel.mode = panel.matchCombo.getSelectedIndex();
    if (panel.mode == 0) {
      panel.valueField.setEnabled(false);
      panel.valueField.setText("");
      panel.limit = 0;
    } else {
      panel.valueField.setEnabled(true);
      // The assignment sets limit and shows 10 in one step, so any earlier limit is replaced on
      // every change.
      panel.valueField.setValue(panel.limit = 10);
    }
    // While active is set, as during ItemResetListener's reset, the repaint is left to that
    // caller.
    if (!panel.active)
      panel.repaint();
  }
}
