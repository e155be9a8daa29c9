/*
 * Reacts to size and visibility changes of a font control. A resize reruns updateControl so the
 * family label is re-truncated to the new width, and hiding the control closes its family popup.
 */
package com.miroria.api.drawing2.core.avg.properties;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class FontControlAdapter extends ComponentAdapter {
    
    FontControlAdapter(FontProp.FontControl control, FontProp prop) {
        this.control = control;
        this.prop = prop;
    }

    @Override
    public void componentResized(ComponentEvent e) {
        control.updateControl();
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        control.hidePopup();
    }
    
    final FontProp prop;
    final FontProp.FontControl control;
    
}
