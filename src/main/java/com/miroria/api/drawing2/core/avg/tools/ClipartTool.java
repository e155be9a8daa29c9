/*
 * Places a named clipart image on a layer. The tool's clipartName becomes the one property it
 * exposes; ClipartShape looks up that property's value to get the clipart, the cursor and the
 * bounds. The creator adds the shape, centred on the cursor, when the left button is released, and
 * returns to the default tool on the right button. The name is kept as an XML attribute, and the
 * tool is registered with the factory under its tag.
 */
package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.core.ITool;
import com.miroria.api.drawing2.core.avg.AVGLayer;
import com.miroria.api.drawing2.core.avg.properties.ClipartProp;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

public class ClipartTool extends AbstractTool {

  /**
   * The same default that loadXML uses when the attribute is missing.
   */
  protected String clipartName = strings[1];

  private static final String[] strings = {
          decode(""),
          decode(""),
          decode(""),
          decode("")
  };

  public AbstractShape createShape(boolean creator) {
    return new ClipartShape(creator);
  }

  @Override
  public AbstractEditor createShapeEditor(AbstractShape shape) {
    return new ClipartEditor(shape);
  }

  @Override
  public AbstractEditor createShapeCreator() {
    return new ClipartCreator();
  }

  public String[] getProperties() {
    // ClipartShape.getClipartValue looks the value up using the same clipartName.
    return new String[]{ClipartProp.makePropertyName(clipartName)};
  }

  @Override
  public Object getToolbarItem() {
    return new ImageIcon(getClass().getResource(strings[2]));
  }

  @Override
  public String xmlTag() {
    return strings[3];
  }

  @Override
  public void saveXMLAttr(XMLOutputStream out) {
    super.saveXMLAttr(out);
    // A null name writes no attribute, so loading restores the default.
    if (clipartName != null)
      out.writeAttr(strings[0], clipartName);
  }

  @Override
  public void loadXML(Node nd) throws XMLException {
    super.loadXML(nd);
    XMLAttributeMap map = new XMLAttributeMap(nd.getAttributes());
    clipartName = map.getStringDef(strings[0], strings[1]);
  }

  static {
    // Registers the class under the key that xmlTag returns, so the element can be mapped back to
    // this tool.
    factory.add(strings[3], ClipartTool.class);
  }

  public class ClipartShape extends AbstractShape {

    private static final String propertyPrefix = "";

    ClipartShape(boolean creator) {
      super(creator);
    }

    public ClipartProp.ClipartValue getClipartValue() {
      // Returns null when the property has no value, and every caller below checks for that.
      return (ClipartProp.ClipartValue) getPropertyValue(propertyPrefix + clipartName);
    }

    public ClipartProp.Clipart getClipart() {
      ClipartProp.ClipartValue value = getClipartValue();
      return (value == null) ? null : value.getClipart();
    }

    @Override
    public Cursor getCreateCursor() {
      ClipartProp.ClipartValue value = getClipartValue();
      Cursor cursor = (value == null) ? null : value.getCursor();
      return (cursor == null) ? defaultCursor : cursor;
    }

    @Override
    public Rectangle getShapeBounds() {
      ClipartProp.Clipart clipart = getClipart();
      // With no clipart the empty rectangle contains no point, so the shape cannot be hit.
      return (clipart == null) ? new Rectangle(0, 0, 0, 0) : clipart.getBounds();
    }

    @Override
    protected void drawShapeGeometry(Graphics2D g) {

    }

    @Override
    protected void fillShapeGeometry(Graphics2D g) {

    }

    @Override
    protected void drawGeometry(Graphics2D g) {
      // grow acts on the clone, not on the rectangle that getShapeBounds returned. The outline
      // lies 2 pixels outside on each side.
      Rectangle bounds = (Rectangle) getShapeBounds().clone();
      bounds.grow(2, 2);
      g.draw(bounds);
    }

    @Override
    protected void drawStyled(Graphics2D g) {
      ClipartProp.Clipart clipart = getClipart();
      if (clipart == null) return;
      clipart.paint(g);
    }

    @Override
    public boolean containsLocally(Point pos) {
      // Hit testing uses the whole bounding box, so transparent parts of the image still count.
      return getShapeBounds().contains(pos);
    }

    @Override
    public int numHandles() {
      // No handles means the image cannot be resized by dragging.
      return 0;
    }

    public void transformShape(AffineTransform xform) {
    }

    public void updateClipart() {
    }

    public void saveXMLAttr(XMLOutputStream out) {
      super.saveXMLAttr(out);
    }

    public void loadXML(Node nd) throws XMLException {
      super.loadXML(nd);
    }

  }

  public class ClipartEditor extends AbstractEditor {

    public ClipartEditor(AbstractShape impl) {
      super(impl);
    }

    public ClipartShape getClipart() {
      return (ClipartShape) shape;
    }

    public void showProperties(boolean show) {
      // Plain editors never show the property panel; only the creator passes show through.
      if (!(this instanceof ITool.ICreator)) show = false;
      super.showProperties(show);
    }

  }

  public class ClipartCreator extends ClipartEditor implements ITool.ICreator {

    public ClipartCreator() {
      super(createShape(true));
    }

    public void activate(AVGLayer layer) {
      super.activate(layer);
    }

    public void deactivate() {
      super.deactivate();
    }

    public void mouseReleased(MouseEvent e) {
      // Starting from e.isConsumed() means an event that is already consumed is never passed to
      // super.
      boolean consumed = e.isConsumed();
      Point pt = fromView(e.getPoint());
      switch (e.getButton()) {
        case 1:
          // Without clipart the left click is left unhandled here.
          if (getClipart().getClipart() != null) {
            Rectangle bounds = getClipart().getBounds();
            // Subtracting the centre puts the image's centre under the cursor. For example, with
            // centre (20,15) and a model point of (100,100), the point becomes (80,85) before
            // snapping.
            pt.translate(-(int) bounds.getCenterX(), -(int) bounds.getCenterY());
            Point dest = snap(pt);
            showGizmo(false);
            layer.addShape(getClipart());
            AffineTransform xform = new AffineTransform();
            xform.translate(dest.x, dest.y);
            // The position is kept only in the node's local transform; transformShape of the shape
            // does nothing.
            getClipart().node.setLocalTransform(xform);
            redrawShape();
            recreateShape(true);
            consumed = true;
          }
          break;
        case 3:
          // The right button ends placement by switching to the canvas's default tool.
          getCanvas().selectDefaultTool();
          consumed = true;
          break;
      }
      if (consumed)
        e.consume();
      else
        super.mouseReleased(e);
    }

    public void mouseMoved(MouseEvent e) {
      super.mouseMoved(e);
    }

  }

  // Reverses the XOR encoding of the string literals above
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    // Each character is XORed with one of five keys, chosen by its index modulo 5, and the result
    // is interned.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 34;
          break;
        case 1:
          key = 110;
          break;
        case 2:
          key = 4;
          break;
        case 3:
          key = 88;
          break;
        default:
          key = 8;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
