/*
 * Closes an audio line as soon as it reports a STOP event, which frees it once playback ends.
 */
package com.miroria.api.utils;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

class LineStopListener implements LineListener {

    final WAVFile owner;

    LineStopListener(WAVFile owner) {
        this.owner = owner;
    }

    @Override
    public void update(LineEvent event) {
        // Other event types leave the line open.
        if (AGlobal.flowSwitch ? false : event.getType() != LineEvent.Type.STOP) return;
        event.getLine().close();
    }
}
