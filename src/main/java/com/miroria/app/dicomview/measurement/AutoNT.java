/*
 * Finds two edges inside a user-placed rectangle of the image and measures the distance between
 * them in millimetres. The rectangle, set at construction or moved with moveRect, drives
 * computeOutline, which runs an EdgePairFinder over the target's image and stores the left and
 * right edge polylines, the closest pair of points and the scaled distance. createElement and
 * fromElement write and rebuild that state through a DOM Element; a restored instance keeps its
 * saved outlines and value without searching again. draw paints the rectangle, the edges, the
 * connecting line and a caption, and handleStore writes the value to a RecordTree. All element and
 * attribute names come from the static strings table.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.api.data.RecordTree;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A measurement that locates a pair of edges inside a rectangle and
 * measures the distance between them.
 */
public class AutoNT extends Measurement {

  /**
   * The target to which this measurement applies.
   */
  MeasurementTarget target;

  /**
   * The bounds of the measurement.
   */
  Rectangle bounds;

  /**
   * The flag passed on to the edge search.
   */
  boolean fillInside;

  /**
   * The outline of the measurement.
   */
  GeneralPath outline;

  /**
   * The inner outline of the measurement.
   */
  GeneralPath innerOutline;

  /**
   * The start point.
   */
  Point startPoint;

  /**
   * The end point.
   */
  Point endPoint;

  /**
   * The measured distance in millimetres.
   */
  double value;

  /**
   * The DecimalFormat for this class.
   */
  DecimalFormat formatter = new DecimalFormat();

  /**
   * Creates a new instance of AutoNT using the specified parameters.
   *
   * @param target     The MeasurementTarget.
   * @param bounds     The Rectangle for the bounds.
   * @param fillInside The flag passed on to the edge search.
   */
  public AutoNT(MeasurementTarget target, Rectangle bounds, boolean fillInside) {
    // Only the inputs are stored here; outline, innerOutline, the points and value stay unset
    // until computeOutline runs or fromElement fills them in.
    super(target.getMeasurementTargetID());
    this.target = target;
    this.bounds = bounds;
    this.fillInside = fillInside;
    // The caption shows at most one decimal place and drops a trailing zero, so 2.0 prints as "2"
    // and 2.34 prints as "2.3".
    formatter.setMinimumFractionDigits(0);
    formatter.setMaximumFractionDigits(1);
  }

  /**
   * Returns the type of this Measurement.
   *
   * @return This method always returns 3.
   */
  public int getType() {
    return 3;
  }

  /**
   * Returns true when this measurement was likely hit by the specified point.
   *
   * @param p The point being tested.
   * @return true if the point lies inside the bounds.
   */
  public boolean hitTest(Point p) {
    // A measurement with no bounds can never be hit; otherwise a point counts only if it lies
    // inside the rectangle, not near the drawn edges.
    return bounds == null ? false : bounds.contains(p);
  }

  /**
   * Implementation of Measurement.moveRect.
   */
  public void moveRect(int dx, int dy) {

    // The move is all or nothing: if any side would leave the image, the rectangle stays where it
    // is and nothing is recomputed.
    Dimension dims = target.getSize();

    // The far edges use >=, so they must stay strictly inside the image; with an image 512 wide, x
    // = 400, width = 100 and dx = 12, x + width + dx is 512 and the move is refused.
    if ((bounds.x + dx) < 0 ||
        (bounds.x + bounds.width + dx) >= dims.width ||
        (bounds.y + dy) < 0 ||
        (bounds.y + bounds.height + dy) >= dims.height) {
      return;
    }
    bounds.setRect(bounds.getX() + dx, bounds.getY() + dy, bounds.getWidth(), bounds.getHeight());

    // The edges depend on the pixels under the rectangle, so after each accepted move the search
    // has to run again.
    computeOutline();
  }

