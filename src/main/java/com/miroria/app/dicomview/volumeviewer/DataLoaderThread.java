/*
 * Background thread that copies the viewer's current frame from the volume into the dataset, then
 * displays it.
 */
package com.miroria.app.dicomview.volumeviewer;

class DataLoaderThread extends Thread {
    final FrameStepListener listener;

    DataLoaderThread(FrameStepListener listener) {
        this.listener = listener;
    }

    public void run() {
        // The start offset is frameIndex times one frame's cols*rows*slices values; for example,
        // frame 2 of a 256x256x10 volume starts at 1,310,720.
        listener.playback.viewer.dataset.setData(listener.playback.viewer.volume.getData(),
                listener.playback.viewer.frameIndex * listener.playback.viewer.volume.getCols()
                        * listener.playback.viewer.volume.getRows()
                        * listener.playback.viewer.volume.getSlices());
        listener.playback.viewer.showFrame();
    }
}
