/*
 * Switches an operator distribution panel to the newly selected Operator, recalculates it and
 * repaints it.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OperatorSelectionListener3 implements ItemListener {

    final OperatorDistributionPanel2 panel;

    OperatorSelectionListener3(OperatorDistributionPanel2 panel2) {
        panel = panel2;
    }

    @Override
    public void itemStateChanged(ItemEvent itemevent) {
        final boolean loaded = AuditFrame.loaded;
        if (!loaded) {
        	// Deselection events return here without repainting, so a change of choice runs Recalc
        	// once, for the item being selected.
        	if (itemevent.getStateChange() != ItemEvent.SELECTED) {
            	return;
            } else {
                panel.operator = (Operator)itemevent.getItem();
                panel.Recalc();
            }
        }
        panel.repaint();
    }
}
