/*
 * Each time the distribution panel is shown, recomputes its bar scale from the current counts and
 * then repaints it.
 */
package com.miroria.app.audit2b;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelRepaintListener extends ComponentAdapter {
	final DistributionPanel panel;
	
	PanelRepaintListener(DistributionPanel _panel) {
		super();
		panel = _panel;
	}

	public void componentShown(ComponentEvent e) {
		panel.Recalc();
		panel.repaint();
	}
}
