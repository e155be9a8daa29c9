package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.xml.XMLException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

/**
 * Tool for creating and editing closed paths.
 */
public class ClosedPathTool extends GeneralPathTool {
    private static final String[] strings;

    // the string table is stored XOR-encoded and decoded once on class load
    static {
        String[] encoded = {"", "", "", "", ""};
        char[] key = {106, 14, 22, 33, 40};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % key.length];
            }
            strings[n] = new String(chars).intern();
        }
    }

    public class ClosedPathShape extends GeneralPathShape {
        /**
         * Creates a new <code>ClosedPathShape</code> instance.
         *
         * @param temp a <code>boolean</code> value
         */
        public ClosedPathShape(boolean temp) {
            super(temp);
        }

        /**
         * Load the shape's attributes and then afterwards closes the path.
         *
         * @param node an <code>Node</code> value
         * @throws XMLException Invalid XML.
         */
        @Override
        public void loadXML(Node node) throws XMLException {
            super.loadXML(node);
            path.closePath();
        }
    }

    public class ClosedPathEditor extends GeneralPathEditor {
        /**
         * Creates a new <code>ClosedPathEditor</code> instance.
         *
         * @param shape an <code>AbstractShape</code> value
         */
        ClosedPathEditor(AbstractShape shape) {
            super(shape);
        }

        /**
         * Allows direct access to the shape object without having to
         * cast it all the time.
         */
        public ClosedPathShape getClosedPath() {
            return (ClosedPathShape) shape;
        }
    }

    public class ClosedPathCreator extends ClosedPathEditor implements ITool.ICreator {
        protected boolean pathStarted = false;

        /**
         * Line segment previewing the next segment of the shape.
         */
        protected Line2D previewLine;

        protected Point lastPoint;

        /**
         * Creates a new <code>ClosedPathCreator</code> instance.
         */
        public ClosedPathCreator() {
            super(ClosedPathTool.this.createShape(true));
        }

        /**
         * Start the path by setting the new general path object and
         * then adding the actual point that was clicked.
         *
         * @param pnt a <code>Point</code> value
         */
        public void startPath(Point pnt) {
            getGeneralPath().path = new GeneralPath();
            getGeneralPath().path.moveTo(pnt.x, pnt.y);
        }

        /**
         * Continue the path with a line to the clicked point.
         *
         * @param pnt a <code>Point</code> value
         */
        public void continuePath(Point pnt) {
            getGeneralPath().path.lineTo(pnt.x, pnt.y);
        }

        /**
         * Finish the closed path by closing it.
         */
        public void finishPath() {
            getClosedPath().path.closePath();
        }

        /**
         * Draw the editing gizmos for the shape.
         */
        @Override
        public void drawGizmo(Graphics2D g2) {
            super.drawGizmo(g2);
            if (previewLine != null) {
                // save for later restoring
                AffineTransform oldTransform = g2.getTransform();

                g2.transform(ClosedPathTool.this.getCanvas().getViewTransform());

                // save settings
                Stroke oldStroke = g2.getStroke();
                Color oldColor = g2.getColor();

                g2.setStroke(pointDashedStroke);
                g2.setColor(Color.black);
                g2.draw(previewLine);

                // restore settings
                g2.setStroke(oldStroke);
                g2.setColor(oldColor);
                // restore transformations
                g2.setTransform(oldTransform);
            }
        }

        /**
         * A left click starts the path or adds a point to it.  A right
         * click closes the path and adds the shape to the layer.
         *
         * @param e a <code>MouseEvent</code> value
         */
        @Override
        public void mousePressed(MouseEvent e) {
            Point pnt = ClosedPathTool.this.fromView(e.getPoint());

            Point spnt = ClosedPathTool.this.snap(pnt);

            if (e.getButton() == MouseEvent.BUTTON1) {
                if (!pathStarted) {
                    startPath(spnt);
                    lastPoint = spnt;
                    pathStarted = true;
                }

                if ((lastPoint == null) || !spnt.equals(lastPoint)) {
                    showGizmo(false);

                    continuePath(spnt);
                    previewLine = null;

                    showGizmo(true);

                    lastPoint = spnt;
                }

                e.consume();
            }

            if (e.getButton() == MouseEvent.BUTTON3) {
                if (!pathStarted) {
                    return;
                }

                showGizmo(false);
                previewLine = null;
                lastPoint = null;

                finishPath();
                pathStarted = false;
                layer.addShape(shape);
                redrawShape();
                recreateShape(true);
                e.consume();
            }
        }

        /**
         * When the left button is released, the point is added to the
         * path and a preview line for the next segment is started.
         *
         * @param e a <code>MouseEvent</code> value
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            Point pnt = ClosedPathTool.this.fromView(e.getPoint());

            if (e.getButton() == MouseEvent.BUTTON1) {
                Point spnt = ClosedPathTool.this.snap(pnt);

                if (pathStarted) {
                    showGizmo(false);

                    if ((lastPoint == null) || (spnt.distanceSq(lastPoint) >= 25.0)) {
                        continuePath(spnt);
                    }

                    previewLine = new Line2D.Float(new Point2D.Float(spnt.x, spnt.y),
                                                   new Point2D.Float(spnt.x, spnt.y));
                    showGizmo(true);

                    lastPoint = spnt;

                }

                e.consume();
            }

            super.mouseReleased(e);
        }

        /**
         * Whenever the mouse is dragged, it constitutes a new line
         * segment in the path.  We just update the shape's general
         * path and redraw it.
         */
        @Override
        public void mouseDragged(MouseEvent e) {
            super.mouseDragged(e);

            Point pnt = ClosedPathTool.this.fromView(e.getPoint());

            Point spnt = ClosedPathTool.this.snap(pnt);

            if (!pathStarted) {
                return;
            }

            if ((lastPoint == null) || (spnt.distanceSq(lastPoint) >= 25.0)) {
                showGizmo(false);

                continuePath(spnt);

                showGizmo(true);

                lastPoint = spnt;

            }

            e.consume();
        }

        /**
         * While the path is being created, the end of the preview line
         * follows the cursor as it is moved.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            Point pnt = ClosedPathTool.this.fromView(e.getPoint());

            if (pathStarted && (previewLine != null)) {
                Point spnt = getOuterTool().snap(pnt);

                showGizmo(false);

                previewLine.setLine(previewLine.getP1(), new Point2D.Float(spnt.x, spnt.y));

                showGizmo(true);

                e.consume();
            }

            if (!e.isConsumed()) {
                super.mouseMoved(e);
            }
        }

        /**
         * For accessing the outer tool object.
         *
         * @return a <code>ClosedPathTool</code> value
         */
        private ClosedPathTool getOuterTool() {
            return ClosedPathTool.this;
        }
    }

    /**
     * New entity instance.
     *
     * @param temp a <code>boolean</code> value
     * @return a <code>AbstractShape</code> value
     */
    @Override
    public AbstractShape createShape(boolean temp) {
        return new ClosedPathShape(temp);
    }

    @Override
    public AbstractEditor createShapeEditor(AbstractShape shape) {
        return new ClosedPathEditor(shape);
    }

    @Override
    public AbstractEditor createShapeCreator() {
        return new ClosedPathCreator();
    }

    @Override
    public String[] getProperties() {
        return new String[]{strings[2], strings[3], strings[4]};
    }

    @Override
    public Object getToolbarItem() {
        return new ImageIcon(this.getClass().getResource(strings[1]));
    }

    @Override
    public String xmlTag() {
        return strings[0];
    }

    /**
     * Static section for registering the tool.
     */
    static {
        factory.add(strings[0], ClosedPathTool.class);
    }
}