  /**
   * Internal method that computes the outlines for this measurement.
   */
  void computeOutline() {
    EdgePairFinder epf = new EdgePairFinder();
    // The corners go clockwise from the top-left, and this order is what the finder receives along
    // with the image and the flag.
    Point[] points = new Point[4];
    points[0] = new Point(bounds.x, bounds.y);
    points[1] = new Point(bounds.x + bounds.width, bounds.y);
    points[2] = new Point(bounds.x + bounds.width, bounds.y + bounds.height);
    points[3] = new Point(bounds.x, bounds.y + bounds.height);
    epf.configure(target.getBufferedImage(), points, fillInside);
    // Each edge list becomes an open polyline: the first point is a moveTo and every later point a
    // lineTo, with no closePath; an empty or null list leaves that outline null.
    ArrayList alist = epf.getLeftPoints();
    if (alist == null || alist.size() == 0) {
      outline = null;
    } else {
      outline = new GeneralPath();
      Point p = (Point) alist.get(0);
      outline.moveTo(p.x, p.y);
      for (int i = 1; i < alist.size(); i++) {
        p = (Point) alist.get(i);
        outline.lineTo(p.x, p.y);
      }
    }
    alist = epf.getRightPoints();
    if (alist == null || alist.size() == 0) {
      innerOutline = null;
    } else {
      innerOutline = new GeneralPath();
      Point p = (Point) alist.get(0);
      innerOutline.moveTo(p.x, p.y);
      for (int i = 1; i < alist.size(); i++) {
        p = (Point) alist.get(i);
        innerOutline.lineTo(p.x, p.y);
      }
    }
    startPoint = epf.getClosestStart();
    endPoint = epf.getClosestEnd();
    // The finder's distance is in pixels and is scaled by the vertical pixel spacing only; for
    // example, 20 pixels at 0.1 mm per pixel gives 2.0 mm.
    value = epf.getBestDistance() * target.getMMPerPixelY();
  }

  /**
   * Returns the Element representing this measurement.
   *
   * @param doc The Document.
   * @return The Element for this measurement.
   */
  public Element createElement(Document doc) {
    Element elem = doc.createElement(strings[3]);
    elem.setAttribute("", String.valueOf(bounds.x));
    elem.setAttribute("", String.valueOf(bounds.y));
    elem.setAttribute("", String.valueOf(bounds.width));
    elem.setAttribute("", String.valueOf(bounds.height));
    // The flag is stored as one of two fixed strings, and fromElement treats only the first of
    // them as true.
    String fillValue = fillInside ? strings[5] : strings[10];
    elem.setAttribute(strings[11], fillValue);
    elem.setAttribute(strings[6], String.valueOf(value));
    // Outlines are written only when both exist, so a measurement missing either one saves
    // neither.
    if (outline != null && innerOutline != null) {
      Element oe = doc.createElement(strings[4]);
      Element ioe = doc.createElement(strings[9]);
      elem.appendChild(oe);
      elem.appendChild(ioe);

      PathIterator pi = outline.getPathIterator(null);
      double[] coords = new double[6];
      while (!pi.isDone()) {
        pi.currentSegment(coords);
        // Only the first coordinate pair of each segment is kept, which is the point for moveTo
        // and lineTo; the paths are built from int points, so the int cast loses nothing.
        int x = (int) coords[0];
        int y = (int) coords[1];
        Element point = doc.createElement(strings[2]);
        oe.appendChild(point);
        point.setAttribute("", String.valueOf(x));
        point.setAttribute("", String.valueOf(y));
        pi.next();
      }

      // Now convert the inner outline
      pi = innerOutline.getPathIterator(null);
      while (!pi.isDone()) {
        pi.currentSegment(coords);
        int x = (int) coords[0];
        int y = (int) coords[1];
        Element point = doc.createElement(strings[2]);
        ioe.appendChild(point);
        point.setAttribute("", String.valueOf(x));
        point.setAttribute("", String.valueOf(y));
        pi.next();
      }
    }

    // The point pair is written only when both ends are known; otherwise the element has no child
    // for it.
    if (startPoint == null || endPoint == null) {
      return elem;
    }
    // This child uses the same element name as the root, and fromElement recognises it among the
    // children by that name.
    Element p2 = doc.createElement(strings[3]);
    elem.appendChild(p2);
    p2.setAttribute(strings[1], String.valueOf(startPoint.x));
    p2.setAttribute(strings[7], String.valueOf(startPoint.y));
    p2.setAttribute(strings[8], String.valueOf(endPoint.x));
    p2.setAttribute(strings[0], String.valueOf(endPoint.y));
    return elem;
  }

