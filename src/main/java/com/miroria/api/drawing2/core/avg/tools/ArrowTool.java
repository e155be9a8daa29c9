/*
 * Draws a line with two short barbs at its end point, forming an arrowhead. The barb length
 * (barbOffset) and the barb angle in degrees (barbAngle) belong to the tool and are read from and
 * written to XML attributes, defaulting to 10 and 25. Each ArrowShape reads them through its
 * enclosing tool. updateShape rebuilds both barbs from the current line, and bounds, hit testing,
 * drawing and transforms each extend the inherited line behaviour with those barbs.
 */
package com.miroria.api.drawing2.core.avg.tools;

import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

public class ArrowTool extends LineTool {

  protected int barbOffset = 10;
  protected int barbAngle = 25;

  private static final String[] strings = {
          decode(""),
          decode(""),
          decode(""),
          decode("")
  };

  @Override
  public void loadXML(Node nd) throws XMLException {
    super.loadXML(nd);
    XMLAttributeMap    map = new XMLAttributeMap(nd.getAttributes());
    // If the attributes are missing, the defaults give a 10-unit, 25-degree head.
    barbOffset = map.getIntDef(strings[0], 10);
    barbAngle = map.getIntDef(strings[1], 25);
  }

  @Override
  public void saveXMLAttr(XMLOutputStream out) {
    super.saveXMLAttr(out);
    out.writeAttr(strings[0], barbOffset);
    out.writeAttr(strings[1], barbAngle);
  }

  public AbstractShape createShape(boolean creator) {
    return new ArrowShape(creator);
  }

  @Override
  public Object getToolbarItem() {
    return new ImageIcon(getClass().getResource(strings[3]));
  }

  @Override
  public String xmlTag() {
    return strings[2];
  }

  static {
    // Registers the class with the inherited factory under the same key that xmlTag returns, so
    // loading can map that element back to ArrowTool.
    factory.add(strings[2], ArrowTool.class);
  }

  public class ArrowShape extends LineShape {

    protected Line2D barbOne = new Line2D.Float();
    protected Line2D barbTwo = new Line2D.Float();

    ArrowShape(boolean creator) {
      super(creator);
    }

    public Rectangle getShapeBounds() {
      // The barb tips stick out past the line, so both barbs are added to the reported bounds.
      return super.getShapeBounds().union(barbOne.getBounds()).union(barbTwo.getBounds());
    }

    @Override
    public void transformShape(AffineTransform xform) {
      super.transformShape(xform);
      // The barbs must be rebuilt after the line moves, or they would stay at the old end point.
      updateShape();
    }

    public boolean containsLocally(Point pos) {
      // The line is tested first, and the barbs only on a miss; barbTwo is tested only if barbOne
      // also misses.
      boolean contained = super.containsLocally(pos);
      if (!contained) {
        // squared distance: within 5 pixels of a barb counts as a hit
        double distance = barbOne.ptSegDistSq(pos);
        contained = distance < 25.0;
        if (!contained) {
          distance = barbTwo.ptSegDistSq(pos);
          contained = distance < 25.0;
        }
      }
      return contained;
    }

    protected void drawShapeGeometry(Graphics2D g) {
      super.drawShapeGeometry(g);
      g.draw(barbOne);
      g.draw(barbTwo);
    }

    public void updateShape() {
      Point2D pt1 = line.getP1();
      Point2D pt2 = line.getP2();
      double dx = pt2.getX() - pt1.getX();
      double dy = pt2.getY() - pt1.getY();
      double adx = Math.abs(dx);
      double ady = Math.abs(dy);
      // Written as a negated test so that NaN coordinates also return early. Lines shorter than
      // one unit in |dx|+|dy| keep their previous barbs.
      if (!(adx + ady > 1.0)) return;
      double angle = Math.toRadians(barbAngle);
      // atan folds the direction into -90..90 degrees, so the sign of dx picks the side of pt2 for
      // the start point. When dx is 0, dy/dx is infinite and atan gives ±90 degrees, which still
      // points the barbs back toward pt1.
      double baseangle = Math.atan(dy / dx);
      Point2D.Float barbend1 = new Point2D.Float((float) pt2.getX(), (float) pt2.getY());
      barbend1.x += (dx >= 0) ? -barbOffset : barbOffset;
      Point2D.Float barbend2 = (Point2D.Float) barbend1.clone();
      AffineTransform xform = new AffineTransform();
      xform.setToRotation(baseangle - angle, pt2.getX(), pt2.getY());
      xform.transform(barbend1, barbend1);
      xform.setToRotation(baseangle + angle, pt2.getX(), pt2.getY());
      xform.transform(barbend2, barbend2);
      // Example: for a line from (0,0) to (100,0) with the defaults, the start point (90,0) is
      // rotated by -25 and +25 degrees about (100,0). That gives tips near (90.94, 4.23) and
      // (90.94, -4.23).
      barbOne.setLine(pt2.getX(), pt2.getY(), barbend1.x, barbend1.y);
      barbTwo.setLine(pt2.getX(), pt2.getY(), barbend2.x, barbend2.y);
    }

  }

  // Reverses the XOR encoding of the string literals above
  private static String decode(String encoded) {
    // Each character is XORed with one of five keys, chosen by its index modulo 5, and the
    // resulting string is interned.
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 116;
          break;
        case 1:
          key = 2;
          break;
        case 2:
          key = 25;
          break;
        case 3:
          key = 88;
          break;
        default:
          key = 4;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
