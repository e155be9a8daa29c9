/*
 * Recomputes the playback timer delay whenever the frame-rate slider moves, and does nothing until
 * both timer and volume exist.
 */
package com.miroria.app.dicomview.volumeviewer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FrameRateListener implements ChangeListener {
    final Viewer owner;

    FrameRateListener(Viewer owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent e) {
        if (owner.playbackTimer == null || owner.volume == null) {
            return;
        }
        int frameTime = owner.volume.getFrameTime();
        // A non-positive frame time falls back to 40.
        if (frameTime <= 0) {
            frameTime = 40;
        }
        // The slider acts as a percentage of nominal speed: 40 at slider 200 gives a 20 ms delay,
        // and at 50 gives 80 ms.
        owner.playbackTimer.setDelay((int) (100.0F * frameTime / owner.frameRateSlider.getValue()));
    }
}
