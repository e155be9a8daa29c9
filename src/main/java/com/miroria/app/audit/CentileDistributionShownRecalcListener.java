/*
 * Recomputes the centile distribution panel each time that panel is shown, by calling its Recalc
 * with false.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class CentileDistributionShownRecalcListener extends ComponentAdapter {
	@Override
	public void componentShown(ComponentEvent e) {
		owner.Recalc(false);
	}
	final CentileDistributionPanel owner;

	 CentileDistributionShownRecalcListener(CentileDistributionPanel owner) {
		 this.owner = owner;
	}
}
