/*
 * Keeps a color control in step with its chooser. Each chooser change goes through applyColor,
 * then the control's selectedColor, read after that call, is shown as selected in the color bar.
 */
package com.miroria.api.drawing2.core.avg.properties;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ColorChangeListener implements ChangeListener {
    
    ColorChangeListener(ColorProp.ColorControl control, ColorProp prop) {
        this.control = control;
        this.prop = prop;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        control.applyColor(control.chooser.getColor());
        control.colorBar.setSelectedColor(
                control.selectedColor);
    }
    
    final ColorProp prop;
    final ColorProp.ColorControl control;
        
}
