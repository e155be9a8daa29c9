/*
 * On each timer tick, steps the viewer to the next frame (wrapping to 0), points the view at that
 * frame's slice of the volume data, redraws, and shows the frame index.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlaybackTimerListener implements ActionListener {


    private final Viewer viewer;


    PlaybackTimerListener(Viewer aViewer) {

        viewer = aViewer;
    }


    @Override
    public void actionPerformed(ActionEvent evt) {

        viewer.frame++;
        if (viewer.frame >= viewer.volume.getFrames())
            viewer.frame = 0;

        // The offset is frame times voxels per frame: for a 256×256×100 volume at frame 2, that is
        // 2 × 6,553,600 = 13,107,200.
        viewer.view.setData(
            viewer.volume.getData(),
            viewer.frame * viewer.volume.getCols() * viewer.volume.getRows() * viewer.volume.getSlices());

        viewer.showFrame();

        viewer.frameLabel.setText("" + viewer.frame);
    }
}
