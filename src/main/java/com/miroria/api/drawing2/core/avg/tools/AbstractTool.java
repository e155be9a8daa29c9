/*
 * Base for drawing tools that work on AVG layers. It reaches the drawing and canvas through its
 * DrawConfig, builds property sets for new shapes from the names in getProperties, and saves and
 * loads its hidden and snap-disabled flags as XML attributes. The inner AbstractEditor listens to
 * canvas mouse events between activate and deactivate. It tracks the hovered and grabbed handle
 * and draws handle gizmos in XOR mode, so a second identical draw erases them; gizmoShown records
 * whether they are on screen. The inner AbstractShape keeps an optional AVGNode whose global
 * transform maps its local geometry and handles into drawing space, and maps handle edits back
 * through the inverse.
 */
package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.DrawCanvas;
import com.miroria.api.drawing2.DrawConfig;
import com.miroria.api.drawing2.DrawPane;
import com.miroria.api.drawing2.Drawing;
import com.miroria.api.drawing2.core.ILayer;
import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.core.PropertySet;
import com.miroria.api.drawing2.core.avg.AVGLayer;
import com.miroria.api.drawing2.core.avg.AVGNode;
import com.miroria.api.drawing2.core.avg.properties.ColorProp;
import com.miroria.api.drawing2.core.avg.properties.FillMethodProp;
import com.miroria.api.drawing2.core.avg.properties.StrokeProp;
import com.miroria.api.drawing2.util.BitArray;
import com.miroria.api.drawing2.util.DrawUtil;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

import org.w3c.dom.Node;

/**
 * Subclasses supply the shape factory, the property name list and the toolbar item; the editor and
 * creator factories here return the plain inner types.
 */
public abstract class AbstractTool extends XMLSerializableImpl implements ITool {
    /**
     * Static, so it is shared by every tool. Most methods below test it before their guard checks,
     * and the flows described in these comments are the ones seen while it is zero.
     */
    public static int checkFlag;