  /**
   * Converts an element to an AutoNT measurement.
   *
   * @throws IllegalArgumentException If the target is null.
   */
  static AutoNT fromElement(MeasurementTarget target, Element elem) {
    // The target supplies the image size, image and pixel spacing that moveRect, computeOutline
    // and draw rely on.
    if (target == null) {
      throw new IllegalArgumentException(strings[12]);
    }
    int xpos = Integer.parseInt(elem.getAttribute(""));
    int ypos = Integer.parseInt(elem.getAttribute(""));
    int width = Integer.parseInt(elem.getAttribute(""));
    int height = Integer.parseInt(elem.getAttribute(""));
    String oal = elem.getAttribute(strings[11]);
    // Any stored text other than the first flag string, including a missing attribute, gives
    // false.
    boolean fillInside = oal == null ? false : (oal.equals(strings[5]) ? true : false);
    AutoNT nt = new AutoNT(target, new Rectangle(xpos, ypos, width, height), fillInside);
    // The saved value is used as stored instead of being recomputed, and the outlines below are
    // restored the same way, so the edge search does not run again on load.
    nt.value = Double.parseDouble(elem.getAttribute(strings[6]));
    NodeList nl = elem.getChildNodes();
    // Children are told apart by name; the point pair sets both points together, and each outline
    // child is turned back into a path by parsePath.
    for (int i = 0; i < nl.getLength(); i++) {
      Element e = (Element) nl.item(i);
      if (e.getNodeName().equals(strings[3])) {
        int x1 = Integer.parseInt(e.getAttribute(strings[1]));
        int y1 = Integer.parseInt(e.getAttribute(strings[7]));
        int x2 = Integer.parseInt(e.getAttribute(strings[8]));
        int y2 = Integer.parseInt(e.getAttribute(strings[0]));
        nt.startPoint = new Point(x1, y1);
        nt.endPoint = new Point(x2, y2);
      } else if (e.getNodeName().equals(strings[4])) {
        nt.outline = parsePath(e);
      } else if (e.getNodeName().equals(strings[9])) {
        nt.innerOutline = parsePath(e);
      }
    }
    return nt;
  }

