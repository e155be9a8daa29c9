package com.miroria.app.mdrawing;

/**
 * This interface is used to emit document changed notifications.
 *
 * @see com.miroria.app.mdrawing.MammaDrawing
 */
public interface MDrawingListener
{
    void documentChanged();
}
