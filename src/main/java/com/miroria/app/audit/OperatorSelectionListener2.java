/*
 * On selection of an Operator, stores it in the owning OperatorDistributionPanel3, calls Recalc
 * and repaints; while AuditFrame.loaded is false, deselection returns without repainting.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OperatorSelectionListener2 implements ItemListener {
	@Override
	public void itemStateChanged(ItemEvent e) {
		boolean stopRequested = AuditFrame.loaded;
		if(!stopRequested){
		if (e.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		owner.operator = (Operator) e.getItem();
		owner.Recalc();
		}
		owner.repaint();
	}

	final OperatorDistributionPanel3 owner;

	 OperatorSelectionListener2(OperatorDistributionPanel3 owner) {
		 this.owner = owner;
	}
}
