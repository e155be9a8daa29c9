/*
 * Steps the viewer forward one frame per action event, wrapping to frame 0 after the last, and
 * shows the new index in the frame label; when the viewer is not playing it first starts a
 * DataLoaderThread.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FrameStepListener implements ActionListener {


    final PlaybackActionListener playback;


    FrameStepListener(PlaybackActionListener aPlayback) {

        playback = aPlayback;
    }


    @Override
    public void actionPerformed(ActionEvent evt) {

        if (!playback.getViewer().playing) {
            new DataLoaderThread(this).start();
        }

        playback.getViewer().frame++;
        // With 10 frames, frame 9 becomes 10, which reaches the bound and resets to 0.
        if (playback.getViewer().frame >= playback.getViewer().volume.getFrames())
            playback.getViewer().frame = 0;

        playback.getViewer().frameLabel.setText("" + playback.getViewer().frame);
    }
}
