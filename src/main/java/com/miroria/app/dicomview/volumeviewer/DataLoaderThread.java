package com.miroria.app.dicomview.volumeviewer;

class DataLoaderThread extends Thread {
    final FrameStepListener listener;

    DataLoaderThread(FrameStepListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.outer.viewer.dataset.setData(listener.outer.viewer.volume.getData(),
                listener.outer.viewer.frameIndex * listener.outer.viewer.volume.getCols()
                        * listener.outer.viewer.volume.getRows()
                        * listener.outer.viewer.volume.getSlices());
        listener.outer.viewer.showFrame();
    }
}
