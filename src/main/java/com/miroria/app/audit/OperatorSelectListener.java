/*
 * Applies a selection to an OperatorDistributionPanel by storing the chosen Operator,
 * recalculating its statistics and repainting.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

//------------------------------------------------------------------------------
// OperatorSelectListener
//------------------------------------------------------------------------------
class OperatorSelectListener implements ItemListener { final OperatorDistributionPanel panel;

  OperatorSelectListener(OperatorDistributionPanel operatordistributionpanel) {
    this.panel = operatordistributionpanel;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    // Deselection events are ignored, so each change leads to one recalculation, for the newly
    // selected item.
    if (itemevent.getStateChange() != ItemEvent.SELECTED) return;
    // The cast requires every item in the source to be an Operator.
    panel.operator = (Operator)itemevent.getItem();
    panel.Recalc();
    panel.repaint();
  }
}
