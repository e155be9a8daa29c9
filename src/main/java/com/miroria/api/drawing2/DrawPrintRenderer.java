/*
 * Paints a Drawing onto a Graphics, scaled to a page when a page size has been set. render picks a
 * transform, then applies it and a clip to the drawing's bounds. It then paints the drawing and
 * restores the previous clip and transform.
 */
package com.miroria.api.drawing2;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

public class DrawPrintRenderer {

    protected Drawing drawing = null;
    protected Dimension pageSize = null; // null if no size set

    public void setDrawing(Drawing drawing) {
        this.drawing = drawing;
    }

    /**
     * setDrawing must have been called first. With no page size, the identity transform draws in
     * drawing coordinates; with a size set, Drawing.fitDrawing supplies the transform. When
     * alwaysRepaint is set, fitDrawing is called even when the size is null.
     */
    public void render(Graphics g) {
        boolean turboFlag = DrawCanvas.alwaysRepaint;
        Graphics2D g2 = (Graphics2D) g;

        AffineTransform T;

        if (turboFlag == false) {
            if (pageSize == null) {
                T = new AffineTransform();
            } else {
                T = drawing.fitDrawing(pageSize);
            }
        } else {
            T = drawing.fitDrawing(pageSize);
        }

        // Antialiasing is switched on here and is not switched back afterwards.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        AffineTransform oldTransform = g2.getTransform();

        g2.transform(T);


        Shape oldClip = g.getClip();
        // The clip is set after the transform, so its bounds, the drawing's own width and height,
        // are in drawing coordinates.
        g2.setClip(0, 0, drawing.getSize().width, drawing.getSize().height);

        drawing.paint(g2);

        g2.setClip(oldClip);
        g2.setTransform(oldTransform);
    }

    public void setSize(Dimension pageSize) {
        this.pageSize = pageSize;
    }

}
