/*
 * Recalculates an OperatorDistributionPanel each time it becomes visible, so its histogram
 * reflects data or audit period changes made while it was hidden.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

//------------------------------------------------------------------------------
// ShownRecalcListener
//------------------------------------------------------------------------------

class ShownRecalcListener extends ComponentAdapter {
  final OperatorDistributionPanel panel;

  ShownRecalcListener(OperatorDistributionPanel panel) { super();
    this.panel = panel;
  }

  public void componentShown(ComponentEvent e) {
    this.panel.Recalc();
  }
}
