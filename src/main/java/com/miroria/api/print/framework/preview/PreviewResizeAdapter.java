package com.miroria.api.print.framework.preview;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * This class extends {@link java.awt.event.ComponentAdapter} class, and re-applies the zoom level
 * of the owner preview when the watched component has been resized.
 */
class PreviewResizeAdapter extends ComponentAdapter {

    /**
     * The preview which owns the PreviewResizeAdapter.
     */
    final PFAbstractPreview preview;

    /**
     * Creates an adapter for the specified preview.
     * @param preview the preview which owns this adapter.
     */
    PreviewResizeAdapter(PFAbstractPreview preview) {

        this.preview = preview;
    }

    /**
     * Invoked when the target of the listener has been resized.
     * @param e the event that occurred.
     */
    @Override
    public void componentResized(ComponentEvent e) {

        // re-apply the current zoom level of the preview.
        preview.setZoom(preview.zoomLevel);

    }
}
