package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.util.APoint;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

public class EllipseTool extends AbstractTool {
    private static final String[] strings;

    // the string table is stored XOR-encoded and decoded once on class load
    static {
        String[] encoded = {"", "", "", "", ""};
        char[] key = {47, 105, 40, 125, 15};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= key[i % key.length];
            }
            strings[n] = new String(chars).intern();
        }
    }

    public class EllipseShape extends AbstractShape {
        /**
         * The ellipse geometry.
         */
        protected Ellipse2D.Float ellipse = new Ellipse2D.Float();

        /**
         * Center of the ellipse.
         */
        protected Point center = new Point(0, 0);

        /**
         * Offset to the right-bottom corner.
         */
        protected int cornerOffsetX = 0;
        protected int cornerOffsetY = 0;

        /**
         * XML attribute names, stored XOR-encoded.
         */
        private static final String[] attributeNames;

        static {
            String[] encoded = {"", "", ""};
            char[] key = {103, 72, 107, 115, 38};
            attributeNames = new String[encoded.length];
            for (int n = 0; n < encoded.length; n++) {
                char[] chars = encoded[n].toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    chars[i] ^= key[i % key.length];
                }
                attributeNames[n] = new String(chars).intern();
            }
        }

        /**
         * Creates a new <code>EllipseShape</code> instance.
         *
         * @param temp a <code>boolean</code> value
         */
        EllipseShape(boolean temp) {
            super(temp);
        }

        /**
         * Returns the bounds of the ellipse as a rectangle.
         *
         * @return a <code>Rectangle</code> value
         */
        @Override
        public Rectangle getShapeBounds() {
            return ellipse.getBounds();
        }

        /**
         * Render the shape geometry to the graphic context.
         *
         * @param g2 a <code>Graphics2D</code> value
         */
        @Override
        protected void fillShapeGeometry(Graphics2D g2) {
            g2.fill(ellipse);
        }

        /**
         * Render the shape geometry to the graphic context.
         *
         * @param g2 a <code>Graphics2D</code> value
         */
        @Override
        protected void drawShapeGeometry(Graphics2D g2) {
            g2.draw(ellipse);
        }

        /**
         * Returns whether the point is contained within the ellipse
         *
         * @param pnt a <code>Point</code> value
         * @return a <code>boolean</code> value
         */
        @Override
        public boolean containsLocally(Point pnt) {
            return ellipse.contains(pnt);
        }

        /**
         * There are two handles on the ellipse.
         *
         * @return an <code>int</code> value
         */
        @Override
        public int numHandles() { return 2; }

        /**
         * Return the requested handle.  If the handle doesn't exist
         * <code>null</code> is returned.
         *
         * @param handle an <code>int</code> value
         * @return a <code>Point</code> value
         */
        @Override
        public Point getLocalHandle(int handle) {
            switch (EllipseHandle.getInstance(handle)) {
                case CENTER:
                    return center;
                case CORNER:
                    return new APoint(cornerOffsetX, cornerOffsetY).add(center);
                default:
                    return null;
            }
        }

        /**
         * Set the given handle.
         *
         * @param handle an <code>int</code> value
         * @param pnt    a <code>Point</code> value
         */
        @Override
        public void setLocalHandle(int handle, Point pnt) {
            assert (handle < numHandles());

            switch (EllipseHandle.getInstance(handle)) {
                case CENTER:
                    center = pnt;
                    break;
                case CORNER:
                    cornerOffsetX = pnt.x - center.x;
                    cornerOffsetY = pnt.y - center.y;
            }

            updateEllipse();
        }

        /**
         * Transform the shape
         *
         * @param transform an <code>AffineTransform</code> value
         */
        @Override
        public void transformShape(AffineTransform transform) {
            transform.transform(center, center);

            Point2D pnt = new Point2D.Float(cornerOffsetX, cornerOffsetY);
            transform.deltaTransform(pnt, pnt);
            cornerOffsetX = (int) pnt.getX();
            cornerOffsetY = (int) pnt.getY();

            updateEllipse();
        }

        /**
         * Update ellipse from handles
         */
        public void updateEllipse() {
            ellipse.setFrameFromCenter(center.x, center.y, center.x + cornerOffsetX, center.y + cornerOffsetY);
        }

        /**
         * Save the attributes to the writer with proper tags.
         *
         * @param out a <code>XMLOutputStream</code> value
         */
        @Override
        public void saveXMLAttr(XMLOutputStream out) {
            out.writeAttr(attributeNames[2], center);
            out.writeAttr(attributeNames[1], cornerOffsetX);
            out.writeAttr(attributeNames[0], cornerOffsetY);

            super.saveXMLAttr(out);
        }

        /**
         * Load the shape's attributes from an XML document.
         *
         * @param node an <code>Node</code> value
         * @throws XMLException an error has occurred.
         */
        @Override
        public void loadXML(Node node) throws XMLException {
            super.loadXML(node);

            XMLAttributeMap attr = new XMLAttributeMap(node.getAttributes());

            center = attr.getPoint(attributeNames[2]);
            cornerOffsetX = attr.getInt(attributeNames[1]);
            cornerOffsetY = attr.getInt(attributeNames[0]);
            updateEllipse();
        }
    }

    /**
     * Editor class for editing ellipses
     */
    public class EllipseEditor extends AbstractEditor {
        /**
         * Creates a new <code>EllipseEditor</code> instance.
         *
         * @param shape a <code>AbstractShape</code> value
         */
        public EllipseEditor(AbstractShape shape) {
            super(shape);
        }

        /**
         * Allows direct access to the shape object without having to
         * cast it all the time.
         */
        public EllipseShape getEllipse() {
            return (EllipseShape) shape;
        }
    }

    /**
     * Creator class for the Ellipse.
     */
    public class EllipseCreator extends EllipseEditor implements ITool.ICreator {
        /**
         * Creates a new <code>EllipseCreator</code> instance.
         */
        public EllipseCreator() {
            super(EllipseTool.this.createShape(true));
        }

        /**
         * A left click places the center of the ellipse and selects
         * the corner handle so that the ellipse can be resized.
         *
         * @param e a <code>MouseEvent</code> value
         */
        @Override
        public void mousePressed(MouseEvent e) {
            Point pnt = EllipseTool.this.fromView(e.getPoint());

            if (e.getButton() == MouseEvent.BUTTON1) {
                Point spnt = EllipseTool.this.snap(pnt);

                getEllipse().setHandle(EllipseHandle.CENTER.getId(), spnt);
                handleIndex = EllipseHandle.CORNER.getId();

                selectHandle(handleIndex, true);
                e.consume();
                return;
            }

            super.mousePressed(e);
        }

        /**
         * Places the selected handle.  If the corner differs from the
         * center, the ellipse is added to the layer; then a new shape
         * is created.
         *
         * @param e a <code>MouseEvent</code> value
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            Point pnt = EllipseTool.this.fromView(e.getPoint());

            switch (e.getButton()) {
                case MouseEvent.BUTTON1:
                    if (handleIndex >= 0) {
                        Point spnt = EllipseTool.this.snap(pnt);

                        getEllipse().setHandle(handleIndex, spnt);

                        if (!getEllipse().center.equals(getEllipse().getHandle(EllipseHandle.CORNER.getId()))) {
                            showGizmo(false);
                            layer.addShape(getEllipse());
                            redrawShape();
                        }

                        handleIndex = -1;
                        recreateShape(true);
                        e.consume();
                    }
                case MouseEvent.BUTTON3:
                default:
                    if (!e.isConsumed()) {
                        super.mouseReleased(e);
                    }
            }
        }

        /**
         * Handle hovering information.
         *
         * @param e a <code>MouseEvent</code> value
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            super.mouseMoved(e);
        }
    }

    @Override
    public AbstractShape createShape(boolean temp) {
        return new EllipseShape(temp);
    }

    @Override
    public AbstractEditor createShapeEditor(AbstractShape shape) {
        return new EllipseEditor(shape);
    }

    @Override
    public AbstractEditor createShapeCreator() {
        return new EllipseCreator();
    }

    @Override
    public String[] getProperties() {
        return new String[]{strings[3], strings[2], strings[1]};
    }

    @Override
    public Object getToolbarItem() {
        return new ImageIcon(this.getClass().getResource(strings[4]));
    }

    @Override
    public String xmlTag() {
        return strings[0];
    }

    /**
     * Static initializer for registering the tool with the factory.
     */
    static {
        factory.add(strings[0], EllipseTool.class);
    }
}
