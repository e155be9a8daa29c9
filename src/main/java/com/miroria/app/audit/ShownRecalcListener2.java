/*
 * Calls the owning panel's Recalc every time the component is shown.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownRecalcListener2 extends ComponentAdapter {
	final OperatorDistributionPanel2 owner;

	ShownRecalcListener2(OperatorDistributionPanel2 panel) {
		owner = panel;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		owner.Recalc();
	}
}
