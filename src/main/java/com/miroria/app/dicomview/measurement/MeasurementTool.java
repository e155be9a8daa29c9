/*
 * Base for mouse-driven measurement tools on a DCMViewport: activate attaches the tool as a mouse
 * listener, sets its cursor and shows annotations, and deActivate detaches it and restores the
 * default cursor. Subclasses override the empty mouse handlers. They use toImagePoint and
 * toViewportPoint to convert between screen and image coordinates through the viewport transform,
 * and pass finished measurements to addToViewport.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.DCMViewport;
import com.miroria.app.dicomview.interaction.InteractionTool;
import com.miroria.app.dicomview.interaction.Transformable;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public abstract class MeasurementTool implements InteractionTool, MouseListener, MouseMotionListener {

    /**
     * Set by activate and cleared by deActivate; the helpers below dereference it, so they work
     * only while the tool is active.
     */
    protected DCMViewport viewport;
    protected MeasurementTarget target;

    /**
     * Cursor applied on activate; it stays null unless a subclass sets it.
     */
    protected Cursor cursor = null;


    public MeasurementTarget getTarget() {
        return target;
    }

    @Override
    public void activate(DCMViewport viewport) {
        this.viewport = viewport;

        target = this.viewport.getMeasurementTarget();
        this.viewport.setCursor(cursor);
        this.viewport.addMouseListener(this);
        this.viewport.addMouseMotionListener(this);

        // make the annotations visible
        this.viewport.showAnnotations();
    }

    @Override
    public void reset(DCMViewport viewport) {
        // Detaching first keeps the listeners from being registered twice when the tool is reset
        // on the same viewport.
        deActivate();
        activate(viewport);
    }

    //
    // Detaches the tool from its viewport
    //
    @Override
    public void deActivate() {
        // With mode 0 a tool that was never activated returns at once; other modes skip both the
        // null check and the listener removal and only reset the cursor.
        int flag = Measurement.mode;
        if (flag == 0) {
            if (viewport == null)
                return;

            viewport.removeMouseListener(this);
            viewport.removeMouseMotionListener(this);
        }
        viewport.setCursor(
                Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)
        );
        viewport = null;
    }

    void addToViewport(Measurement m) {
        viewport.addMeasurement(m);
    }

    Point toImagePoint(Point p) {
        // Inverts the viewport transform to map a mouse point into image space; with a 2x zoom, a
        // click at (100,60) becomes (50,30). With mode 0 a viewport that is not Transformable
        // gives an unchanged copy, and a singular transform is reported and also gives a copy.
        int flag = Measurement.mode;

        if (flag == 0 && !(viewport instanceof Transformable))
            return new Point(p);

        AffineTransform trans = ((Transformable) viewport).getTransform();
        try {
            Point2D pMod = trans.inverseTransform(p, null);
            Point retval = new Point();
            // setLocation rounds the double coordinates to the nearest int.
            retval.setLocation(pMod);
            return retval;

        } catch (NoninvertibleTransformException ex) {
            ErrorReport.process(ex);
            return new Point(p);
        }
    }

    Point toViewportPoint(Point p) {
        // The forward direction of toImagePoint, used to place image-space points at their screen
        // position.
        int flag = Measurement.mode;
        if (flag == 0 && !(viewport instanceof Transformable))
            return new Point(p);

        Point2D pMod = ((Transformable) viewport).getTransform().transform(p, null);
        Point pres = new Point();
        pres.setLocation(pMod);
        return pres;
    }

    static void drawCrosshair(Graphics2D g2, Point p) {
        // Draws four 2-pixel ticks, each 3 to 5 pixels from the centre, leaving the centre open so
        // the point itself stays visible.
        g2.setStroke(new BasicStroke(1.0f));
        g2.drawLine(p.x - 5, p.y, p.x - 3, p.y);
        g2.drawLine(p.x + 3, p.y, p.x + 5, p.y);
        g2.drawLine(p.x, p.y - 5, p.x, p.y - 3);
        g2.drawLine(p.x, p.y + 3, p.x, p.y + 5);
    }


    // Empty mouse handlers; subclasses override the ones they need

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }
}
