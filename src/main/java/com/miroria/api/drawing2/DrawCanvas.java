/*
 * Paints a Drawing inside a Swing scroll pane, scaling it through viewTransform so that the
 * preferred size follows the zoom, and maps canvas points back to drawing points with fromView and
 * snap. Redraw requests collect in dirtyRegion through invalidate. partialRedraw maps that region
 * through viewTransform, clips to it, paints and then clears it. setTool gives a tool to the first
 * layer of the drawing that accepts it, makes that layer activeLayer and tells the tool bar.
 * Update listeners are chained by AEventMulticaster and receive the Graphics2D after each
 * paintComponent.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.core.ILayer;
import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.util.AEventMulticaster;
import com.miroria.api.drawing2.util.DrawUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * A scrollable canvas that paints a Drawing through a zoomable view transform.
 */

public class DrawCanvas extends JPanel implements Scrollable
{
    /**
     *  Interface implemented by classes that want to receive notification after a canvas has been updated
     */

    public static interface UpdateListener extends EventListener
    {
        /**
         * Receives the graphics after the drawing and grid are painted; with alwaysRepaint false,
         * the transform, clip and background have already been restored by then.
         */
        public void canvasUpdated(Graphics2D g);
    }

    protected static final Color bgColor = new Color(255, 255, 255);

    protected Drawing drawing;

    protected DrawPane drawPane;
    /**
     * Pending area for partialRedraw, as the union of every invalidated rectangle; null means
     * nothing is pending.
     */
    protected Rectangle dirtyRegion = null;
    /**
     * Layer that holds the current tool; setActiveLayer deactivates the previous one before
     * replacing it.
     */
    protected ILayer activeLayer = null;
    /**
     * Head of the AEventMulticaster chain; stays null until a listener is added.
     */
    protected UpdateListener updateListeners;

    /**
     * The status bar associated with the canvas, or null.
     */

    protected DrawPane.StatusBar statusBar = null;

    /**
     * Maps drawing coordinates to canvas pixels; setZoom and fitDrawing assign a new object
     * instead of changing this one.
     */
    protected AffineTransform viewTransform = new AffineTransform();

    public static boolean alwaysRepaint = false;

    /**
     * Creates a new DrawCanvas.
     */

    public DrawCanvas(DrawPane drawPane, Drawing drawing) {
        // No layout manager, double buffered.
        super(null, true);
        setBorder(BorderFactory.createLoweredBevelBorder());

        this.drawPane = drawPane;
        // setDrawing dereferences the drawing and calls setCanvas on it, so a null drawing fails
        // here.
        setDrawing(drawing);
    }

    public void setDrawing(Drawing drawing) {
        this.drawing = drawing;
        this.drawing.setCanvas(this);
    }

