/*
 * Turns three left clicks into an ellipse measurement through a small state machine: state 0
 * waits, state 1 tracks the first axis from the pressed point to the pointer, and state 2 sets the
 * second axis while the centre, first axis and angle stay fixed. Each handler erases the XOR
 * preview before it changes any field and then draws it again, so the order of those calls
 * matters. The third click computes a value from the axes in millimetres and hands a new Ellipse
 * to the viewport. A right or middle click at any point drops the shape under way.
 */
package com.miroria.app.dicomview.measurement;

import com.miroria.app.dicomview.DCMViewport;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

public class EllipseTool extends MeasurementTool
{

   /**
    * 0 idle, 1 placing the first axis, 2 sizing the second axis; drawPreview reads this to pick
    * what to draw.
    */
   int state = 0;
   Point startPoint = null;
   Point endPoint = null;
   int widthA = 0;
   int widthB = 0;
   double angle = 0.0;
   /**
    * Stays NaN until a third click finishes an ellipse.
    */
   double area = Double.NaN;

   public EllipseTool ()
   {
      cursor = Cursor.getPredefinedCursor (Cursor.CROSSHAIR_CURSOR);
   }

   @Override
   public Icon getIcon ()
   {
      return new ImageIcon (getClass ().getResource (strings [0]));
   }

   /**
    * Resetting here keeps a half-drawn shape from carrying over to the next use of the tool.
    */
   @Override
   public void activate(DCMViewport viewport) {
      super.activate (viewport);
      state = 0;
      startPoint = null;
      endPoint = null;
      area = Double.NaN;
   }

   @Override
   public void mousePressed (MouseEvent me) {
      // The preview is erased while state is still nonzero, because drawPreview draws nothing once
      // state is 0.
      if (me.getButton () != MouseEvent.BUTTON1) {
         if (state != 0) {
            drawPreview();
            state = 0;
         }
         return;
      }
      if (me.isConsumed ())
         return;
      if (state == 0) {
         // Without calibration no millimetre value can be computed, so calibration is requested
         // and no shape is started.
         if (target.isCalibrated()) {
            startPoint = toImagePoint (me.getPoint ());
            endPoint = new Point (startPoint);
            state = 1;
            drawPreview ();
            return;
         }
         else {
            viewport.doCalibration ();
            return;
         }
      }
      if (state == 1) {
         drawPreview ();
         endPoint = toImagePoint (me.getPoint ());
         int xDist = endPoint.x - startPoint.x;
         int yDist = endPoint.y - startPoint.y;
         // A zero-length first axis is ignored: the preview comes back and the tool stays in state
         // 1.
         if (xDist == 0 && yDist == 0) {
            drawPreview ();
            return;
         }
         state = 2;
         widthA = widthB = (int) Math.sqrt (xDist * xDist + yDist * yDist);
         // If xDist is 0, the double division gives an infinity and atan returns plus or minus
         // pi/2, a vertical axis.
         angle = Math.atan ((double)yDist / xDist);
         // From start (10,10) and end (40,50): distance 50, centre (25,30), angle 0.927, offsets
         // 20 and 15, so the new end is (45,15), half an axis from the centre at a right angle to
         // the first axis.
         startPoint.x = (startPoint.x + endPoint.x) / 2;
         startPoint.y = (startPoint.y + endPoint.y) / 2;
         xDist = (int) ((widthA/2) * Math.sin (angle));
         yDist = (int) ((widthA/2) * Math.cos (angle));
         endPoint.x = startPoint.x + xDist;
         endPoint.y = startPoint.y - yDist;
         // The pointer is moved to that point so the second axis starts equal to the first; if
         // Robot cannot be created or used, the error is dropped and only the pointer jump is
         // lost.
         try {
            Robot r = new Robot ();
            Point p = toViewportPoint(new Point (endPoint));
            SwingUtilities.convertPointToScreen (p, viewport);
            r.mouseMove (p.x, p.y);
         }
         catch (Exception e) { }
         drawPreview ();
         me.consume ();
         return;
      }
      drawPreview ();
      state = 0;
      if (!target.isCalibrated()) {
         me.consume ();
         return;
      }
      // Pixel axes become half-axes in millimetres, with separate X and Y spacing.
      double halfAxisA = widthA * target.getMMPerPixelX() / 2;
      double halfAxisB = widthB * target.getMMPerPixelY() / 2;
      // Ramanujan's approximation of the ellipse circumference
      area = Math.PI *
             (3.0 * halfAxisA + 3.0 * halfAxisB -
              Math.sqrt ((halfAxisA + 3.0 * halfAxisB) *
                         (halfAxisB + 3.0 * halfAxisA)));
      // The Ellipse copies this point, so changing it in place here does not reach the stored
      // shape later.
      viewport.transformPoint (startPoint);
      addToViewport(new Ellipse (target.getMeasurementTargetID(),
                                   startPoint,
                                   widthA,
                                   widthB,
                                   angle,
                                   area,
                                   strings [1],
                                   null));                                  
      me.consume ();

   }

