package com.miroria.app.dicomview.annotation;

import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.DCMViewport;
import com.miroria.app.dicomview.interaction.InteractionTool;
import com.miroria.app.dicomview.interaction.Transformable;
import com.miroria.app.dicomview.measurement.MeasurementTarget;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

public abstract class AnnotationTool implements InteractionTool, MouseListener, MouseMotionListener {

    protected MeasurementTarget targetLayer;

    protected DCMViewport comp;

    public static boolean guardFlag;

    public MeasurementTarget getTarget() {
        return targetLayer;
    }

    protected Cursor cursor = null;

    @Override
    public void activate(DCMViewport c) {
        comp = c;
        targetLayer = comp.getMeasurementTarget();
        comp.setCursor(cursor);

        c.addMouseListener(this);
        c.addMouseMotionListener(this);

        comp.showAnnotations();
    }

    @Override
    public void reset(DCMViewport c) {
        deActivate();
        activate(c);
    }

    @Override
    public void deActivate() {
        if (comp == null)
            return;

        comp.removeMouseListener(this);
        comp.removeMouseMotionListener(this);
        comp.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        comp = null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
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

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }


    /**
     * Tranform a point in screen coordinates according to
     * the current transform of the measurement target.
     */
    Point toModelPoint(Point p) {
        // If the component does not have a transform just return p.
        if ((comp instanceof Transformable) == false)
            return new Point(p);

        // Else obtain the transform and perform the point transformation.
        AffineTransform at = comp.getTransform();
        Point2D result = null;

        try {
            result = at.inverseTransform(p, null);
        } catch (NoninvertibleTransformException ex) {
            ErrorReport.process(ex);
            return new Point(p);
        }

        Point modelPoint = new Point();
        modelPoint.setLocation(result); // Round to int;
        return modelPoint;
    }

    /**
     * Transforms a point in model coordinates back to screen coordinates.
     */
    Point toViewPoint(Point p) {
        // If the measurement target does not have a transform just
        // return p.
        if ((comp instanceof Transformable) == false)
            return new Point(p);

        // Else obtain the transform and perform the point transformation.
        AffineTransform at = comp.getTransform();

        Point2D result = at.transform(p, null);
        Point viewPoint = new Point();
        viewPoint.setLocation(result); // Round to int
        return viewPoint;
    }


    abstract void addAnnotation(Annotation a);
}
