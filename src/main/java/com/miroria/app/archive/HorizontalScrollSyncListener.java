/*
 * Copies the left pane's scroll values onto the right pane so the two texts stay aligned. While
 * flowFlag is zero, it skips in-progress adjustments other than thumb dragging and copies both
 * axes; otherwise it copies only the vertical value.
 */
package com.miroria.app.archive;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class HorizontalScrollSyncListener implements AdjustmentListener {
	final TextDiffPanel panel;

	HorizontalScrollSyncListener(TextDiffPanel panel) {
		this.panel = panel;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
    	if (ArchiveFrame.flowFlag==0) {
    		if (e.getValueIsAdjusting() && e.getAdjustmentType() != AdjustmentEvent.TRACK) return;
    		panel.rightScroll.getHorizontalScrollBar().setValue(panel.leftScroll.getHorizontalScrollBar().getValue());
    	}
        panel.rightScroll.getVerticalScrollBar().setValue(panel.leftScroll.getVerticalScrollBar().getValue());
    }
}
