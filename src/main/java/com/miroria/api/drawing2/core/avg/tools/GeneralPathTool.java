package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.core.avg.properties.FillMethodProp;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.ValueFormat;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import org.w3c.dom.Node;

/**
 * An abstract tool for drawing shapes based on a GeneralPath, with nested
 * shape, editor and creator classes.
 */
public abstract class GeneralPathTool extends AbstractTool {
    /**
     * The general path subclass. It holds the actual GeneralPath and defines
     * loadXML and saveXMLAttr to handle it.
     */
    public abstract class GeneralPathShape extends AbstractShape {
        protected GeneralPath path = new GeneralPath();

        public GeneralPathShape(boolean distinctAttributes) {
            super(distinctAttributes);
        }

        /**
         * Retrieves the bounding box for the shape, in local coordinates.
         */
        @Override
        public Rectangle getShapeBounds() {
            return path.getBounds();
        }

        /** Returns true if the shape is filled */
        boolean isFilled() {
            FillMethodProp.FillMethodValue fillProp = (FillMethodProp.FillMethodValue)getPropertyValue(names[1]);
            return fillProp != null && fillProp.getFillMethod() != 0;
        }

        @Override
        public void transformShape(AffineTransform xform) {
            path = (GeneralPath)path.createTransformedShape(xform);
        }

        @Override
        protected void fillShapeGeometry(Graphics2D g) {
            g.fill(path);
        }

        @Override
        protected void drawShapeGeometry(Graphics2D g) {
            g.draw(path);
        }

        @Override
        public int numHandles() {
            return 0;
        }

        @Override
        public Point getLocalHandle(int i) {
            return null;
        }

        /** Sets this shape's handle #i to point p. */
        @Override
        public void setLocalHandle(int i, Point p) {
        }

        /** Returns true if the point is inside the shape. */
        @Override
        public boolean contains(Point p) {
            // for unfilled shapes, test if the point is within a few pixels
            // from the entire path
            if (isFilled()) {
                return super.contains(p);
            } else {
                return outlineContains(p, node.getGlobalTransform());
            }
        }

        public boolean outlineContains(Point p, AffineTransform xform) {
            float[] start = null;
            // transform the path before collecting points into it.
            PathIterator iter = path.getPathIterator(xform);
            float[] last;
            double d;
            while (!iter.isDone()) {
                last = new float[6];
                switch (iter.currentSegment(last)) {
                    case PathIterator.SEG_MOVETO:
                        start = last;
                        break;
                    case PathIterator.SEG_LINETO:
                        if (start == null) {
                            start = last;
                        }
                        d = Line2D.ptSegDistSq(start[0], start[1],
                                               last[0], last[1],
                                               p.x, p.y);
                        if (d < 25) {
                            return true;
                        }
                        start = last;
                        break;
                }
                iter.next();
            }
            return false;
        }

        /** Returns true if the point is inside the shape. */
        @Override
        public boolean containsLocally(Point p) {
            // for unfilled shapes, test if the point is within a few pixels
            // from the entire path, otherwise use the path's own hit test.
            if (isFilled()) {
                return path.contains(p);
            } else {
                return outlineContains(p, new AffineTransform());
            }
        }

        @Override
        public void saveXMLAttr(XMLOutputStream out) {
            StringBuffer sbuf = new StringBuffer();
            PathIterator iter = path.getPathIterator(new AffineTransform());
            float[] last;
            while (!iter.isDone()) {
                last = new float[6];
                switch (iter.currentSegment(last)) {
                    case PathIterator.SEG_MOVETO:
                    case PathIterator.SEG_LINETO:
                        sbuf.append(ValueFormat.format(
                                new Point2D.Float(last[0], last[1])));
                        sbuf.append(' ');
                        break;
                    default:
                        assert (false);
                }
                iter.next();
            }
            out.writeAttr(names[0], sbuf.toString());
            super.saveXMLAttr(out);
        }

        @Override
        public void loadXML(Node node) throws XMLException {
            super.loadXML(node);
            XMLAttributeMap map = new XMLAttributeMap(node.getAttributes());
            Point[] pts = map.getPointArray(names[0]);
            if (pts.length > 0) {
                path.moveTo(pts[0].x, pts[0].y);
            }
            for (int i = 1; i < pts.length; i++) {
                path.lineTo(pts[i].x, pts[i].y);
            }
        }

        private static final String[] names = {
                decode(""), decode("")
        };

        /** Strings are stored XOR-encoded with a five-value key. */
        private static String decode(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int k;
                switch (i % 5) {
                    case 0:
                        k = 73;
                        break;
                    case 1:
                        k = 126;
                        break;
                    case 2:
                        k = 1;
                        break;
                    case 3:
                        k = 63;
                        break;
                    default:
                        k = 79;
                        break;
                }
                chars[i] = (char) (chars[i] ^ k);
            }
            return new String(chars).intern();
        }

    }

    /**
     * The tool editor. Since this editor does not offer any handles, this is
     * almost trivial.
     */
    public class GeneralPathEditor extends AbstractEditor {

        GeneralPathEditor(AbstractShape child) {
            super(child);
        }

        /** A convenience method to obtain our generalpath child. */
        public GeneralPathShape getGeneralPath() {
            return (GeneralPathShape)shape;
        }
    }

    /**
     * The tool creator. Handles mouse clicks and drags to build the path.
     */
    public class GeneralPathCreator extends GeneralPathEditor implements ITool.ICreator {
        public GeneralPathCreator() {
            super(GeneralPathTool.this.createShape(true));
        }

        protected Point lastPoint;
        protected boolean pathStarted = false;

        public void startPath(Point p) {
            getGeneralPath().path = new GeneralPath();
            getGeneralPath().path.moveTo(p.x, p.y);
        }

        public void continuePath(Point p) {
            getGeneralPath().path.lineTo(p.x, p.y);
        }

        public void finishPath() {
        }

        @Override
        public void mousePressed(MouseEvent e) {
            Point p = GeneralPathTool.this.fromView(e.getPoint());
            if (e.getButton() == MouseEvent.BUTTON1) {
                Point snapPoint = GeneralPathTool.this.snap(p);
                startPath(snapPoint);
                lastPoint = snapPoint;
                pathStarted = true;
                e.consume();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            Point p = GeneralPathTool.this.fromView(e.getPoint());
            if (e.getButton() == MouseEvent.BUTTON1 && pathStarted) {
                Point snapPoint = GeneralPathTool.this.snap(p);
                showGizmo(false);
                // only add a final line if the distance is great enough
                if (lastPoint == null || snapPoint.distanceSq(lastPoint) >= 25) {
                    continuePath(snapPoint);
                }
                finishPath();
                lastPoint = snapPoint;
                pathStarted = false;
                layer.addShape(shape);
                redrawShape();
                recreateShape(true); // use a new shape for future drawing
                e.consume();
            }
            super.mouseReleased(e);
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);
            if (!pathStarted) return;
            Point p = GeneralPathTool.this.fromView(e.getPoint());
            Point snapPoint = GeneralPathTool.this.snap(p);
            // only add a new line if the distance is greater than a constant
            if (lastPoint == null || snapPoint.distanceSq(lastPoint) >= 25) {
                showGizmo(false);
                continuePath(snapPoint);
                showGizmo(true);
                lastPoint = snapPoint;
            }
            e.consume();
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
        }
    }
}
