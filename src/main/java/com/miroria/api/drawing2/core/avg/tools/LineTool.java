/*
 * Provides a straight-line drawing tool. LineShape stores one segment and exposes its endpoints
 * and midpoint as handles, LineEditor wraps a shape for editing, and LineCreator turns a
 * left-button press and release into a new line added to the layer. The tool's factory methods
 * hand out these three classes. A static block registers the tool under the same key that xmlTag
 * returns, so elements with that tag map back to LineTool. Each class keeps its own names array
 * and decode key; inside LineShape, names refers to the nested array.
 */
package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.util.APoint;
import com.miroria.api.drawing2.util.APoint2D;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

/**
 * A simple implementation of a line tool.
 */
public class LineTool extends AbstractTool {

    /**
     * Holds a single segment in local coordinates; bounds, drawing, hit testing, handles,
     * transforms and XML all read or rewrite this one Line2D.
     */
    public class LineShape extends AbstractShape {
        protected Line2D line = new Line2D.Float();

        LineShape(boolean distinctAttributes) {
            super(distinctAttributes);
        }

        @Override
        public Rectangle getShapeBounds() {
            return line.getBounds();
        }

        @Override
        protected void drawShapeGeometry(Graphics2D g) {
            g.draw(line);
        }

        @Override
        protected void fillShapeGeometry(Graphics2D g) {
            assert false;
        }

        /**
         * The comparison is strict, so a point exactly 5 px from the segment misses.
         */
        @Override
        public boolean containsLocally(Point p) {
            // if point in within 5px (distance^2 of 25) of the line, then we have a hit
            return line.ptSegDistSq(p) < 25;
        }

        @Override
        public int numHandles() {
            return 2;
        }

        /**
         * Index 2 yields the midpoint by averaging the endpoints: P1 (0,0) and P2 (10,4) give
         * (5,2). Any other index returns null.
         */
        @Override
        public Point getLocalHandle(int i) {
            switch (i) {
                case 0:
                    return new APoint(line.getP1());
                case 1:
                    return new APoint(line.getP2());
                case 2:
                    return new APoint(APoint2D.mul(APoint2D.add(line.getP1(), line.getP2()), 0.5));
            }
            return null;
        }

        /**
         * Handles 0 and 1 replace one endpoint and keep the other. Handle 2 moves the whole line
         * by the offset from the position getHandle(2) reports to p: with that handle at (5,2) and
         * p at (8,3), both endpoints move by (3,1). Other indices change nothing but still call
         * updateShape.
         */
        @Override
        public void setLocalHandle(int i, Point p) {
            switch (i) {
                case 0:
                    line.setLine(p, line.getP2());
                    break;
                case 1:
                    line.setLine(line.getP1(), p);
                    break;
                case 2:
                    Point ph = getHandle(2);
                    int dx = p.x - ph.x;
                    int dy = p.y - ph.y;
                    line.setLine(line.getX1() + dx, line.getY1() + dy,
                                 line.getX2() + dx, line.getY2() + dy);
                    break;
                default:
                    break;
            }
            updateShape();
        }

        @Override
        public void transformShape(AffineTransform xform) {
            // Both endpoints are mapped separately and stored as float points, so the shape stays
            // a Line2D instead of becoming a general transformed shape.
            Point2D.Float p1 = new Point2D.Float();
            Point2D.Float p2 = new Point2D.Float();
            xform.transform(line.getP1(), p1);
            xform.transform(line.getP2(), p2);
            line.setLine(p1, p2);
        }

        public void updateShape() {
            // no data to update
        }

        @Override
        public void saveXMLAttr(XMLOutputStream out) {
            // loadXML reads back the same two keys in the same roles, so these writes and those
            // reads must stay paired.
            out.writeAttr(names[0], line.getP1());
            out.writeAttr(names[1], line.getP2());
            super.saveXMLAttr(out);
        }

        @Override
        public void loadXML(Node node) throws XMLException {
            super.loadXML(node);
            XMLAttributeMap map = new XMLAttributeMap(node.getAttributes());
            Point2D p1 = map.getPoint2D(names[0]);
            Point2D p2 = map.getPoint2D(names[1]);
            line.setLine(p1, p2);
            updateShape();
        }

