package com.miroria.api.drawing2;

/**
 * Listener for changes to a AVGDocument. The documentChanged method will be called when the drawing contents
 * change.
 */

public interface AVGDocumentListener {
    void documentChanged();
}
