package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.core.avg.AVGLayer;
import com.miroria.api.drawing2.core.avg.properties.ColorProp;
import com.miroria.api.drawing2.core.avg.properties.FontProp;
import com.miroria.api.drawing2.gui.DashedBorder;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TextTool extends AbstractTool {

    /** Dotted stroke used for markers. */
    protected static BasicStroke markerStroke;

    /** The cursor used by this tool. */
    protected static Cursor textCursor;

    /** The <b>AbstractTool.AbstractShape</b> used to manipulate, draw and represent
     * a text element. TextShape uses <b>com.miroria.api.drawing2.core.avg.properties.ColorProp</b> for the text color
     * and <b>com.miroria.api.drawing2.core.avg.properties.FontProp</b> for the text font property.
     */

    public class TextShape extends AbstractShape {

        /** The origin point of text shape. */
        protected Point origin;

        /** The text used by this shape. */
        protected String text;
        private static final String[] S;
        static {
            // decode the string table
            final String[] encoded = {"", ""};
            final String[] decoded = new String[encoded.length];
            for (int i = 0; i < encoded.length; i++) {
                final char[] data = encoded[i].toCharArray();
                for (int index = 0; index < data.length; index++) {
                    data[index] ^= switch (index % 5) {
                        case 0 -> '\037';
                        case 1 -> ' ';
                        case 2 -> 'X';
                        case 3 -> 'e';
                        default -> '?';
                    };
                }
                decoded[i] = new String(data).intern();
            }
            S = decoded;
        }

        /** Creates a text shape. */
        public TextShape(boolean preview) {
            super(preview);
            origin = new Point(0, 0);
            text = "";
        }

        /** Returns the cursor used to input a new text shape on the canvas. */
        @Override
        public Cursor getCreateCursor() {
            return TextTool.textCursor;
        }

        /** Return the text shape bounds. */
        @Override
        public Rectangle getShapeBounds() {
            return getTextBounds((Graphics2D)TextTool.this.getCanvas().getGraphics());
        }

        /** Returns the text color. */
        public Color getColor() {
            ColorProp.ColorValue cv = (ColorProp.ColorValue)getPropertyValue(S[0]);
            return cv.color;
        }

        /** Returns the text font. */
        public Font getFont() {
            FontProp.FontValue value = (FontProp.FontValue)getPropertyValue(S[1]);
            return value.getFont();
        }

        /** Returns the text font scaled to the view. */
        public Font getScaledFont() {

            AffineTransform t = TextTool.this.getCanvas().getViewTransform();

            if (node != null) t.concatenate(node.getGlobalTransform());

            return t.isIdentity() ? getFont() : getFont().deriveFont(t);
        }

        /** Returns text shape bounds.  */
        public Rectangle getTextBounds(Graphics2D g2d) {

            if (text.length() == 0) return new Rectangle(origin.x, origin.y, 0, 0);

            AffineTransform t = g2d.getTransform();

            g2d.setTransform(new AffineTransform());

            FontRenderContext frc = g2d.getFontRenderContext();

            TextLayout layout = new TextLayout(text, getFont(), frc);

            Rectangle2D bounds = layout.getBounds();

            g2d.setTransform(t);

            return new Rectangle(origin.x + (int)Math.round(bounds.getX()),
                    origin.y + (int)Math.round(bounds.getY()),
                    (int)Math.round(bounds.getWidth()),
                    (int)Math.round(bounds.getHeight()));
        }

        /** Draw text shape data. */
        @Override
        protected void drawShapeGeometry(Graphics2D g2d) {
            Font oldFont = g2d.getFont();
            g2d.setFont(getFont());
            g2d.drawString(text,origin.x,origin.y);
            g2d.setFont(oldFont);
        }

        /** Text shapes are not filled. */
        @Override
        protected void fillShapeGeometry(Graphics2D g2d) {
        }

        /** Draws an outline around the text bounds. */
        @Override
        protected void drawGeometry(Graphics2D g2d) {
            Rectangle r = (Rectangle)getShapeBounds().clone();
            r.grow(2,2);
            g2d.draw(r);
        }

        /** Returns true if the shape contains (x,y) point. */
        @Override
        public boolean containsLocally(Point p) {
            return getShapeBounds().contains(p);
        }

        /** Transform shape geometry. */
        @Override
        public void transformShape(AffineTransform c) {
            c.transform(origin,origin);
        }

        /** Saves the origin as XML attributes. */
        @Override
        public void saveXMLAttr(XMLOutputStream out) {
            out.writeAttr("",origin.x);
            out.writeAttr("",origin.y);
            super.saveXMLAttr(out);
        }

        /**
         * Load a Shape from the specified XML node.
         */
        @Override
        public void loadXML(Node n) throws XMLException {
            // call super implementation.
            super.loadXML(n);
            // add text shape specific details.
            XMLAttributeMap attr = new XMLAttributeMap(n.getAttributes());
            origin.x = attr.getInt("");
            origin.y = attr.getInt("");
            text = "";
            NodeList nl = n.getChildNodes();
            for(int i = 0; i < nl.getLength(); i++){
                Node cn = nl.item(i);
                if(cn.getNodeType() == 3){
                    text = ((Text)cn).getData().trim();
                    break;
                }
            }
            if(text == null) text = "";
        }

        /** Returns true if this shape must be represented as xml body. */
        @Override
        public boolean hasXMLBody() {
            return true;
        }

        /** Saves the text as XML body. */
        @Override
        public void saveXMLBody(XMLOutputStream out) {
            out.writeText(text);
            super.saveXMLBody(out);
        }
    }

    /** Editor that edits a text shape through a text field placed on the canvas. */
    public class TextEditor extends AbstractEditor implements FocusListener {

        /** The field used to enter and edit text. */
        protected JTextField textField;

        /** True when the textField is visible. */
        protected boolean editing = false;

        /** True when a new text is started. */
        protected boolean started = false;

        private static final String[] S;
        static {
            // decode the string table
            final String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
            final String[] decoded = new String[encoded.length];
            for (int i = 0; i < encoded.length; i++) {
                final char[] data = encoded[i].toCharArray();
                for (int index = 0; index < data.length; index++) {
                    data[index] ^= switch (index % 5) {
                        case 0 -> 'r';
                        case 1 -> 'H';
                        case 2 -> ')';
                        case 3 -> '&';
                        default -> '&';
                    };
                }
                decoded[i] = new String(data).intern();
            }
            S = decoded;
        }

        /** Default constructor. */
        public TextEditor(AbstractShape shape) {
            super(shape);
            System.out.println(S[13]);
        }

        public TextShape getText(){
            return (TextShape) shape;
        }

        /**
         * Activate this shape editor on the canvas, add a focus listener to the canvas.
         * @param l the <code>AVGLayer</code>
         * holding shapes edited by this editor's tool.
         */
        @Override
        public void activate(AVGLayer l) {
            System.out.println(S[5]);
            super.activate(l);
            TextTool.this.getCanvas().addFocusListener(this);
        }

        /**
         * Deactivate this shape editor on the canvas and remove focus listener.
         */
        @Override
        public void deactivate() {
            System.out.println(S[12]);
            cancel();
            TextTool.this.getCanvas().removeFocusListener(this);
            super.deactivate();
        }

        @Override
        public void focusGained(FocusEvent fev) {
            System.out.println(S[4]);
            if (textField != null){
                textField.requestFocus();
            }
        }

        @Override
        public void focusLost(FocusEvent fev) {
            System.out.println(S[0]);
        }

        void startEditing() {
            System.out.println(S[14]);
            editing = true;
            started = true;
            getText().origin = new Point();
            showTextField();
        }

        protected int distanceFromRight(Point p) {
            return TextTool.this.getCanvas().getWidth() - p.x;
        }

        private void removeTextField() {
            System.out.println(S[10]);
            if (textField == null) return;
            Container parent = textField.getParent();
            if (parent != null) {
                Rectangle old = textField.getBounds();
                textField.getParent().remove(textField);
                TextTool.this.getCanvas().partialRedraw(old);
            }
            textField = null;
        }

        protected void showTextField() {

            removeTextField();

            System.out.println(S[6]);

            // add the text field in order to edit text.
            textField = new JTextField();
            PlainDocument doc = new PlainDocument();
            textField.setDocument(doc);

            // initialize document data
            try {
                doc.insertString(0, getText().text, null);
            } catch (BadLocationException ex) {
                ex.printStackTrace();
            }

            // set text font and color
            textField.setFont(getText().getScaledFont());
            textField.setForeground(getText().getColor());
            textField.setOpaque(false);

            // listen to text changes
            textField.getDocument().addDocumentListener(new EditorDocumentListener(this));

            // register actions in order to accept or cancel changes.
            textField.setBorder(new DashedBorder(1));
            textField.getActionMap().put(S[7], new SaveAction(this));
            textField.getActionMap().put(S[8], new CancelAction(this));
            textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), S[7]);
            textField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), S[8]);

            // Position the text field in the correct location.
            TextTool.this.getCanvas().add(textField);

            positionField();

            textField.setVisible(true);
            textField.requestFocus();
        }

        final void positionField() {
            System.out.println(S[1]);
            if (textField == null) return;

            // (re)calc text dimension
            int xs = textField.getPreferredSize().width;
            int ys = textField.getPreferredSize().height;

            // get text base line position and convert to view location
            Point p = (Point)getText().origin.clone();
            AffineTransform t = TextTool.this.getCanvas().getViewTransform();

            // transform layer to view
            if (getText().node != null) {
                t.concatenate(getText().node.getGlobalTransform());
            }

            t.transform(p, p);

            // get text position
            int x = p.x;

            // calc correction so that the text base line lands on the origin.
            Graphics2D g2d = (Graphics2D)textField.getGraphics();
            int yc = ys;

            if (g2d != null) {
                FontRenderContext frc = g2d.getFontRenderContext();
                LineMetrics lm = textField.getFont().getLineMetrics(textField.getText(), frc);
                yc = Math.round(yc - lm.getDescent() - 3.0F);
            }
            int y = p.y - yc;
            System.out.println(S[2] + x + "" + y + "" + xs + "" + ys);
            textField.setBounds(x, y, xs, ys);
        }

        /**
         * Commits the edited text and gives the focus back to the canvas.
         */
        public void save() {
            System.out.println(S[3]);
            commitText();
            TextTool.this.getCanvas().requestFocus();
        }

        void commitText() {
            System.out.println(S[9]);
            if (textField == null) return;
            getText().text = textField.getText();
            if (getText().node == null) {
                // add the shape
                if (getText().text.trim().length() > 0) layer.addShape(getText());
                // remove the textfield component.
                removeTextField();
            } else {
                removeTextField();
            }
            redrawShape();
        }

        public void cancel() {
            System.out.println(S[11]);
            removeTextField();
            editing = false;
            started = false;
            TextTool.this.getCanvas().repaint();
            TextTool.this.getCanvas().requestFocus();
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            super.mouseReleased(me);
        }
    }

    /** Editor used to create new text shapes. */
    public class TextCreator extends TextEditor implements ITool.ICreator {

        private static final String[] S;
        static {
            // decode the string table
            final String[] encoded = {"", ""};
            final String[] decoded = new String[encoded.length];
            for (int i = 0; i < encoded.length; i++) {
                final char[] data = encoded[i].toCharArray();
                for (int index = 0; index < data.length; index++) {
                    data[index] ^= switch (index % 5) {
                        case 0 -> 'C';
                        case 1 -> '\006';
                        case 2 -> 'P';
                        case 3 -> 'b';
                        default -> '.';
                    };
                }
                decoded[i] = new String(data).intern();
            }
            S = decoded;
        }

        /** Default constructor. */
        public TextCreator() {
            super(TextTool.this.createShape(true));
        }

        @Override
        void commitText() {
            System.out.println(S[0]);
            showGizmo(false);
            super.commitText();
            recreateShape(true);
        }

        @Override
        public void mousePressed(MouseEvent me) {
            Point p = TextTool.this.fromView(me.getPoint());
            switch (me.getButton()) {
                case MouseEvent.BUTTON1 -> {
                    System.out.println(S[1]);
                    if (textField != null) {
                        // finish the text being edited instead of starting a new one
                        save();
                    } else {
                        getText().origin = p;
                        showTextField();
                        editing = true;
                        started = true;
                    }
                    me.consume();
                }
            }
            // when the event is already processed don't execute the default editor actions.
            if (!me.isConsumed()) super.mousePressed(me);
        }

        @Override
        public void mouseReleased(MouseEvent me) {
            if (!me.isConsumed()) super.mouseReleased(me);
        }

        @Override
        public void mouseMoved(MouseEvent me) {
            super.mouseMoved(me);
        }
    }

    /**
     * Default constructor.
     */
    public TextTool() {
    }

    // implementation of abstract methods
    /** Returns a new instance to this tool shape. */
    @Override
    public AbstractShape createShape(boolean r) {
        return new TextShape(r);
    }

    /** Returns a new instance to text tool shape editor. */
    @Override
    public AbstractEditor createShapeEditor(AbstractShape s) {
        return new TextEditor(s);
    }

    /** Returns a new instance to this tool shape creator. */
    @Override
    public AbstractEditor createShapeCreator() {
        return new TextCreator();
    }

    /** Text tool's property. */
    @Override
    public String[] getProperties() {
        return new String[]{S[3], S[2]};
    }

    /**
     * Returns the icon for the toolbar
     */
    @Override
    public Object getToolbarItem() {
        return new ImageIcon(getClass().getResource(S[1]));
    }

    /**
     * Returns the XML tag used to identify this tool's element
     */
    @Override
    public String xmlTag() {
        return S[0];
    }

    private static final String[] S;
    static {
        // decode the string table
        final String[] encoded = {"", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            final char[] data = encoded[i].toCharArray();
            for (int index = 0; index < data.length; index++) {
                data[index] ^= switch (index % 5) {
                    case 0 -> 'w';
                    case 1 -> '^';
                    case 2 -> 'T';
                    case 3 -> 'Y';
                    default -> '\003';
                };
            }
            decoded[i] = new String(data).intern();
        }
        S = decoded;
        factory.add(S[0],TextTool.class);
        markerStroke = new BasicStroke(1.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_BEVEL, 1.0F, new float[]{1.0F, 6.0F}, 0.0F);
        textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
    }
}