    // Decodes the XOR-encoded string table, then sets up cursors and strokes.
    static {
        // Five slots are filled in order 0 to 4, one per pass of the outer loop. The pass number
        // is carried in state and read back as prevState.
        String[] decoded = new String[5];
        String[] target = decoded;
        int index = 0;
        String input = "";
        int state = -1;
        l1: while (true) {
            int prevState = state;
            char[] chars = input.toCharArray();
            int len = chars.length;
            int pos = 0;
            int end = len;
            char[] buf = chars;
            int run;
            // A one-character input goes straight into the rewriting loop, while any other length
            // starts at the end check; each visit to the run == 0 branch rewrites the character at
            // pos and advances pos by one.
            if (len == 1) {
                run = 0;
            } else {
                run = 1;
            }
            while (true) {
                if (run == 0) {
                    char[] current = buf;
                    int start = pos;
                    while (true) {
                        char ch = current[start];
                        int key;
                        // The key depends only on the character position and repeats every five
                        // positions.
                        switch (pos % 5) {
                            case 0:
                                key = 88;
                                break;
                            case 1:
                                key = 61;
                                break;
                            case 2:
                                key = 51;
                                break;
                            case 3:
                                key = 36;
                                break;
                            default:
                                key = 121;
                                break;
                        }
                        current[start] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        current = buf;
                        start = end;
                    }
                    run = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String part = new String(buf).intern();
                    int start = end;
                    // prevState picks the slot for this part and sets up the next pass. The
                    // starting value -1 falls to the default branch, so slot 0 is written first
                    // and case 3 writes the last slot.
                    switch (prevState) {
                        case 0:
                            target[index] = part;
                            target = decoded;
                            index = 2;
                            input = "";
                            state = 1;
                            continue l1;
                        case 1:
                            target[index] = part;
                            target = decoded;
                            index = 3;
                            input = "";
                            state = 2;
                            continue l1;
                        case 2:
                            target[index] = part;
                            target = decoded;
                            index = 4;
                            input = "";
                            state = 3;
                            continue l1;
                        case 3:
                            {
                                // The last slot also completes class setup: the table is published
                                // as attrKeys, and the shared cursors and dashed stroke are
                                // created, so all these statics exist before any tool instance
                                // does.
                                target[index] = part;
                                attrKeys = decoded;
                                defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                                moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                                crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
                                // Indexed 0 to 3 as the north-west, north-east, south-east and
                                // south-west resize cursors.
                                sizeCursors = new Cursor[]{Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR), Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR),
                                        Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR), Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR)};
                                float[] fs = {2.0F, 4.0F};
                                // Width 1 with a dash pattern of 2 units drawn and 4 skipped,
                                // starting at phase 0; drawDashedOutline uses it for the outline
                                // gizmo.
                                pointDashedStroke = new BasicStroke(1.0F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 1.0F, fs, 0.0F);
                                break l1;
                            }
                        default:
                            target[index] = part;
                            target = decoded;
                            index = 1;
                            input = "";
                            state = 0;
                            continue l1;
                    }
                }
                run = 0;
            }
        }
    }

    protected static final Cursor defaultCursor;
    protected static final Cursor moveCursor;
    protected static final Cursor crosshairCursor;
    protected static final Cursor[] sizeCursors;
    /**
     * Public and not final, so other code can replace it; every later drawDashedOutline call uses
     * whatever value it holds at that time.
     */
    public static BasicStroke pointDashedStroke;
    /**
     * Set through setConfig. Every canvas, drawing and property lookup below goes through it, so
     * it must be set before editors or shapes are created or used.
     */
    protected DrawConfig config;
    protected boolean hidden = false;
    /**
     * When true, snap hands points back unchanged instead of passing them to the canvas.
     */
    protected boolean snapDisabled = false;
    /**
     * Entries 0 and 1 name the XML attributes for hidden and snapDisabled; entries 2 to 4 surround
     * the property name in the warning that createProperties prints.
     */
    private static final String[] attrKeys;

    public DrawCanvas getCanvas() {
        return config.getDrawing().getCanvas();
    }

    public Drawing getDrawing() {
        return config.getDrawing();
    }

    public DrawPane.StatusBar getStatusBar() {
        return getCanvas().getStatusBar();
    }

    /**
     * With snapping on for this tool, the canvas decides the snapped point; with snapDisabled set,
     * the input point itself is returned.
     */
    public Point snap(Point point) {
      AbstractTool tool = this;
      if(checkFlag == 0){
         if (tool.snapDisabled) {
            return point;
         }
         tool = this;
      }
        return tool.getCanvas().snap(point);
    }

    public Point fromView(Point point) {
        return getCanvas().fromView(point);
    }

    public DrawConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(DrawConfig config) {
        this.config = config;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    /**
     * The canvas graphics cast to Graphics2D; showGizmo(boolean) checks the result for null before
     * drawing with it.
     */
    public Graphics2D getGraphics() {
        return (Graphics2D) getCanvas().getGraphics();
    }

    public abstract AbstractShape createShape(boolean useProperties);

    public AbstractEditor createShapeEditor(AbstractShape shape) {
        return new AbstractEditor(shape);
    }

    public AbstractEditor createShapeCreator() {
        return new AbstractCreator();
    }

    public abstract String[] getProperties();

    /**
     * Each name from getProperties is looked up in the config, and a fresh value of that property
     * is added to the context. A name the config does not know prints a warning to standard error
     * and is skipped, so the remaining names are still processed. When useProperties is true, the
     * context then loads values from the draw pane's property pane after all names are added.
     */
    public void createProperties(PropertySet context, boolean useProperties) {
        int flag = checkFlag;
        String[] properties = getProperties();
        int index = 0;
        while (index < properties.length) {
            IProperty property = getConfig().getProperty(properties[index]);
            if(flag != 0)return;
        l2:{
      l3:{
      if(flag == 0){
            if (property == null)  break l3;
            context.setProperty(property.createValue());
            }

         if(flag == 0)break l2;
      }

            // The warning joins attrKeys 2, the property name, then attrKeys 3 and 4.
            System.err.println(attrKeys[2] + properties[index] + attrKeys[3] + attrKeys[4]);
         }
      ++index;
         if(flag != 0)break ;
        }


        if (useProperties) {
            context.loadPropertiesFromContext(getCanvas().getDrawPane().getPropertyPane());
        }
    }

    @Override
    public boolean isCompatibleLayer(ILayer layer) {
        // Only AVG layers can hold the shapes these tools make.
        return layer instanceof AVGLayer;
    }

    @Override
    public abstract Object getToolbarItem();

    @Override
    public String getToolName() {
        // The tool name is the same string as its XML tag.
        return xmlTag();
    }

    @Override
    public boolean hasXMLBody() {
        return super.hasXMLBody();
    }

    @Override
    public void saveXMLBody(XMLOutputStream out) {
        super.saveXMLBody(out);
    }

    @Override
    public void saveXMLAttr(XMLOutputStream out) {
        // Each flag is written only when it is true, so a tool with both flags false adds no
        // attributes of its own.
        super.saveXMLAttr(out);
        boolean flag = hidden;
        if(checkFlag == 0){
            if (flag) {

                out.writeAttr(attrKeys[0],hidden);
            }
            flag = snapDisabled;
          }
            if (flag) {
                out.writeAttr(attrKeys[1], snapDisabled);
            }
    }

    @Override
    public void loadXML(Node source) throws XMLException {
        super.loadXML(source);
        XMLAttributeMap attr = new XMLAttributeMap(source.getAttributes());
        // Both flags are read from the same attribute names that saveXMLAttr writes, after the
        // base class has loaded its part.
        hidden = attr.getBoolean(attrKeys[0]);
        snapDisabled = attr.getBoolean(attrKeys[1]);
    }

    /**
     * Starts with no shape, so selectedHandles stays null until setShape gets one. updateCursor
     * recognises it through ITool.ICreator and shows the shape's create cursor when no handle is
     * hovered.
     */
    public class AbstractCreator extends AbstractEditor implements ITool.ICreator {
        public AbstractCreator() {
            super(null);
        }
    }

    /**
     * Edits one shape of the enclosing tool. Mouse callbacks turn presses, drags and releases on
     * handles into setHandle calls, hiding the XOR gizmo before each change and showing it again
     * after.
     */
    public class AbstractEditor implements ITool.IEditor, MouseListener, MouseMotionListener, DrawCanvas.UpdateListener {
        protected AbstractShape shape;
        protected AVGLayer layer;
        /**
         * Index of the handle grabbed with button 1, or -1 when none is grabbed; dragging,
         * releasing and cancelling act only while it is non-negative.
         */
        protected int handleIndex = -1;
        /**
         * Index of the handle under the pointer as found by handleHit, or -1 when there is none;
         * it drives the cursor choice and the status text.
         */
        protected int hoverHandle = -1;
        /**
         * One bit per handle of the current shape. It is rebuilt on each shape change and stays
         * null while there is no shape.
         */
        protected BitArray selectedHandles;
        /**
         * True while the XOR-drawn handles are on screen; showGizmo draws only when the requested
         * state differs from it.
         */
        protected boolean gizmoShown = false;
        /**
         * Drawing-space position of the grabbed handle, captured in handleGrabbed so that
         * handleCanceled can put it back.
         */
        protected Point grabPoint;
        /**
         * When false, activate and deactivate skip adding and removing this editor as a canvas
         * mouse listener; the update listener is still registered either way.
         */
        protected boolean useMouseListeners = true;
        private static final boolean assertionsDisabled;
        /**
         * Text shown on the status bar in front of the hovered handle index.
         */
        private static final String statusPrefix;

        // Decodes the XOR-encoded status text.
        static {
            char[] chars = "".toCharArray();
            int len = chars.length;
            int index = 0;
            int end = len;
            char[] buf = chars;
            int run;
            if (len == 1) {
                run = 0;
            } else {
                run = 1;
            }
            while (true) {
                if (run == 0) {
                    char[] current = buf;
                    int start = index;
                    while (true) {
                        char ch = current[start];
                        int key;
                        switch (index % 5) {
                            case 0:
                                key = 61;
                                break;
                            case 1:
                                key = 16;
                                break;
                            case 2:
                                key = 54;
                                break;
                            case 3:
                                key = 31;
                                break;
                            default:
                                key = 120;
                                break;
                        }
                        current[start] = (char) (ch ^ key);
                        index++;
                        if ((end = end) != 0) {
                            break;
                        }
                        current = buf;
                        start = end;
                    }
                    run = 1;
                    continue;
                }
                if ((end = end) <= index) {
                    String decoded = new String(buf).intern();
                    int start = end;
                    statusPrefix = decoded;
                    // Follows AbstractTool's assertion status, so the checks in activate and
                    // deactivate are on or off together with the outer class.
                    assertionsDisabled = !AbstractTool.class.desiredAssertionStatus();
                    break;
                }
                run = 0;
            }
        }

        public AbstractEditor(AbstractShape shape) {
            // Goes through setShape. The editor is not active yet, so no property pane is touched,
            // and a null shape leaves selectedHandles null.
            setShape(shape);
        }

        public AbstractTool getTool() {
            return AbstractTool.this;
        }

        @Override
        public ITool.IObject getCurObject() {
            return shape;
        }

        public boolean isActive() {
            // Active exactly while a layer is held, which activate sets and deactivate clears.
            return layer != null;
        }

        @Override
        public void canvasUpdated(Graphics2D g) {
            AbstractEditor editor = this;
            if(checkFlag == 0){
            if (!editor.gizmoShown) {return;
            }
            gizmoShown = false;
         editor = this;
            }
            editor.showGizmo(g,true);
        }

        public void drawGizmo(Graphics2D g) {
            // Without a shape there is nothing to outline; otherwise the shape draws its outline
            // and handles, using the handle bits to mark selected ones.
            AbstractShape shape = this.shape;
            if(checkFlag == 0){
           if (shape == null)  return;
           shape = this.shape; }

            shape.drawGizmo(g, selectedHandles);
        }

        public void showGizmo(boolean flag) {
            Graphics2D g = AbstractTool.this.getGraphics();
            if (g != null) {
                showGizmo(g, flag);
            }
        }

        /**
         * XOR drawing with white restores the original pixels when the same gizmo is drawn twice,
         * so each call with the opposite of gizmoShown toggles the handles on or off. A call that
         * matches the current state returns early, which keeps a second draw from erasing what is
         * shown. Antialiasing is switched off during the draw and the previous hint is restored
         * afterwards.
         */
        public void showGizmo(Graphics2D g, boolean flag) {
            Object mode = this;
            if(checkFlag == 0){
           if (((AbstractEditor) mode).gizmoShown == flag)  return;
           mode = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING); }

            Object antialiasing = mode;
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g.setXORMode(Color.white);
            drawGizmo(g);
            g.setPaintMode();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
            gizmoShown = flag;
        }

        /**
         * Passing the current shape returns at once. Otherwise the properties (if active) and the
         * gizmo (if shown) are hidden for the old shape, the shape and its handle bits are
         * swapped, and the gizmo and properties are shown again for the new one under the same
         * conditions.
         */
        public void setShape(AbstractShape shape) {
            int flag = checkFlag;
            AbstractEditor editor = this;
            if(flag == 0){
           if (editor.shape == shape)  return;
           editor = this; }


            boolean activeFlag = editor.isActive();
            if(flag == 0){
           if (activeFlag) {
                showProperties(false);
            }
            activeFlag = gizmoShown; }

            boolean gizmoShown = activeFlag;
            if(flag == 0){
           if (gizmoShown) {
                showGizmo(false);
            }
            this.shape = shape; }

            // A fresh BitArray sized by numHandles clears any earlier handle selection; a null
            // shape leaves it null, which makes selectHandle return without effect.
            selectedHandles = shape == null ? null : new BitArray(shape.numHandles());
            boolean gs = gizmoShown;
            AbstractEditor editor1;
            if(flag == 0){
           if (gs) {showGizmo(true);
           }

            editor1 = this;
         if(flag != 0){editor1.showProperties(true); return;}
            gs = editor1.isActive(); }


            if (!gs) {
                return;
            }

            editor1 = this;
            editor1.showProperties(true);
        }

        protected void recreateShape(boolean selected) {
            // The replacement comes from the tool's factory and has copyProperties called with the
            // current shape before setShape installs it, so the editor moves to the new object.
            AbstractShape shape = AbstractTool.this.createShape(selected);
            shape.copyProperties(this.shape);
            setShape(shape);
        }

        /**
         * Hides the gizmo if it is visible, sets or clears the handle's bit, and draws the gizmo
         * again, so drawHandle shows the change as a filled or outlined square.
         */
        public void selectHandle(int index, boolean flag) {
            int flg = checkFlag;
            AbstractEditor editor = this;
            if(flg == 0){
           if (editor.selectedHandles == null)  return;
           editor = this; }


            boolean gizmoShown = editor.gizmoShown;
            boolean gs = gizmoShown;
            AbstractEditor editor1;
            if(flg == 0){
           if (gs) {showGizmo(false);
           }

            editor1 = this;
         if(flg != 0){editor1.showGizmo(true); return;}

            editor1.selectedHandles.set(index, flag); gs = gizmoShown; }


            if (!gs) {
                return;
            }

            editor1 = this;
            editor1.showGizmo(true);
        }

        /**
         * Must be paired with deactivate. With assertions enabled it checks that the editor is not
         * already active and that the layer is non-null. It then registers for mouse and update
         * events on the canvas, requests focus, shows properties and sets the cursor.
         */
        public void activate(AVGLayer layer) {
            int flag = checkFlag;
            boolean flg = assertionsDisabled;
           if(flag == 0){
         if(!flg && this.layer != null)   throw new AssertionError();
           flg =assertionsDisabled; }


            AbstractEditor editor;
            if(flag == 0){
              if (!flg && layer == null) {
                throw new AssertionError();
            }
      editor = this;
            // The layer is stored before listeners are added, so isActive is already true for
            // everything that follows.
            this.layer = layer; if(flag != 0){editor.updateCursor(); return;}

         flg = editor.useMouseListeners; }

            if (flg) {
                AbstractTool.this.getCanvas().addMouseListener(this);
                AbstractTool.this.getCanvas().addMouseMotionListener(this);
            }

            AbstractTool.this.getCanvas().addUpdateListener(this);
            AbstractTool.this.getCanvas().requestFocus();
            showProperties(true);
         editor  = this;
            editor.updateCursor();
        }

        /**
         * Undoes activate: it hides properties and the gizmo, removes the listeners and clears the
         * layer so isActive becomes false. With assertions enabled, calling it while inactive
         * throws AssertionError.
         */
        public void deactivate() {
            int flag = checkFlag;
            boolean flg = assertionsDisabled;
            AbstractEditor editor;
            if(flag == 0){
          l1:{
            if (!flg) {
            editor = this;
          if(flag != 0) break l1;
                if (editor.layer == null) {
                throw new AssertionError();
            }
            }
            showProperties(false);
            showGizmo(false);
            // The update listener is removed after the gizmo is hidden, so no repaint callback can
            // draw it again once the editor has let go.
            AbstractTool.this.getCanvas().removeUpdateListener(this);
         editor = this;
          }
          if(flag != 0){ editor.layer = null; return; }
          flg = editor.useMouseListeners;
            }
            if (flg) {
                AbstractTool.this.getCanvas().removeMouseListener(this);
                AbstractTool.this.getCanvas().removeMouseMotionListener(this);
            }
            editor = this;
            editor.layer = null;
        }

        public void showProperties(boolean enable) {
            // The property pane is told to show or hide this editor's current shape.
            AbstractTool.this.getCanvas().getDrawPane().getPropertyPane().showProperties(shape, enable);
        }

        public void handleGrabbed(int handleId, MouseEvent e) {
            // Called from mousePressed after handleIndex has been set, so handleIndex and handleId
            // name the same handle here.
            selectHandle(handleIndex, true);
            showGizmo(true);
            AbstractTool.this.getCanvas().invalidate(shape.getBounds());
            AbstractTool.this.getCanvas().setCursor(shape.getHandleCursor(handleId));
            // Captured in drawing space, the same space setHandle takes, so handleCanceled can
            // pass it straight back.
            grabPoint = shape.getHandle(handleIndex);
        }

        /**
         * The gizmo is hidden before the handle moves, so the XOR erase redraws the handles at
         * their old positions. The handle then takes the snapped release point, is deselected, and
         * the shape's area is repainted.
         */
        public void handleReleased(int handleId, MouseEvent e) {
            Point p = AbstractTool.this.fromView(e.getPoint());
            showGizmo(false);
            shape.setHandle(handleIndex, AbstractTool.this.snap(p));
            selectHandle(handleIndex, false);
            redrawShape();
            grabPoint = null;
        }

        /**
         * Each drag step hides, moves and shows again in that order. Moving first would make the
         * erase draw at the new positions and leave stale marks at the old ones.
         */
        public void handleDragged(int handleId, MouseEvent e) {
            Point p = AbstractTool.this.fromView(e.getPoint());
            showGizmo(false);
            shape.setHandle(handleIndex, AbstractTool.this.snap(p));
            showGizmo(true);
        }

        /**
         * If a grab position was saved, the handle goes back to it and the saved value is cleared.
         * Either way the handle is deselected and the shape repainted.
         */
        public void handleCanceled(int handleId, MouseEvent e) {
            showGizmo(false);
            AbstractEditor editor = this;
         if(checkFlag == 0){
            if (editor.grabPoint != null) {
                shape.setHandle(handleIndex, grabPoint);
                grabPoint = null;
            }
            selectHandle(handleIndex, false);
         editor=this; }

            editor.redrawShape();
        }

        public void redrawShape() {
            shape.redraw();
        }

        /**
         * Button 1 hit-tests the handles at the pointer in drawing space: a hit grabs that handle
         * and consumes the event, and a miss leaves handleIndex at -1. Button 3 while a handle is
         * grabbed cancels the grab and resets handleIndex; button 3 with nothing grabbed, and any
         * other button, returns without consuming.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            int flag = checkFlag;
            Point p = AbstractTool.this.fromView(e.getPoint());
            int buttonId = e.getButton();

            l1:{
         AbstractEditor editor;
         l2:{
            if(flag == 0) {
                switch (buttonId) {
                    case MouseEvent.BUTTON1:
                        // hoverHandle gets the same index, so the cursor stays on the grabbed
                        // handle.
                        hoverHandle = handleIndex = shape.handleHit(p);
                        editor = this;
                        if (flag == 0) {
                            buttonId = editor.handleIndex;
                            break;
                        }
                        break l2;


                    case MouseEvent.BUTTON3:
                        break l1;

                    default:
                        return;
                }
            }
         if(buttonId < 0)return;
         editor = this; }


            editor.handleGrabbed(handleIndex, e);
            e.consume();
         if(flag == 0)return;
         }

            AbstractEditor editor = this;
       if(flag == 0){
         if (editor.handleIndex < 0) {
                return;
         }

            handleCanceled(handleIndex, e);
         editor = this; }


            editor.handleIndex = -1;
            e.consume();
        }

        /**
         * Only a button 1 release with a grabbed handle commits it through handleReleased, clears
         * handleIndex and consumes the event; every other release returns untouched.
         */
        @Override
        public void mouseReleased(MouseEvent e) {
            int flag = checkFlag;
            int buttonId = e.getButton();
            AbstractEditor editor;
            if(flag == 0){
                switch (buttonId) {
                    case MouseEvent.BUTTON1:
                        editor = this;
                        if (flag == 0) {
                            buttonId = editor.handleIndex;
                            break;
                        }
                        editor.handleIndex = -1;
                        e.consume();

                    default:
                        return;
                }
            }
         if(buttonId < 0)return;
            handleReleased(handleIndex, e);
         editor = this; editor.handleIndex = -1;
            e.consume();
        }

        @Override
        public void mouseEntered(MouseEvent e) {

        }

        @Override
        public void mouseExited(MouseEvent e) {

        }

        @Override
        public void mouseDragged(MouseEvent e) {
            int flag = checkFlag;
            Point p = AbstractTool.this.fromView(e.getPoint());
            AbstractEditor editor = this;
            if(flag == 0){
       if (editor.outerTool().getStatusBar() != null) {
                DrawPane.StatusBar sb = AbstractTool.this.getStatusBar();
                sb.showPos(p);
            }
            editor = this; }

            if(flag == 0){
         if (editor.handleIndex < 0) return;
          editor = this; }

            editor.handleDragged(handleIndex, e);
            e.consume();
        }

        /**
         * With a shape, hoverHandle comes from handleHit and is written after statusPrefix on the
         * status bar, giving -1 when the pointer is over no handle. Without a shape, hoverHandle
         * is cleared. The cursor is refreshed in every case.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            int flag = checkFlag;
            Point p = AbstractTool.this.fromView(e.getPoint());
            AbstractEditor editor = this;
            if(flag == 0){
           if (editor.outerTool().getStatusBar() != null) {
                AbstractTool.this.getStatusBar().showPos(p);
            }
            editor = this; }

            AbstractEditor editor1;
            if(flag == 0){
              if (editor.shape != null) {
                hoverHandle = shape.handleHit(p);
                editor1 = this;
                if (flag == 0) {
                    if (editor1.outerTool().getStatusBar() != null) {
                        AbstractTool.this.getStatusBar().setStatus(statusPrefix + hoverHandle);
                        if (flag != 0) {
                            editor = this; editor.hoverHandle = -1;
                        }
                    }
                }
                editor1 = this;
            } else {
                editor = this; hoverHandle = -1; editor1 = this; }}
             else {
              editor = this; hoverHandle = -1; editor1 = this; }

            editor1.updateCursor();
        }

        /**
         * Chooses the cursor in this order: the default cursor when there is no shape; the shape's
         * create cursor for a creator with no handle hovered; the shape's default cursor for other
         * editors with no handle hovered; and otherwise the shape's cursor for the hovered handle.
         */
        private void updateCursor() {
            int flag = checkFlag;
            AbstractEditor editor = this;
            Cursor cursor;
            if(flag == 0){
                if (editor.shape == null) {
                    cursor =AbstractTool.defaultCursor;
                    AbstractTool.this.getCanvas().setCursor(cursor);
                    return;
                }
                editor = this;

                }


            if(flag == 0){
                if (editor.hoverHandle < 0) {
                    AbstractEditor editor1 = this;
                    if(flag == 0){
                 if (editor1 instanceof ITool.ICreator) {
                        cursor = shape.getCreateCursor();
                        if(flag == 0){  AbstractTool.this.getCanvas().setCursor(cursor); return; }
                    }
                    editor1 = this; }

                    cursor = editor1.shape.getDefaultCursor();
                    if(flag == 0){  AbstractTool.this.getCanvas().setCursor(cursor); return; }
                }
                editor = this;
        }

            cursor =editor.shape.getHandleCursor(hoverHandle);
            if(flag != 0)cursor = AbstractTool.defaultCursor;
            AbstractTool.this.getCanvas().setCursor(cursor);
        }

        /**
         * Property edits only need a repaint of the shape; without a shape the call does nothing.
         */
        public void updateProp() {
            AbstractEditor editor  = this;
            if(checkFlag == 0){
         if (editor.shape== null) return;
           editor = this; }
            editor.redrawShape();
        }

        @Override
        public void mouseClicked(MouseEvent e) {

        }
        private AbstractTool outerTool() {
         return AbstractTool.this;
        }
    }

    /**
     * Inner class, so each shape belongs to the tool that made it and reaches the canvas through
     * that tool. Geometry and handles are in local coordinates, and node's global transform maps
     * them into drawing space.
     */
    public abstract class AbstractShape extends PropertySet implements ITool.IObject {
        /**
         * When null, local and drawing space coincide and getTransform gives the identity.
         */
        protected AVGNode node;
        /**
         * Entry 0 names the XML flag that loadXML checks; entries 1 to 3 are the fill, color and
         * stroke property names that drawStyled reads.
         */
        private static final String[] propertyKeys;

        // Decodes the XOR-encoded property keys.
        static {
            // Fills four slots in order 0 to 3, one per pass, with the same scheme as the tool's
            // own table.
            String[] decoded = new String[4];
            String[] target = decoded;
            int index = 0;
            String input = "";
            int state = -1;
            l1: while (true) {
                int prevState = state;
                char[] chars = input.toCharArray();
                int len = chars.length;
                int pos = 0;
                int end = len;
                char[] buf = chars;
                int run;
                if (len == 1) {
                    run = 0;
                } else {
                    run = 1;
                }
                while (true) {
                    if (run == 0) {
                        char[] current = buf;
                        int start = pos;
                        while (true) {
                            char ch = current[start];
                            int key;
                            switch (pos % 5) {
                                case 0:
                                    key = 97;
                                    break;
                                case 1:
                                    key = 79;
                                    break;
                                case 2:
                                    key = 107;
                                    break;
                                case 3:
                                    key = 21;
                                    break;
                                default:
                                    key = 117;
                                    break;
                            }
                            current[start] = (char) (ch ^ key);
                            pos++;
                            if ((end = end) != 0) {
                                break;
                            }
                            current = buf;
                            start = end;
                        }
                        run = 1;
                        continue;
                    }
                    if ((end = end) <= pos) {
                        String part = new String(buf).intern();
                        int start = end;
                        switch (prevState) {
                            case 0:
                                target[index] = part;
                                target = decoded;
                                index = 2;
                                input = "";
                                state = 1;
                                continue l1;
                            case 1:
                                target[index] = part;
                                target = decoded;
                                index = 3;
                                input = "";
                                state = 2;
                                continue l1;
                            case 2:
                                target[index] = part;
                                // Case 2 handles the fourth part, so the table ends with four
                                // entries.
                                propertyKeys = decoded;
                                break l1;
                            default:
                                target[index] = part;
                                target = decoded;
                                index = 1;
                                input = "";
                                state = 0;
                                continue l1;
                        }
                    }
                    run = 0;
                }
            }
        }

        /**
         * Fills this property set from the tool's property list. The call runs before subclass
         * field initializers and constructor bodies.
         */
        public AbstractShape(boolean useProperties) {
            AbstractTool.this.createProperties(this, useProperties);
        }

        public AbstractTool getTool() {
            return AbstractTool.this;
        }

        public void setNode(AVGNode node) {
            this.node = node;
        }

        public AVGNode getNode() {
            return node;
        }

        public Cursor getHandleCursor(int handle) {
            return AbstractTool.crosshairCursor;
        }

        public Cursor getDefaultCursor() {
            return AbstractTool.defaultCursor;
        }

        public Cursor getCreateCursor() {
            return AbstractTool.crosshairCursor;
        }

        public abstract Rectangle getShapeBounds();

        /**
         * Works on a copy of the graphics, so stroke, paint and color changes do not reach the
         * caller. The fill comes first, using the paint from the fill value, and is skipped when
         * that value or its paint is null. Stroke and color are applied next and the outline is
         * drawn last, on top of the fill. A missing value leaves that setting of the copy as it
         * was.
         */
        protected void drawStyled(Graphics2D g) {
            Graphics2D gfx = (Graphics2D) g.create();
            FillMethodProp.FillMethodValue fillProp = (FillMethodProp.FillMethodValue) getPropertyValue(propertyKeys[1]);
            ColorProp.ColorValue colorProp = (ColorProp.ColorValue) getPropertyValue(propertyKeys[2]);
            StrokeProp.StrokeValue strokeProp = (StrokeProp.StrokeValue) getPropertyValue(propertyKeys[3]);
            FillMethodProp.FillMethodValue fillProp1 = fillProp;
            l1:{
            if(checkFlag == 0){
             if (fillProp1 == null)break l1;
               fillProp1 = fillProp; }

                Paint paint;
                if ((paint = fillProp1.getPaint(this)) != null) {
                    gfx.setPaint(paint);
                    fillShapeGeometry(gfx);
                }
            }


            if (strokeProp != null) {
                gfx.setStroke(strokeProp.getStroke());
            }

            if (colorProp != null) {
                gfx.setColor(colorProp.color);
            }

            drawShapeGeometry(gfx);
            gfx.dispose();
        }

        /**
         * Saves and restores stroke and color on the given graphics instead of copying it, so the
         * caller's transform and XOR mode stay in effect for the outline.
         */
        protected void drawDashedOutline(Graphics2D g) {
            Stroke curStroke = g.getStroke();
            Color curColor = g.getColor();
            g.setStroke(AbstractTool.pointDashedStroke);
            g.setColor(Color.black);
            drawGeometry(g);
            g.setStroke(curStroke);
            g.setColor(curColor);
        }

        protected abstract void drawShapeGeometry(Graphics2D graphics2D);

        protected abstract void fillShapeGeometry(Graphics2D graphics2D);

        /**
         * The path used for the dashed outline; by default it is the same geometry the shape
         * strokes.
         */
        protected void drawGeometry(Graphics2D g) {
            drawShapeGeometry(g);
        }

        /**
         * Node's global transform is applied for the draw and the earlier transform restored
         * afterwards. Without a node, the shape is drawn in the graphics' current space.
         */
        public void draw(Graphics2D g) {
            AffineTransform macro = null;
            if (node != null) {
                macro = g.getTransform();
                g.transform(node.getGlobalTransform());
            }

            drawStyled(g);
            if (macro != null) {
                g.setTransform(macro);
            }
        }

        /**
         * Draws a 6 by 6 square centred on the local handle, filled when selected and outlined
         * otherwise; for example, a handle at (10, 20) covers (7, 17) to (13, 23). It draws in
         * whatever transform drawGizmo has set.
         */
        protected void drawHandle(Graphics2D g, int i, boolean selected) {
            int flag = checkFlag;
            Point h = getLocalHandle(i);
            if(flag == 0){
         if (!selected) {
                g.drawRect(h.x - 3, h.y - 3, 6, 6);
                return;
            }
            g.fillRect(h.x - 3, h.y - 3, 6, 6);}

            if(flag == 0){return;}
            g.drawRect(h.x - 3, h.y - 3, 6, 6);
        }

        /**
         * Concatenates the canvas view transform and, when present, node's global transform, so
         * local handle points land at their screen positions. handleFlags selects what is drawn,
         * and the caller's transform is restored on every exit.
         */
        public void drawGizmo(Graphics2D g, BitArray selected, int handleFlags) {
            int flag =checkFlag;
            AffineTransform macro = g.getTransform();
            Graphics2D gfx2 = g;
            AffineTransform vt = AbstractTool.this.getCanvas().getViewTransform();
            if(flag == 0){
            gfx2.transform(vt);
            if (node != null) {gfx2 = g;
                vt = node.getGlobalTransform();
                gfx2.transform(vt);}
             }else gfx2.transform(vt);

            // Bit 2 draws the dashed outline, bit 1 draws the handles.
            int masked = handleFlags & 2;
            if(flag == 0){
            if(masked != 0 ){  drawDashedOutline(g); }
            masked = handleFlags & 1; }
            if(flag == 0){
             if(masked == 0){

            g.setTransform(macro);
            return;
        }
        masked = 0;
             }

            // masked is zero at this point, so every handle is drawn. When selected is null, each
            // handle is drawn unselected.
            for (int i = masked; i < numHandles(); ++i) {
                if(flag != 0)return;

                boolean flg =false;
            l2:{
            if(flag == 0){
               if (selected != null)
               {
                flg = selected.get(i);
            } else break l2;
            }

                if (flg) {
                    flg = true;
                } else {
                    flg = false;
                }
                }
                drawHandle(g, i, flg);
            }


            g.setTransform(macro);
        }

        public void drawGizmo(Graphics2D g, BitArray selected) {
            drawGizmo(g, selected, -1);
        }

        /**
         * Marks the shape's drawing-space bounds dirty and asks for a partial repaint, so only
         * that region is redrawn.
         */
        public void redraw() {
            AbstractTool.this.getCanvas().invalidate(getBounds());
            AbstractTool.this.getCanvas().partialRedraw();
        }

        public abstract boolean containsLocally(Point point);

        /**
         * With a node, the point is mapped back into local space through the inverse global
         * transform before the local test.
         */
        public boolean contains(Point p) {
            Point shapePoint = p;
         if (node != null || checkFlag != 0) {
                shapePoint = new Point();
                try {
                    node.getGlobalTransform().inverseTransform(p, shapePoint);
                } catch (NoninvertibleTransformException e) {
                    e.printStackTrace();
                }
            }

            return containsLocally(shapePoint);
        }

        /**
         * handleHit and drawGizmo call getLocalHandle for every index below this count, so a
         * subclass that reports handles needs getLocalHandle to return a point for each one.
         */
        public int numHandles() {
            return 0;
        }

        /**
         * The local handle is moved into drawing space by the global transform; for example, local
         * (5, 5) under a translation of (100, 0) becomes (105, 5). Without a node, the local point
         * is returned as is.
         */
        public Point getHandle(int i) {
            Point h = getLocalHandle(i);
            AbstractShape shape = this;
         if(checkFlag == 0){
            if (shape.node == null) {
                return h;
            }
            shape = this;}

            AffineTransform globT = shape.getTransform();
            Point p = new Point();
            globT.transform(h, p);
            return p;
        }

        /**
         * Inverse of getHandle: with a node, a drawing-space point is mapped into local space
         * before setLocalHandle. A round trip through getHandle gives back the same point, up to
         * rounding to whole coordinates.
         */
        public void setHandle(int i, Point p) {
            int flg =checkFlag;
            AbstractShape shape = this;
           if(flg == 0){
         if (shape.node != null) {
                AffineTransform globToLoc = getTransform();
                try {
                    globToLoc = globToLoc.createInverse();
                } catch (NoninvertibleTransformException e) {
                    e.printStackTrace();
                }

                Point shapePoint = new Point();
                globToLoc.transform(p, shapePoint);
                setLocalHandle(i, shapePoint);
                if(flg == 0) return; }
            shape = this;
           }
            shape.setLocalHandle(i, p);
        }

        public Point getLocalHandle(int i) {
            return null;
        }

        public void setLocalHandle(int i, Point p) {
        }

        /**
         * Returns the handle nearest p among those with a squared distance below 36, that is,
         * closer than 6 units. Only a strictly smaller distance replaces the best, so a tie keeps
         * the lower index. For example, handles at distances 4 and 5 (squared 16 and 25) both
         * qualify and the first wins. If no handle is that close, the result is -1.
         */
        public int handleHit(Point p) {
            int flag =checkFlag;
            int numhandles = numHandles();
            int hit = -1;
            // Starts at the largest float value, so the first handle within range always becomes
            // the best so far.
            double mindist = 3.4028234663852886E38;

            int i = 0;
            for (i =0 ; i < numhandles; ++i) {

                double dist = getHandle(i).distanceSq(p);
              if(flag == 0){
            if (dist < mindist) {
                    if (dist < 36) {
                        hit = i;
                        mindist = dist;
                    }
         }
         }
            }
         return hit;
        }

        public abstract void transformShape(AffineTransform affineTransform);

        /**
         * Bakes the node's local transform into the geometry through transformShape and resets it
         * to identity, so the shape looks the same while its node no longer moves or scales it
         * locally. A missing node or an identity transform leaves everything unchanged.
         */
        public void normalizeShape() {
            int flag = checkFlag;
            AVGNode n = this.node;

           if(flag == 0){
           if(n == null) return;
            n = this.node; }

           AffineTransform t = n.getLocalTransform();
            if(flag == 0){
            if (t.isIdentity()){ return;}
             transformShape(t); }

               node.setLocalTransform(new AffineTransform());
        }

        /**
         * The local bounds, after adjustBounds, pushed through the global transform; redraw and
         * the property callbacks use this as the dirty region.
         */
        public Rectangle getBounds() {
            return DrawUtil.transformBounds(adjustBounds(getShapeBounds()), getTransform());
        }

        public AffineTransform getTransform() {
            AVGNode n = this.node;

            if (checkFlag == 0) {
                if (n == null) {
                    return new AffineTransform();
                }
                n = this.node;
            }
            return n.getGlobalTransform();
        }

        @Override
        public void propertiesChanging(IProperty property) {
            super.propertiesChanging(property);
            AbstractTool.this.getCanvas().invalidate(getBounds());
        }

        @Override
        public void propertiesChanged(IProperty property) {
            super.propertiesChanged(property);
            AbstractTool.this.getCanvas().invalidate(getBounds());
            AbstractTool.this.getCanvas().partialRedraw();
        }

        @Override
        public void saveXMLAttr(XMLOutputStream out) {
            super.saveXMLAttr(out);
            // Node attributes are written next to the property set's own, so node must be set
            // before saving.
            node.saveXMLAttr(out);
        }

        @Override
        public void loadXML(Node source) throws XMLException {
            // Node attributes come from the same element. If the flag named by propertyKeys[0] is
            // set, the loaded local transform is then folded into the geometry through
            // normalizeShape.
            super.loadXML(source);
            node.loadXML(source);
            XMLAttributeMap attr = new XMLAttributeMap(source.getAttributes());
            boolean normalizeShape = attr.getBoolean(propertyKeys[0]);
            if (normalizeShape) {
                normalizeShape();
            }
        }

        @Override
        public String xmlTag() {
            // A shape uses its tool's tag, so saved shapes are tagged by the tool that made them.
            return AbstractTool.this.xmlTag();
        }
    }
}
