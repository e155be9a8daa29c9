/*
 * While AGlobal.flowSwitch is false, hides the border of a toggle button each time a change leaves
 * it deselected. No code here paints the border again.
 */
package com.miroria.api.utils;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToggleBorderListener implements ChangeListener{

	@Override
	public void stateChanged(ChangeEvent event){
		// The event source must be an AbstractButton, or the cast throws.
		AbstractButton button = (AbstractButton)event.getSource();
		if(AGlobal.flowSwitch ? !(button instanceof JToggleButton) : button instanceof JToggleButton && !button.isSelected()){
			/* No border when released */
			button.setBorderPainted(false);
		}
	}
}