  /**
   * Parses an element into a GeneralPath.
   */
  private static GeneralPath parsePath(Element elem) {
    // Children are read in document order, and that order becomes the path: the first child starts
    // it with moveTo and each later one adds a lineTo, matching how createElement wrote them.
    GeneralPath path = new GeneralPath();
    NodeList nl = elem.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Element e = (Element) nl.item(i);
      int x = Integer.parseInt(e.getAttribute(""));
      int y = Integer.parseInt(e.getAttribute(""));
      if (i == 0) {
        path.moveTo(x, y);
      } else {
        path.lineTo(x, y);
      }
    }
    return path;
  }

  /**
   * Returns the value for this Measurement.
   *
   * @return The measured distance in millimetres.
   */
  public double getValue() {
    return value;
  }

  /**
   * Does nothing.
   *
   * @param title The title, which is ignored.
   */
  public void setMeasurementTitle(String title) {
  }

  /**
   * Stores the value in the record tree when it is positive.
   */
  public boolean handleStore(RecordTree st) {
    boolean result = true;
    // Zero or negative distances are not stored, and the method returns true in every case.
    if (value > 0) {
      st.store(strings[13], value, null);
    }
    return result;
  }

  /**
   * Paints the object on the Graphics canvas specified by g.
   *
   * @param g The Graphics object to use for painting.
   */
  public void draw(Graphics2D g) {
    // The rectangle is always drawn as a light grey dashed line, 4 pixels on and 4 off, even when
    // no edges were found.
    g.setColor(new Color(212, 212, 212));
    float[] dashcode = {4, 4};
    g.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, dashcode, 0));
    g.draw(bounds);
    g.setStroke(new BasicStroke(3));
    g.setColor(Color.blue);
    // Without both outlines, painting stops after the rectangle, so no line, markers or caption
    // appear.
    if (outline == null || innerOutline == null) {
      return;
    }
    g.draw(outline);
    g.draw(innerOutline);
    g.setColor(Color.yellow);
    if (startPoint == null) {
      return;
    }
    // The link between the closest points is drawn as a sparse dotted line, 1 pixel on and 6 off.
    float[] dashcode2 = {1, 6};
    g.setStroke(new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, 0, dashcode2, 0));
    g.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y);
    g.setStroke(new BasicStroke(2));
    // Each end gets a small cross 7 pixels wide, from -3 to +3 on each axis.
    g.drawLine(startPoint.x - 3, startPoint.y, startPoint.x + 3, startPoint.y);
    g.drawLine(startPoint.x, startPoint.y - 3, startPoint.x, startPoint.y + 3);
    g.drawLine(endPoint.x - 3, endPoint.y, endPoint.x + 3, endPoint.y);
    g.drawLine(endPoint.x, endPoint.y - 3, endPoint.x, endPoint.y + 3);
    // The caption appears only for a positive value; zero, negative values and NaN all fail this
    // test.
    if (!(value > 0.0)) {
      return;
    }

    // Show the caption here.
    Dimension dims = target.getSize();
    Font f = new Font(strings[16], Font.BOLD, 14);
    g.setFont(f);
    StringBuilder sb = new StringBuilder();
    sb.append(strings[14]).append(formatter.format(value)).append(strings[15]);
    // The caption sits 30 pixels in from the left and 30 up from the bottom of the target's size,
    // so its place depends on the image size rather than on where the rectangle is.
    g.drawString(sb.toString(), 30, dims.height - 30);
  }

  /**
   * Holds every element name, attribute name, message and caption fragment used in this class; it
   * is filled once, when the class loads.
   */
  private static final String strings[];

  static {
    // The table has 17 slots and each pass of the loop below fills the next one.
    String temp[] = new String[17];
    String crypted[] = temp;
    int _stringTable = 0;
    String _str = "";
    int _strTableType = -1;
    decode:
    while (true) {
      int _c = _strTableType;
      char _stringChars[] = _str.toCharArray();
      int _l = _stringChars.length;
      int i = 0;
      // Each character is XORed with one of five fixed key characters, chosen by its position mod
      // 5, and the result is interned before it is stored.
      while (i < _l) {
        _stringChars[i] = (char)
            (_stringChars[i] ^ (i % 5 == 0 ? '\010' :
                i % 5 == 1 ? 'r' :
                    i % 5 == 2 ? '4' :
                        i % 5 == 3 ? 'P' : '^'));
        i++;
      }
      _str = (new String(_stringChars)).intern();
      // The branch taken depends on the pass: the first pass uses default for slot 0, cases 0 to
      // 14 fill slots 1 to 15 and pick the next case, and case 15 fills slot 16, publishes the
      // array and leaves the loop.
      switch (_c) {
        case 0:
          crypted[_stringTable] = _str;
          int n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 1;
          break;

        case 1:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 2;
          break;

        case 2:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 3;
          break;

        case 3:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 4;
          break;

        case 4:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 5;
          break;

        case 5:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 6;
          break;

        case 6:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 7;
          break;

        case 7:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 8;
          break;

        case 8:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 9;
          break;

        case 9:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 10;
          break;

        case 10:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 11;
          break;

        case 11:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 12;
          break;

        case 12:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 13;
          break;

        case 13:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 14;
          break;

        case 14:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 15;
          break;

        case 15:
          crypted[_stringTable] = _str;
          strings = temp;
          break decode;

        // Reached only on the first pass, since _strTableType starts at -1 and is set to 0 here.
        default:
          crypted[_stringTable] = _str;
          n = _stringTable + 1;
          temp = crypted;
          crypted = temp;
          _stringTable = n;
          _str = "";
          _strTableType = 0;
          break;
      }
    }
  }
}