        /**
         * Shadows the tool-level names array inside LineShape and is built with this class's own
         * decode key.
         */
        private static final String[] names = {
                decode(""), decode("")
        };

        /** Strings are stored XOR-encoded with a five-value key. */
        private static String decode(String s) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int k;
                // The key cycles by position, so characters 0 and 5 both use 38, and characters 1
                // and 6 both use 71.
                switch (i % 5) {
                    case 0:
                        k = 38;
                        break;
                    case 1:
                        k = 71;
                        break;
                    case 2:
                        k = 38;
                        break;
                    case 3:
                        k = 70;
                        break;
                    default:
                        k = 88;
                        break;
                }
                chars[i] = (char) (chars[i] ^ k);
            }
            // Interning returns the pooled instance, so equal decoded strings are the same object.
            return new String(chars).intern();
        }
    }

    public class LineEditor extends AbstractEditor {
        public LineEditor(AbstractShape child) {
            super(child);
        }

        public LineShape getLine() {
            return (LineShape)shape;
        }
    }

    /**
     * Starts with a fresh shape from createShape(true). After each release it gets a new one
     * through recreateShape, so the next line never reuses the shape just added to the layer.
     */
    public class LineCreator extends LineEditor implements ITool.ICreator {
        public LineCreator() {
            super(LineTool.this.createShape(true));
        }

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                Point p = LineTool.this.fromView(e.getPoint());
                Point snapPoint = LineTool.this.snap(p);
                // start the line at the clicked point
                getLine().line.setLine(snapPoint, snapPoint);
                getLine().updateShape();
                // ... and start dragging its end
                handleIndex = 1;
                // handleIndex stays at 1 until release, when mouseReleased uses it to place P2 at
                // the snapped release point.
                selectHandle(handleIndex, true);
                e.consume();
            } else {
                super.mousePressed(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            switch (e.getButton()) {
                case MouseEvent.BUTTON1:
                    // A negative index means no left press started a line, so the event is left
                    // unconsumed for the superclass.
                    if (handleIndex >= 0) {
                        Point p = LineTool.this.fromView(e.getPoint());
                        Point snapPoint = LineTool.this.snap(p);
                        shape.setHandle(handleIndex, snapPoint);
                        // A release at the press point leaves a zero-length line, which is not
                        // added to the layer; the shape is still replaced below.
                        if (!getLine().line.getP1().equals(getLine().line.getP2())) {
                            showGizmo(false);
                            layer.addShape(getLine());
                            redrawShape(); // show the new figure in its permanent place
                        }
                        handleIndex = -1;
                        recreateShape(true); // use a new shape on the next drag
                        e.consume();
                    }
                    break;
            }
            // Only releases not handled above reach the inherited handler, such as other buttons
            // or a release with no active handle.
            if (!e.isConsumed()) {
                super.mouseReleased(e);
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
        }
    }

    @Override
    public AbstractShape createShape(boolean distinctAttributes) {
        return new LineShape(distinctAttributes);
    }

    @Override
    public AbstractEditor createShapeEditor(AbstractShape shape) {
        return new LineEditor(shape);
    }

    @Override
    public AbstractEditor createShapeCreator() {
        return new LineCreator();
    }

    @Override
    public String[] getProperties() {
        // Builds a new two-element array on each call, so callers cannot alter names through it.
        return new String[]{names[0], names[1]};
    }

    @Override
    public Object getToolbarItem() {
        // Looks up names[2] through this class's getResource, so a relative path resolves against
        // the class's package.
        return new ImageIcon(getClass().getResource(names[2]));
    }

    @Override
    public String xmlTag() {
        return names[3];
    }

    /**
     * Must stay above the static block. Static initializers run in textual order, so names[3] is
     * already decoded when the tool registers.
     */
    private static final String[] names = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    /** Strings are stored XOR-encoded with a five-value key. */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 51;
                    break;
                case 1:
                    k = 48;
                    break;
                case 2:
                    k = 52;
                    break;
                case 3:
                    k = 58;
                    break;
                default:
                    k = 91;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
        }
        return new String(chars).intern();
    }

    static {
        // register this new type
        AbstractTool.factory.add(names[3], LineTool.class);
    }
}
