/*
 * Reacts to scrolling by copying the right pane's position onto the left pane and moving the
 * ChangeBarPanel pointer to match. The last accepted vertical position is kept in the panel's
 * lastFlags and shared between events. While flowFlag is zero, in-progress adjustments other than
 * thumb dragging are ignored.
 */
package com.miroria.app.archive;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

class VerticalScrollPointerListener implements AdjustmentListener {
	final TextDiffPanel panel;

	VerticalScrollPointerListener(TextDiffPanel panel) {
		this.panel = panel;
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		int count, position, deltaY, scrollMax;
		count = ArchiveFrame.flowFlag;
	    position = e.getValueIsAdjusting()?1:0;
        if (count==0) {
        	if (position!=0 && e.getAdjustmentType() != AdjustmentEvent.TRACK) return;
        	position = panel.rightScroll.getVerticalScrollBar().getValue();
        }
        deltaY = Math.abs(position-panel.lastFlags);
        scrollMax = deltaY;
        if (count==0) {
        	// ignore small movements
        	if (deltaY<=5) return;
        	// The value is stored only after it passes the threshold, so several small steps add
        	// up until they are more than 5 units away from the stored value.
        	panel.lastFlags = position;
        	scrollMax = panel.rightScroll.getVerticalScrollBar().getMaximum();
        }
        panel.leftScroll.getHorizontalScrollBar().setValue(panel.rightScroll.getHorizontalScrollBar().getValue());
        if (count==0) {
        	panel.leftScroll.getVerticalScrollBar().setValue(panel.lastFlags);
        	// If the scroll bar that fired the event does not sit at the stored position, the
        	// pointer is left unchanged.
        	if (((JScrollBar) e.getAdjustable()).getValue()!=panel.lastFlags) return;
        }
        // Example: a stored value of 3000 with a maximum of 12000 gives 250, a quarter of the way
        // down the strip.
        panel.changeBar.setPointerLoc(panel.lastFlags/(double)scrollMax*1000);
    }
}
