/*
 * Background thread that rebuilds a ThumbnailPanel's thumbnail list from its collection's images.
 * It calls onCollectionClosed after each addition, then lays out the parent container if there is
 * one and repaints the panel.
 */
package com.miroria.app.dicomview;

import java.awt.image.BufferedImage;

class ThumbnailRefreshThread extends Thread {

    final ThumbnailPanel panel;

    public ThumbnailRefreshThread(ThumbnailPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {

        // Clearing first keeps one thumbnail per image instead of appending to an earlier list.
        this.panel.thumbnails.clear();

        for (DCMImage image : this.panel.collection.images) {
            BufferedImage thumbnail = image.getThumbnail();

            this.panel.thumbnails.add(thumbnail);
            this.panel.onCollectionClosed();
        }
        if (this.panel.getParent() != null) {
            this.panel.getParent().doLayout();
        }

        this.panel.repaint();
    }
}
