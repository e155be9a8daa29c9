/*
 * Action listener that asks the color control to toggle its dialog on every action event it
 * receives, such as a button press.
 */
package com.miroria.api.drawing2.core.avg.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColorControlActionListener implements ActionListener {
    
    ColorControlActionListener(ColorProp.ColorControl control, ColorProp prop) {
        this.control = control;
        this.prop = prop;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        control.toggleDialog();
    }
    
    final ColorProp prop;
    final ColorProp.ColorControl control;
        
}
