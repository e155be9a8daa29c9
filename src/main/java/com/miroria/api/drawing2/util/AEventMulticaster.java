package com.miroria.api.drawing2.util;

import com.miroria.api.drawing2.DrawCanvas;

import java.awt.AWTEventMulticaster;
import java.awt.Graphics2D;
import java.util.EventListener;

/**
 * AEventMulticaster dispatches canvas update events to all of the
 * update listeners registered with a particular event source.
 * <p>
 * @see DrawCanvas.UpdateListener
 * @see AWTEventMulticaster
 */
public class AEventMulticaster extends AWTEventMulticaster implements DrawCanvas.UpdateListener {

    /**
     * Creates an event multicaster for the given listener pair.
     */
    protected AEventMulticaster(EventListener a, EventListener b) {
        super(a, b);
    }

    @Override
    public void canvasUpdated(Graphics2D g) {
        ((DrawCanvas.UpdateListener)a).canvasUpdated(g);
        ((DrawCanvas.UpdateListener)b).canvasUpdated(g);
    }

    public static DrawCanvas.UpdateListener add(DrawCanvas.UpdateListener a, DrawCanvas.UpdateListener b) {
        return (DrawCanvas.UpdateListener)combine(a, b);
    }

    public static DrawCanvas.UpdateListener remove(DrawCanvas.UpdateListener l, DrawCanvas.UpdateListener oldl) {
        return (DrawCanvas.UpdateListener)removeInternal(l, oldl);
    }

    @Override
    protected EventListener remove(EventListener oldl) {
        if (oldl == a)  return b;
        if (oldl == b)  return a;
        EventListener a2 = removeInternal(a, oldl), b2 = removeInternal(b, oldl);
        return (a2 == a && b2 == b) ? this : combine(a2, b2);
    }

    protected static EventListener combine(EventListener a, EventListener b) {
        if (a == null)  return b;
        if (b == null)  return a;
        return new AEventMulticaster(a, b);
    }
}
