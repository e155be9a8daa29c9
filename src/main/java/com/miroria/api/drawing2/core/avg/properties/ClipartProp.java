package com.miroria.api.drawing2.core.avg.properties;

import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.core.PropertySet;
import com.miroria.api.drawing2.core.avg.AVGNode;
import com.miroria.api.drawing2.gui.DragIcon;
import com.miroria.api.drawing2.gui.DragIconBar;
import com.miroria.api.drawing2.util.ValueParser;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A property holding a library of clipart, shown to the user as a bar
 * of icons.
 */
public class ClipartProp
        extends AbstractProperty {

    public static final Dimension DEFAULT_ICONSIZE = new Dimension(30, 30);

    /**
     * Reverses the XOR masking of a stored string literal, using a
     * five-value repeating mask.
     */
    private static String unmask(String masked, int k0, int k1, int k2, int k3, int k4) {
        char[] chars = masked.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int k;
            switch (i % 5) {
                case 0:
                    k = k0;
                    break;
                case 1:
                    k = k1;
                    break;
                case 2:
                    k = k2;
                    break;
                case 3:
                    k = k3;
                    break;
                default:
                    k = k4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
            i++;
        }
        return new String(chars).intern();
    }

    private static final String[] STRINGS = {
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28),
        unmask("", 46, 105, 97, 34, 28)
    };

    static {
        factory.add(STRINGS[0], ClipartProp.class);
    }

    public class Clipart
            extends AVGNode {

        private static final String[] CLIPART_STRINGS = {
            unmask("", 84, 81, 83, 11, 7),
            unmask("", 84, 81, 83, 11, 7),
            unmask("", 84, 81, 83, 11, 7)
        };

        protected String text;
        protected boolean hidden = false;

        protected transient Cursor cursor = null;

        public boolean isHidden() {
            return (hidden);
        }

        public String getText() {
            return (text);
        }

        /**
         * Returns the cursor for this clipart, creating it on first use.
         */
        public Cursor getCursor() {
            if (cursor == null)
                cursor = createCursor();
            return cursor;
        }

        public Cursor createCursor() {
            Rectangle D = getBounds();
            Point S = new Point(D.width, D.height);
            AffineTransform V = getConfig().getDrawing().getCanvas().getViewTransform();
            V.deltaTransform(S, S);

            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension D2 = toolkit.getBestCursorSize(S.x, S.y);

            return
                toolkit.createCustomCursor(
                    createImage(D2), new Point(D2.width / 2, D2.height / 2), text);
        }

        public Image createImage(Dimension S) {
            BufferedImage image = new BufferedImage(
                    S.width, S.height,
                    BufferedImage.TYPE_4BYTE_ABGR);
            if (numChildren() > 0) {
                Graphics2D graphics = image.createGraphics();

                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                          RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                                          RenderingHints.VALUE_FRACTIONALMETRICS_ON);

                // The next lines of code will adjust the coordinate system of
                // the Graphics2D object, such that the drawing is centered within
                // the image.
                Point2D.Double T = new Point2D.Double();
                Rectangle D = getBounds();
                T.x = S.width * 0.5 - D.getCenterX();
                T.y = S.height * 0.5 - D.getCenterY();
                AffineTransform A = new AffineTransform();
                A.translate(T.x, T.y);

                AffineTransform O = graphics.getTransform();
                graphics.setTransform(A);
                paint(graphics);
                graphics.setTransform(O);
                graphics.dispose();
            }

            return image;
        }

        public Clipart() {
            super(ClipartProp.this.getConfig());
        }

        public String xmlTag() {
            return CLIPART_STRINGS[2];
        }

        public void loadXML(Node node)
                throws XMLException {

            super.loadXML(node);

            // Read attributes
            XMLAttributeMap attrs = new XMLAttributeMap(node.getAttributes());

            text = attrs.getString(CLIPART_STRINGS[0]);
            hidden = attrs.getBoolean(CLIPART_STRINGS[1]);
        }

        public void saveXMLAttr(XMLOutputStream out) {
            super.saveXMLAttr(out);

            if (text != null && text.length() > 0) {
                out.writeAttr(CLIPART_STRINGS[0], text);
            }
            if (hidden) out.writeAttr(CLIPART_STRINGS[1], hidden);
        }

    } // Clipart


    public class ClipartValue
        extends AbstractValue {

        private static final String ERROR_PREFIX = unmask("", 123, 85, 59, 38, 106);

        protected Clipart clipart;

        /** Returns the clipart associated with this value. */
        public Clipart getClipart() {
            return (clipart);
        }

        public Cursor getCursor() {
            return (clipart == null) ? null : clipart.getCursor();
        }

        public ClipartProp getClipartLib() {
            return (ClipartProp.this);
        }

        public Object clone()
            throws CloneNotSupportedException {
            return (ClipartValue)super.clone();
        }

        public boolean hasXMLBody() {
            return true;
        }

        public String toString() {
            return (clipart == null) ? "" : clipart.getName();
        }

        public void fromString(String value)
                throws ValueParser.Exception {

            clipart = getClipartLib().getClipart(value);
            if (clipart == null) {
                throw new ValueParser.Exception(ERROR_PREFIX + value + "");
            }
        }

    } // ClipartValue
    ;


    public class ClipartControl
            extends AbstractProperty.AbstractControl
            implements ChangeListener {

        private static final long serialVersionUID = 3793736393315621129L;

        private static final String ICON_BAR_CONSTRAINT = unmask("", 21, 2, 36, 75, 50);

        protected DragIconBar iconBar;

        public ClipartControl() {
            super(new BorderLayout());
            iconBar = new DragIconBar(columns, spacing, vertical);

            // Add an icon to the bar for each visible clipart in the library.
            for (int i = 0; i < numCliparts(); i++) {
                Clipart clipart = getClipart(i);
                if (!clipart.isHidden()) {
                    DragIcon icon = createIcon(clipart);
                    if (clipart.getText() != null)
                        icon.setToolTipText(clipart.getText());
                    iconBar.addIcon(icon);
                }
            }
            iconBar.addChangeListener(this);
            add(iconBar, ICON_BAR_CONSTRAINT);
        }

        /**
         * Creates an icon that displays the clipart.
         */
        protected DragIcon createIcon(Clipart clipart) {
            Image image = clipart.createImage(iconSize);
            DragIcon icon = new DragIcon(image);

            icon.setPreferredSize(iconSize);
            icon.setParam(clipart);
            return icon;
        }

        /** Returns the current value of the control. */
        public IProperty.IValue getPropertyValue() {

            IProperty.IValue temp = new ClipartValue();
            if (iconBar.getCurIcon() != null) {
                ((ClipartValue)temp).clipart =
                    (Clipart)iconBar.getCurIcon().getParam();
            }
            return temp;
        }

        /** Updates the control with the given value. */
        public void updateControl() {
            if (value == null) return;
            selectClipart(((ClipartValue)value).clipart);
        }

        /**  Puts focus on the icon of the given clipart. */
        public void selectClipart(Clipart clipart) {
            for (int i = 0; i < iconBar.numIcons(); i++) {
                DragIcon icon = iconBar.getIcon(i);
                if (icon != null && icon.getParam() == clipart) {
                    icon.requestFocus();
                    return;
                }
            }
        }

        /** Invoked when the Properties Panel is shown. */
        public void showProperties(PropertySet set, boolean fixed) {
            super.showProperties(set, fixed);
        }

        /** Invoked when the selected icon of the bar changes. */
        public void stateChanged(ChangeEvent evt) {
            if (iconBar.getCurIcon() == null) return;

            // Now announce the value change and update our property.
            if (value == null) return;
            propertySet.propertiesChanging(getType());
            ((ClipartValue)value).clipart =
                (Clipart)iconBar.getCurIcon().getParam();
            propertySet.propertiesChanged(getType());
        }
    } // ClipartControl

    /**
     * Builds the visible property name for the given library name.
     */
    public static String makePropertyName(String libName) {
        return (libName == null || libName.equals(STRINGS[1])) ? STRINGS[0] :
                (STRINGS[10] + libName);
    }

    protected String libName = STRINGS[1];
    protected int spacing = 0;
    protected int columns = 4;
    protected boolean vertical = false;
    protected Dimension iconSize = DEFAULT_ICONSIZE;
    protected Vector<Clipart> cliparts = new Vector<Clipart>();
    protected HashMap<String, Clipart> clipartsByName = new HashMap<String, Clipart>();

    public String xmlTag() {
        return (STRINGS[0]);
    }

    /**
     * Returns the visible name of the property.
     */
    public String getPropertyName() {
        return (makePropertyName(libName));
    }

    /**
     * Creates a new property value for this property.
     */
    public IProperty.IValue createValue() {
        return (new ClipartValue());
    }

    /**
     * Creates a new property control object for this class.
     */
    public IProperty.IControl createControl() {
        return (new ClipartControl());
    }

    /**
     * Associates a name with this library.
     */
    public void setLibName(String libName) {
        this.libName = libName;
    }

    /**
     * Returns the name associated with this library.
     */
    public String getLibName() {
        return (libName);
    }

    /**
     * Adds a new clipart to the library.
     */
    public void addClipart(Clipart clipart) {
        cliparts.add(clipart);
        clipartsByName.put(clipart.getName(), clipart);
    }

    /**
     * Finds a clipart, given a name. A name is the key
     * to the clipart collection.  Returns null if not found.
     *
     * @param name the name of the clipart object to find.
     * @return the clipart with the requested name.
     */
    public Clipart getClipart(String name) {
        return (clipartsByName.get(name));
    }

    /**
     * Retrieves a clipart, given an index. An index is the
     * order in which the cliparts were added to the library.
     *
     * @param index the index of the clipart element to get.
     * @return the clipart with the requested index.
     */
    public Clipart getClipart(int index) {
        return (cliparts.get(index));
    }

    /**
     * Returns how many clipart symbols are in the library.
     */
    public int numCliparts() {
        return cliparts.size();
    }

    public void saveXMLAttr(XMLOutputStream out) {
        super.saveXMLAttr(out);

        if (libName != null) out.writeAttr(STRINGS[9], libName);
        if (spacing != 0) out.writeAttr(STRINGS[3], spacing);
        if (columns != 0) out.writeAttr(STRINGS[4], columns);

        out.writeAttr(STRINGS[5], iconSize);
        out.writeAttr(STRINGS[6], vertical);
    }

    public boolean hasXMLBody() {
        return true;
    }

    public void saveXMLBody(XMLOutputStream out) {
        super.saveXMLBody(out);

        for (int i = 0; i < numCliparts(); i++)
            getClipart(i).saveXML(out);
    }

    public void loadXML(Node node)
            throws XMLException {

        super.loadXML(node);

        // Read attributes
        XMLAttributeMap attrs = new XMLAttributeMap(node.getAttributes());
        libName = attrs.getStringDef(STRINGS[9], STRINGS[1]);
        columns = attrs.getInt(STRINGS[4]);
        spacing = attrs.getInt(STRINGS[3]);
        if (columns == 0 && spacing == 0)
            columns = 4;
        vertical = attrs.getBoolean(STRINGS[6]);
        iconSize = attrs.getDimensionDef(STRINGS[5], DEFAULT_ICONSIZE);

        // Read children
        NodeList S = node.getChildNodes();
        for (int i = 0; i < S.getLength(); i++) {
            Node subnode = S.item(i);
            String subname = subnode.getNodeName();

            // Child nodes of this kind are skipped.
            if (subname.equals(STRINGS[7]))
                continue;

            if (subname.equals(STRINGS[8])) {
                Clipart clipart = new Clipart();
                if (drawConfig.isLoading()) {
                    drawConfig.deferLoad(clipart, subnode, new ClipartLoadListener(this));
                } else {
                    clipart.loadXML(subnode);
                    addClipart(clipart);
                }
            }

            else
                throw new XMLException(STRINGS[2] + subname + "");
        }
    }
}
