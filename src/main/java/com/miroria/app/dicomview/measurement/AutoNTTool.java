/*
 * Lets the user drag a rectangle on a DICOM viewport and turns it into an AutoNT measurement whose
 * outline is then computed. In mode 0, activation may first load a terms text from a resource and
 * show it in a TermsAndConditions dialog, stopping unless it is accepted. It then attaches its
 * option panel and adopts the first AutoNT already on the viewport as the static current. A left
 * press starts a dashed XOR rubber band, moves and drags redraw it, and release replaces current
 * with a new AutoNT built from the two corners. setAutoValue pushes the panel's choice into
 * current and repaints.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.api.controls.TermsAndConditions;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.DCMViewport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AutoNTTool extends MeasurementTool
  {
  /**
   * Filled once by the static block below; in use, index 0 names the icon resource, 1 the terms
   * resource, 2 and 3 the property key and the value stored on acceptance, and 4 the dialog
   * argument.
   */
  private static final String[] strings;

  /**
   * Builds the table in five passes: each pass XORs a literal with a key that cycles every five
   * characters and stores the result in the next slot, and step 3 publishes the array and leaves
   * the loop.
   */
  static
    {
    String[] decoded = new String[5];
    String it = "";
    decoding:
    for (int step = -1; ; )
      {
      int currentStep = step;
      char[] chars = it.toCharArray();
      int index = 0;
      while (index < chars.length)
        {
        int key = index % 5;
        chars[index] = (char) (chars[index] ^ (key == 0 ? 125 : key == 1 ? 32 : key == 2 ? 33 : key == 3 ? 27 : 66));
        index++;
        }
      String s = new String(chars).intern();
      switch (currentStep)
        {
        case 0:
          decoded[1] = s;
          it = "";
          step = 1;
          break;
        case 1:
          decoded[2] = s;
          it = "";
          step = 2;
          break;
        case 2:
          decoded[3] = s;
          it = "";
          step = 3;
          break;
        case 3:
          decoded[4] = s;
          strings = decoded;
          break decoding;
        default:
          decoded[0] = s;
          it = "";
          step = 0;
          break;
        }
      }
    }

  /**
   * True between a left press and its release; both points are in image coordinates and stay null
   * until the first press after activation.
   */
  boolean dragging = false;
  Point startPoint = null;
  Point endPoint = null;
  MeasurementToolPanel overlay = new MeasurementToolPanel(this);
  boolean autoValue;
  /**
   * Shared by every instance of the tool; activate, mousePressed and mouseReleased replace it, and
   * setAutoValue edits it.
   */
  static AutoNT current;

  public AutoNTTool()
  {
  cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
  }

  @Override
  public void activate(DCMViewport viewport)
  {
  int state = Measurement.mode;
  if (state == 0)
    {
    // The terms text is shown only while the property named by strings[2] reads false; acceptance
    // stores strings[3] under that key.
    if (!AProperties.getBool(strings[2]))
      {
      String HTMLText = "";
      try
        {
          InputStream input = getClass().getResource(strings[1]).openStream();
          ByteArrayOutputStream output = new ByteArrayOutputStream();
          // Copies the resource one byte at a time until read returns -1; toString then decodes
          // the bytes with the platform default charset.
          while (!false)
            {
            int read = input.read();
            if (!(read < 0))
              output.write(read);
            else
              break;
            }
          input.close();
          HTMLText = output.toString();
          }
         catch (IOException e)
          {
          // A read failure is reported and activation stops before the tool attaches to the
          // viewport.
          ErrorReport.process(e);
          return;
          }
          // Declining returns before super.activate, so neither the listeners nor the panel are
          // attached.
          TermsAndConditions tac = new TermsAndConditions(strings[4]);
          if (state == 0)
            if (!tac.showHTMLText(HTMLText))
              return;
            else
              {
              AProperties.set(strings[2], strings[3]);
              }
          AProperties.save();
      }
    // Clears any rubber band left from an earlier use before the option panel is added.
    super.activate(viewport);
    dragging = false;
    startPoint = null;
    endPoint = null;
    viewport.add(overlay);
    }
  // Takes the first AutoNT on the viewport as current and syncs the panel button to its fill
  // setting; if there is none, current keeps its earlier value.
  for (Measurement measurement : this.viewport.getMeasurements())
    {
    if (state == 0 && !(measurement instanceof AutoNT))
      continue;
    current = (AutoNT)measurement;
    overlay.selectButton(current.fillInside);
    break;
    }
  }

  @Override
  public void deActivate()
  {
  super.deActivate();
  // A panel that was never added or was already removed has no parent and is left alone.
  Container parent = overlay.getParent();
  if (Measurement.mode == 0)
    if (parent == null)
      return;
    else
      parent = overlay.getParent();
    parent.remove(overlay);
  }

  /**
   * Stores the choice for rectangles drawn later and, when a measurement exists, applies it at
   * once by recomputing its outline and repainting.
   */
  void setAutoValue(boolean autoValue)
  {
    this.autoValue = autoValue;
    if (Measurement.mode == 0)
      if (current == null)
        return;
      else
        {
        current.fillInside = autoValue;
        }
      current.computeOutline();
      viewport.setMeasurementsChanged();
      viewport.repaint();
  }

  @Override
  public Icon getIcon()
  {
  return new ImageIcon(getClass().getResource(strings[0]));
  }

  @Override
  public void mouseMoved(MouseEvent event)
  {
  if (Measurement.mode == 0)
    if (!dragging)
      return;
    else
      {
      // In XOR mode, drawing the old rectangle a second time erases it; the rectangle to the new
      // end point is then drawn.
      drawRubberBand();
      endPoint = toImagePoint(event.getPoint());
      }
    drawRubberBand();
  }

  @Override
  public void mouseDragged(MouseEvent event)
  {
  if (Measurement.mode == 0)
    if (!dragging)
      return;
    else
      {
      // Same erase-then-redraw step as in mouseMoved.
      drawRubberBand();
      endPoint = toImagePoint(event.getPoint());
      }
    drawRubberBand();
  }

  @Override
  public void mousePressed(MouseEvent event)
  {
  int state = Measurement.mode;
  if (state == 0)
    {
    if (event.getButton() != MouseEvent.BUTTON1)
      {
      // another button cancels a rubber band in progress
      if (dragging)
        {
        drawRubberBand();
        dragging = false;
        }
      return;
      }
    if (event.isConsumed() || dragging)
      return;
    // Without calibration, the press opens calibration instead of starting a rectangle.
    if (!target.isCalibrated())
      {
      viewport.doCalibration();
      return;
      }
    }
  else
    {
    if (event.getButton() != MouseEvent.BUTTON1)
      return;
    if (!event.isConsumed())
      {
      viewport.doCalibration();
      return;
      }
    }
  startPoint = toImagePoint(event.getPoint());
  endPoint = startPoint;
  dragging = true;
  if (state == 0)
    {
    // The previous AutoNT is removed as soon as a new rectangle starts.
    if (current != null)
      viewport.deleteMeasurement(current);
    drawRubberBand();
    }
  event.consume();
  }

  @Override
  public void mouseReleased(MouseEvent event)
  {
  int state = Measurement.mode;
  if (state == 0)
    {
    if (event.getButton() != MouseEvent.BUTTON1 || event.isConsumed() || !dragging)
      return;
    // Erases the last rubber band before the measurement is created.
    drawRubberBand();
    dragging = false;
    if (!target.isCalibrated())
      {
      event.consume();
      return;
      }
    }
  else if (event.getButton() == MouseEvent.NOBUTTON)
    {
    event.consume();
    return;
    }
  viewport.transformPoint(startPoint);
  viewport.transformPoint(endPoint);
  if (state == 0)
    {
    if (current != null)
      viewport.deleteMeasurement(current);
    // Width and height are end minus start, so dragging up or left gives negative sizes; for
    // example, start (50,40) and end (20,10) give width -30 and height -30.
    current = new AutoNT(target, new Rectangle(startPoint.x, startPoint.y, endPoint.x - startPoint.x, endPoint.y - startPoint.y), autoValue);
    addToViewport(current);
    }
  current.computeOutline();
  event.consume();
  }

  void drawRubberBand()
  {
  // Paints straight onto the viewport's graphics rather than in paint, relying on XOR so that a
  // second identical call removes the first.
  Graphics2D g2 = (Graphics2D)this.viewport.getGraphics();
  g2.setXORMode(Color.white);
  // Dash pattern of 4 units drawn, then 4 units skipped.
  float[] dash = new float[] { 4f, 4f };
  g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f));
  g2.draw(buildRectangle(toViewportPoint(startPoint), toViewportPoint(endPoint)));
  g2.setXORMode(Color.black);
  }

  /**
   * Closed path through the corners start, (x2,y1), end, (x1,y2) and back to start, which forms
   * the same outline for any drag direction.
   */
  Shape buildRectangle(Point point1, Point point2)
  {
  Shape s = new GeneralPath();
  ((GeneralPath)s).moveTo((float)point1.getX(), (float)point1.getY());
  ((GeneralPath)s).lineTo((float)point2.getX(), (float)point1.getY());
  ((GeneralPath)s).lineTo((float)point2.getX(), (float)point2.getY());
  ((GeneralPath)s).lineTo((float)point1.getX(), (float)point2.getY());
  ((GeneralPath)s).lineTo((float)point1.getX(), (float)point1.getY());
  return s;
  }
  }