   @Override
   public void mouseMoved (MouseEvent me) {
      if (state == 1) {
         drawPreview ();
         endPoint = toImagePoint (me.getPoint ());
         drawPreview ();
         return;
      }
      if (state != 2)
         return;
      drawPreview ();
      Point p = toImagePoint (me.getPoint ());
      int xDist = p.x - startPoint.x;
      int yDist = p.y - startPoint.y;
      // The cast runs before the doubling, so a distance of 12.7 gives 24 and the axis is always
      // even.
      widthB = (int) Math.sqrt (xDist * xDist + yDist * yDist) * 2;
      drawPreview ();
   }

   /**
    * Same handling as mouseMoved, so the axes follow the pointer whether or not a button is held.
    */
   @Override
   public void mouseDragged (MouseEvent me) {
      if (state == 1) {
         drawPreview ();
         endPoint = toImagePoint (me.getPoint ());
         drawPreview ();
         return;
      }
      if (state != 2)
         return;
      drawPreview ();
      Point p = toImagePoint (me.getPoint ());
      int xDist = p.x - startPoint.x;
      int yDist = p.y - startPoint.y;
      widthB = (int)Math.sqrt(xDist*xDist + yDist*yDist) * 2;
      drawPreview();
   }


   void drawPreview()
   {
      Graphics2D g2 = (Graphics2D)viewport.getGraphics ();
      // In XOR mode a second identical draw erases the first, which is how every preview is
      // removed.
      g2.setXORMode (Color.white);

      if (state == 1) {
         g2.draw (createCrosshairPath (toViewportPoint(startPoint),
                                       toViewportPoint(endPoint)));
         return;
      }

      if (state != 2)
         return;

      Point start = toViewportPoint(startPoint);
      g2.translate (start.x, start.y);
      g2.rotate (angle);
      Point p = toViewportPoint(new Point (widthA, widthB));
      g2.drawOval (-p.x/2, -p.y/2, p.x, p.y);
      g2.rotate (-angle);
      g2.translate (-start.x, -start.y);
   }

   /**
    * Draws a 10-pixel cross at each end joined by a straight line.
    */
   Shape createCrosshairPath (Point startPoint, Point endPoint)
   {
      GeneralPath line = new GeneralPath ();
      line.moveTo ( (float) startPoint.getX () - 5, (float) startPoint.getY ());
      line.lineTo ( (float) startPoint.getX () + 5, (float) startPoint.getY ());
      line.moveTo ( (float) startPoint.getX (), (float) startPoint.getY () - 5);
      line.lineTo ( (float) startPoint.getX (), (float) startPoint.getY () + 5);

      line.moveTo ( (float) startPoint.getX (), (float) startPoint.getY ());
      line.lineTo ( (float) endPoint.getX (), (float) endPoint.getY ());
      line.moveTo ( (float) endPoint.getX () - 5, (float) endPoint.getY ());
      line.lineTo ( (float) endPoint.getX () + 5, (float) endPoint.getY ());
      line.moveTo ( (float) endPoint.getX(), (float) endPoint.getY() - 5);
      line.lineTo ( (float) endPoint.getX(), (float) endPoint.getY() + 5);
      return line;
   }

   /** XOR-decodes every entry in place with a repeating five-value key. */
   private static String[] decodeStrings(String[] encoded)
   {
      for (int n = 0; n < encoded.length; n++) {
         char[] chars = encoded[n].toCharArray();
         for (int k = 0; k < chars.length; k++) {
            int mask;
            switch (k % 5) {
               case 0:
                  mask = 40;
                  break;
               case 1:
                  mask = 82;
                  break;
               case 2:
                  mask = 3;
                  break;
               case 3:
                  mask = 103;
                  break;
               default:
                  mask = 90;
                  break;
            }
            chars[k] = (char) (chars[k] ^ mask);
         }
         // Interning makes equal decoded entries share one String instance.
         encoded[n] = new String(chars).intern();
      }
      return encoded;
   }

   /**
    * Built once at class load; entry 0 names the icon resource and entry 1 is the label given to
    * each Ellipse.
    */
   private static final String strings[] = decodeStrings(new String[] {

      /*  0 */ "",
      /*  1 */ ""
   });
}
