package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownRecalcListener3 extends ComponentAdapter {
	@Override
	public void componentShown(ComponentEvent e) {
		owner.Recalc(false);
	}
	final CentileDistributionPanel owner;

	 ShownRecalcListener3(CentileDistributionPanel owner) {
		 this.owner = owner;
	}
}
