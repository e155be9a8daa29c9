package com.miroria.app.dicomview.measurement;

import com.miroria.app.dicomview.DCMViewport;
import com.miroria.app.dicomview.utils.Path;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A Tool for finding the area of an enclosed region.
 */
public class AreaTool extends MeasurementTool {

  /**
   * The current path.
   */
  Path path;

  /**
   * The point where the current path started.
   */
  Point lastPoint;

  /**
   * The number of points added by dragging so far.
   */
  int pointCount;


  /**
   * Creates a new instance of AreaTool
   */
  public AreaTool() {
    cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
  }

  /**
   * Called when the user activates this tool.
   *
   * @param mt The DCMViewport to use with this tool.
   */
  public void activate(DCMViewport mt) {
    super.activate(mt);
    lastPoint = null;
    path = null;
  }

  /**
   * Returns the Icon for this tool.
   *
   * @return The Icon for this tool.
   */
  public Icon getIcon() {
    return new ImageIcon(getClass().getResource(strings[0]));
  }

  /**
   * Commits the area.
   */
  private void commitArea() {
    // Only paths with more than 8 dragged points become a measurement
    if (pointCount > 8) {
      path.closePath();
      Path transformedPath = new Path();
      float[] coords = new float[6];
      for (PathIterator pi = path.getPathIterator(null); !pi.isDone(); pi.next()) {
        int segType = pi.currentSegment(coords);
        if (segType == PathIterator.SEG_MOVETO) {
          Point2D.Float pt = new Point2D.Float(coords[0], coords[1]);
          viewport.transformPoint(pt);
          transformedPath.moveTo(pt.getX(), pt.getY());
        }
        if (segType == PathIterator.SEG_LINETO) {
          Point2D.Float pt = new Point2D.Float(coords[0], coords[1]);
          viewport.transformPoint(pt);
          transformedPath.lineTo(pt.getX(), pt.getY());
        }
      }
      transformedPath.closePath();
      double mmPerPixel = target.getMMPerPixelX();
      addToViewport(new Area(target.getMeasurementTargetID(), transformedPath,
          (mmPerPixel * mmPerPixel) * (double) transformedPath.area(),
          mmPerPixel * (double) transformedPath.pathLength(), strings[1], null));
    }
    path = null;
  }

  /**
   * Called when the mouse button is initially pressed.
   *
   * @param e The event arguments.
   */
  public void mousePressed(MouseEvent e) {
    // Any other button finishes the path being drawn
    if (e.getButton() != MouseEvent.BUTTON1 && path != null && !e.isConsumed()) {
      commitArea();
      return;
    }
    if (e.getButton() != MouseEvent.BUTTON1) {
      return;
    }
    if (e.isConsumed()) {
      return;
    }
    if (!target.isCalibrated()) {
      viewport.doCalibration();
      return;
    }
    path = new Path();
    Point p = toImagePoint(e.getPoint());
    path.moveTo(p.x, p.y);
    lastPoint = p;
    pointCount = 0;
    drawPath();
  }

  /**
   * Called when the mouse is dragged while a button is pressed.
   *
   * @param e The event arguments.
   */
  public void mouseDragged(MouseEvent e) {
    if (path == null) {
      return;
    }
    Point p = toImagePoint(e.getPoint());
    path.lineTo(p.x, p.y);
    pointCount++;

    // Detect a user attempt to return the cursor to the
    // source by comparing the distance from the starting point
    if (pointCount > 8) {
      float distance = (float) Math.sqrt(Math.pow((double) (e.getX() - lastPoint.x), 2.0) +
          Math.pow((double) (e.getY() - lastPoint.y), 2.0));

      if (distance < 4.0f) {
        commitArea();
        return;
      }
    }

    drawPath();
  }

  /**
   * Called when the mouse button is finally released.
   *
   * @param e The event arguments.
   */
  public void mouseReleased(MouseEvent e) {
    if (e.getButton() != MouseEvent.BUTTON1) {
      return;
    }
    if (path == null) {
      return;
    }
    commitArea();
  }

  /**
   * Called when the mouse is moved.
   *
   * @param e The event arguments.
   */
  public void mouseMoved(MouseEvent e) {
  }

  /**
   * Draws the path that has currently been selected by the user.
   */
  void drawPath() {
    Graphics2D g = (Graphics2D) viewport.getGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(Color.green);
    AffineTransform oldXForm = viewport.getTransform();
    AffineTransform oldG2DXForm = g.getTransform();
    g.setTransform(oldXForm);
    g.draw(path);
    g.setTransform(oldG2DXForm);
  }

  private static final String strings[];

  static {
    String temp[] = new String[2];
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
      while (i < _l) {
        _stringChars[i] = (char)
            (_stringChars[i] ^ (i % 5 == 0 ? '\024' :
                i % 5 == 1 ? 'l' :
                    i % 5 == 2 ? '\\' :
                        i % 5 == 3 ? 'r' : 'F'));
        i++;
      }
      _str = (new String(_stringChars)).intern();
      switch (_c) {
        case 0:
          crypted[_stringTable] = _str;
          strings = temp;
          break decode;

        default:
          crypted[_stringTable] = _str;
          int n = _stringTable + 1;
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
