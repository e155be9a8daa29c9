/*
 * When the stroke control is shown, scrolls its list so the selected entry is visible.
 * getSelectedIndex returns -1 when nothing is selected, and that case is skipped.
 */
package com.miroria.api.drawing2.core.avg.properties;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class StrokeControlShownAdapter extends ComponentAdapter {
    
    StrokeControlShownAdapter(StrokeProp.StrokeControl control, StrokeProp prop) {
        this.control = control;
        this.prop = prop;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        int id = control.list.getSelectedIndex();
        
        if(id >= 0) {
            control.list.ensureIndexIsVisible(id);
        }
    }
    
    final StrokeProp prop;
    final StrokeProp.StrokeControl control;
        
}
