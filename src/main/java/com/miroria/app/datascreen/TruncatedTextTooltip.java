/*
 * A mouse motion listener that gives the summary label a tooltip holding its full text only while
 * that text is too wide to show.
 */
package com.miroria.app.datascreen;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class TruncatedTextTooltip extends MouseMotionAdapter {
	final SummaryTextLabel label;
	final Summary summary;
	
	TruncatedTextTooltip(SummaryTextLabel label, Summary summary) {
		this.label = label;
		this.summary = summary;
	}
	
	public void mouseMoved(MouseEvent e) {
		Point p = e.getPoint();
		
		// Moves outside the label's bounds leave the current tooltip unchanged.
		if (p.x < 0) {
			return;
		}
		
		if (p.x > label.getWidth()) {
			return;
		}
		
		if (p.y < 0) {
			return;
		}
		
		if (p.y > label.getHeight()) {
			return;
		}
		
		String text = label.getText();
		FontMetrics metr = label.getGraphics().getFontMetrics();
		
		// 8 pixels of the width are treated as unusable. With a 100 pixel label, text measuring 95
		// pixels exceeds 92 and gets the tooltip.
		if (metr.stringWidth(text) > label.getWidth() - 8) {
			label.setToolTipText(text);
		} else {
			label.setToolTipText(null);
		}
	}
}
