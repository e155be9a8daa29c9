/*
 * Action listener for the font control's bold button. Each click flips the button's selected state
 * unless AbstractProperty.disabled is set. The item event that follows the change drives the
 * control's font update.
 */
package com.miroria.api.drawing2.core.avg.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BoldToggleListener implements ActionListener {
    
    BoldToggleListener(FontProp.FontControl control, FontProp prop) {
        this.control = control;
        this.prop = prop;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        control.boldButton.setSelected(
                AbstractProperty.disabled
                        ? control.boldButton.isSelected()
                        : !control.boldButton.isSelected());
    }
    
    final FontProp prop;
    final FontProp.FontControl control;
    
}
