package com.miroria.app.datascreen;

/**
 * Gives the focus back to the frame's panel.
 */
class RequestPanelFocusTask implements Runnable {
    final FrameActivatedListener owner;

    RequestPanelFocusTask(FrameActivatedListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.frame.tree.requestFocus();
    }
}
