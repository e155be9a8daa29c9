package com.miroria.api.controls;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Handles dragging the bar of the slider.
 */
class GestationSliderDragHandler extends MouseMotionAdapter{
	
	/**
	 * {@link GestationSlider} that is being listened to.
	 */
	
	final GestationSlider owner;
	
	GestationSliderDragHandler(GestationSlider owner) {
		this.owner = owner;
		}

	/**
	 * Updates the slider while the bar is being dragged.
	 *
	 * @param e the event triggering this method call
	 */
	
	@Override
	public void mouseDragged(MouseEvent e) {
		if (owner.mousePoint!=null) {
			if (!owner.active) { //the first drag after a press only clears the flag
				Point pt=e.getPoint();
				int dif=pt.x-owner.mousePoint.x;
				owner.mousePoint=pt;
				int sliderVal=owner.slider.getValue();
				owner.slider.setValue(sliderVal+dif);
				} else owner.active=false;
			}
		}
	}