    public Dimension getPreferredSize() {
        return getScaledSize();
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public Drawing getDrawing() {
        return drawing;
    }

    public synchronized void addUpdateListener(UpdateListener listener) {
        // add returns the new chain head; synchronized keeps a concurrent add and remove from
        // losing each other's update.
        updateListeners = AEventMulticaster.add(updateListeners, listener);
    }

    public synchronized void removeUpdateListener(UpdateListener listener) {
        updateListeners = AEventMulticaster.remove(updateListeners, listener);
    }

    public DrawPane getDrawPane() {
        return drawPane;
    }

    public DrawPane.StatusBar getStatusBar() {
        return statusBar;
    }

    public void setStatusBar(DrawPane.StatusBar statusBar) {
        this.statusBar = statusBar;
    }

    public Point snap(Point pt) {
        // With alwaysRepaint false, a drawing without a grid returns the point unchanged.
        DrawGrid grid = drawing.getConfig().getGrid();
        if (!alwaysRepaint) {
            return (grid != null) ? grid.snap(pt) : pt;
        } else {
            return grid.snap(pt);
        }

    }

    public Point fromView(Point pt) {
        // Applies the inverse in place on a double copy and rounds, e.g. at zoom 2 the view point
        // (101, 50) becomes (50.5, 25) and then (51, 25); if the inverse cannot be built, the
        // stack trace is printed and the input coordinates come back unchanged.
        Point2D.Double dpt = new Point2D.Double(pt.x, pt.y);
        try {
            viewTransform.createInverse().transform(dpt, dpt);
        } catch (NoninvertibleTransformException ex) {
            ex.printStackTrace();
        }
        return new Point((int) (Math.round(dpt.x)), (int) (Math.round(dpt.y)));
    }

    /**
     * Enables antialiasing on the given graphics.
     */
    public void setupRenderer(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

    /**
     * Paints the drawing and its grid, then notifies the update listeners.
     */
    public void paintComponent(Graphics g) {
        // Without a drawing only the standard panel background is painted.
        if (!alwaysRepaint) if (drawing == null) {
            super.paintComponent(g);
            return;
        }

        Dimension size = getScaledSize();
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        setupRenderer(g2d);

        Color oldColor = g2d.getBackground();
        Shape oldClip = g.getClip();
        // Clips to the visible rectangle and clears the whole scaled area to white before drawing.
        g2d.setClip(getVisibleRect());
        g2d.setBackground(bgColor);
        g2d.clearRect(0, 0, size.width, size.height);

        AffineTransform oldTransform = g2d.getTransform();

        // Concatenates onto the existing transform, so the drawing and grid paint in drawing
        // coordinates while the component offset is kept.
        g2d.transform(getViewTransform());

        drawing.paint(g2d);

        // Painted after the drawing, so the grid lies on top of it; it receives the scaled size.
        DrawGrid grid = drawing.getConfig().getGrid();
        if (!alwaysRepaint) {
            if (grid != null)
                grid.paint(g2d, size);
            // Restores state so that Swing's later border and child painting sees the original
            // settings.
            g2d.setTransform(oldTransform);
            g2d.setClip(oldClip);
            g2d.setBackground(oldColor);
        }

        if (alwaysRepaint || updateListeners != null)
            updateListeners.canvasUpdated(g2d);
    }


    private Dimension getScaledSize() {
        // With alwaysRepaint false, a missing drawing gives a zero size.
        return (alwaysRepaint || drawing != null) ? drawing.getTransformedSize(viewTransform) : new Dimension(0, 0);
    }

    /**
     * Forces a full canvas redraw.
     */
    public void redraw() {
        // The whole component is invalidated first, so partialRedraw always has a region to paint.
        invalidateAll();
        partialRedraw();
    }

    public void partialRedraw() {
        if (alwaysRepaint || dirtyRegion != null) {
            // getGraphics returns null while the component is not displayable; the pending region
            // is then kept for a later call.
            Graphics2D g = (Graphics2D) getGraphics();
            if (g == null)
                return;

            Shape oldClip = null;
            if ((alwaysRepaint || dirtyRegion != null)) {
                // With alwaysRepaint false this saves the current clip so it can be restored after
                // painting.
                oldClip = alwaysRepaint ? dirtyRegion : g.getClip();

                // The pending rectangle is mapped through the view transform and grown by one
                // pixel on every side before clipping.
                dirtyRegion = DrawUtil.transformBounds(dirtyRegion, viewTransform);
                dirtyRegion.grow(1, 1);
                g.clip(dirtyRegion);
            }

            // paint rather than paintComponent, so the border and children are repainted inside
            // the clip as well.
            paint(g);

            if (!alwaysRepaint) {
                if (oldClip != null) g.setClip(oldClip);

                dirtyRegion = null;
            }
        }
    }

    public void partialRedraw(Rectangle r) {
        invalidate(r);
        partialRedraw();
    }

    public void invalidateAll() {
        Dimension size = getSize();
        dirtyRegion = new Rectangle(0, 0, size.width, size.height);
    }

    public void invalidate(Rectangle r) {
        // The first rectangle is cloned so the caller's object is not shared; later ones merge by
        // union, e.g. pending (0,0,10,10) plus (20,5,5,5) gives (0,0,25,15).
        dirtyRegion = (!alwaysRepaint && dirtyRegion == null) ? (Rectangle) r.clone() : dirtyRegion.union(r);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Tool/layer selection stuff

    public void selectDefaultTool() {
        // The default is the tool at index 0 of the config; with no tools nothing changes.
        if (alwaysRepaint || getDrawing().getConfig().numTools() > 0)
            setTool(getDrawing().getConfig().getTool(0));
    }

    public void setTool(ITool tool) {
        // The old tool is detached and its layer deactivated before a new layer is searched.
        if (alwaysRepaint || activeLayer != null) {
            activeLayer.setTool(null);
            setActiveLayer(null);
        }

        if (tool != null) {
            // The first layer in drawing order that accepts the tool wins; if none accepts it
            // there is no active layer and getTool returns null.
            for (int i = 0; i < drawing.numLayers(); i++) {
                ILayer layer = drawing.getLayer(i);
                if (alwaysRepaint)
                    return;
                if (tool.isCompatibleLayer(layer)) {
                    setActiveLayer(layer);
                    layer.setTool(tool);
                    break;
                }
            }
        }

        // The tool bar is notified even when the tool is null or no layer took it.
        if (alwaysRepaint || (drawPane != null && drawPane.getToolBar() != null))
            drawPane.getToolBar().activeToolChanged(tool);
    }

    public ITool getTool() {
        return (alwaysRepaint || activeLayer != null) ? activeLayer.getTool() : null;
    }

    protected void setActiveLayer(ILayer layer) {
        if (!alwaysRepaint) {
            // The previous layer is deactivated before the swap, and the new one is activated with
            // this canvas.
            if (activeLayer != null)
                activeLayer.deactivate();
            activeLayer = layer;
        }
        if (alwaysRepaint || activeLayer != null)
            activeLayer.activate(this);
    }

    ///////////////////////////////////////////////////////////////////////////
    // View transform and Scrollable

    public AffineTransform getViewTransform() {
        return viewTransform;
    }

    public double getZoom() {
        // Equals the zoom after setZoom, which builds a uniform scale; after fitDrawing it is
        // whatever x scale that transform holds.
        return viewTransform.getScaleX();
    }

    public void setZoom(double zoom) {
        // Any translation is dropped; getPreferredSize and paintComponent read the new transform
        // on their next call.
        viewTransform = new AffineTransform();
        viewTransform.scale(zoom, zoom);
    }

    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation, int direction) {
        // One pixel per unit step and ten per block, whatever the orientation or direction.
        return 1;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation, int direction) {
        return 10;
    }

    /**
     * Both return false, so the canvas keeps its preferred size and the viewport scrolls when it
     * is smaller.
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }

    public void fitDrawing(Dimension canvasSize) {
        viewTransform = drawing.fitDrawing(canvasSize);
    }
}
