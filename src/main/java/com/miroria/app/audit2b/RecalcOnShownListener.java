/*
 * Recalculates the analyte distribution panel whenever it becomes visible, but skips this while
 * the owning frame has no data loaded.
 */
package com.miroria.app.audit2b;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class RecalcOnShownListener extends ComponentAdapter {
	final AnalyteDistributionPanel panel;
	
	RecalcOnShownListener(AnalyteDistributionPanel _panel) {
		super();
		panel = _panel;
	}
	
	public void componentShown(ComponentEvent e) {
		// Unloaded, leave it alone
		if (panel.frame.data == null) {
			return;
		}
		   
		panel.Recalc(false);
	}
}
