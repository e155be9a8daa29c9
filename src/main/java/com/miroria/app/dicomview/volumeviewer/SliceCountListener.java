/*
 * Recomputes the viewer's slice window and offset from the slider, then updates and redisplays the
 * frame.
 */
package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliceCountListener implements ChangeListener {
    final Viewer owner;

    SliceCountListener(Viewer owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent e) {
        // A slider value n gives a window of 2n+1 slices; for example, 3 gives 7, and with
        // sliceBase 1 the offset is 7/2 = 3.
        owner.sliceWindow = 1 + 2 * owner.sliceSlider.getValue();
        owner.sliceOffset = (owner.sliceWindow - (owner.sliceBase - 1)) / 2;
        owner.updateSliceWindow();
        owner.showFrame();
    }
}
