/*
 * Calls Recalc on its operator distribution panel each time the component it listens to is shown.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class RecalcOnShowListener3 extends ComponentAdapter {

    final OperatorDistributionPanel3 panel;

    RecalcOnShowListener3(OperatorDistributionPanel3 panel3) {
        super();
        panel = panel3;
    }

    public void componentShown(ComponentEvent componentevent) {
        panel.Recalc();
    }
}
