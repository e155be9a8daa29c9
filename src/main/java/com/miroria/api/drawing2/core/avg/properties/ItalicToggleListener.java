/*
 * Action listener for the font control's italic button. Each click flips the button's selected
 * state unless AbstractProperty.disabled is set. The item event that follows the change makes the
 * control rebuild its font.
 */
package com.miroria.api.drawing2.core.avg.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ItalicToggleListener implements ActionListener {
    
    ItalicToggleListener(FontProp.FontControl control, FontProp prop) {
        this.control = control;
        this.prop = prop;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        control.italicButton.setSelected(
                AbstractProperty.disabled
                        ? control.italicButton.isSelected()
                        : !control.italicButton.isSelected());
    }
    
    final FontProp prop;
    final FontProp.FontControl control;
    
}
