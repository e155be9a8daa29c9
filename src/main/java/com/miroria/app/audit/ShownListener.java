/*
 * Calls applyLimit on the owning RiskGraphPanel each time the listened component becomes visible.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownListener extends ComponentAdapter {
	@Override
	public void componentShown(ComponentEvent e) {
		owner.applyLimit();
	}
	final RiskGraphPanel owner;

	ShownListener(RiskGraphPanel owner) {
		this.owner = owner;
	}
}
