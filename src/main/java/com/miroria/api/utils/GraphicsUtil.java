/*
 * Static helpers draw AWT shapes and text on a caller's Graphics with an optional color, font or
 * stroke thickness, and put the Graphics' color and font back as they were. Thick outlines are
 * built from nested one-pixel outlines. These start thickness/2 outside the requested bounds and
 * shrink by one pixel per side on each pass. The arc, circle, oval and round-rectangle versions
 * also draw four one-pixel-shifted copies between passes to fill gaps left by curved edges. Thick
 * lines are filled as a quadrilateral offset half the thickness to either side, and each color or
 * font overload saves the current value, sets the given one, delegates to a plain overload and
 * restores the saved value.
 */
package com.miroria.api.utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Polygon;

public class GraphicsUtil {
   /**
    * Draws the arc outline thickness pixels wide, centred on the given bounds. Example: x 10,
    * width 20 and thickness 3 give passes at left 9 width 23, left 10 width 21 and left 11 width
    * 19, so the band reaches one pixel outside and one inside. A thickness of zero or less makes
    * the loop draw nothing.
    */
   public static void drawArc(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle, int thickness) {
      int left = x - thickness / 2;
      int top = y - thickness / 2;
      int arcWidth = width + thickness;
      int arcHeight = height + thickness;

      for(int i = 0; i < thickness; ++i) {
         graphics.drawArc(left, top, arcWidth, arcHeight, startAngle, arcAngle);
         if (AGlobal.controlFlag) {
            break;
         }

         // Between passes, but not after the last, four copies one pixel smaller and shifted by 0
         // or 1 in x and y cover pixels that curved outlines of neighbouring sizes both miss. The
         // next ring then moves one pixel inward on each side.
         if (i + 1 < thickness) {
            graphics.drawArc(left, top, arcWidth - 1, arcHeight - 1, startAngle, arcAngle);
            graphics.drawArc(left + 1, top, arcWidth - 1, arcHeight - 1, startAngle, arcAngle);
            graphics.drawArc(left, top + 1, arcWidth - 1, arcHeight - 1, startAngle, arcAngle);
            graphics.drawArc(left + 1, top + 1, arcWidth - 1, arcHeight - 1, startAngle, arcAngle);
            ++left;
            ++top;
            arcWidth -= 2;
            arcHeight -= 2;
         }

         if (AGlobal.controlFlag) {
            return;
         }
      }

   }

   /**
    * Same as the thick arc but in the given color; the caller's color is set back once drawing
    * ends.
    */
   public static void drawArc(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle, int thickness, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      drawArc(graphics, x, y, width, height, startAngle, arcAngle, thickness);
      graphics.setColor(previousColor);
   }

   /**
    * A plain one-pixel arc in the given color, without the ring loop.
    */
   public static void drawArc(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.drawArc(x, y, width, height, startAngle, arcAngle);
      graphics.setColor(previousColor);
   }

   public static void fillArc(Graphics graphics, int x, int y, int width, int height, int startAngle, int arcAngle, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fillArc(x, y, width, height, startAngle, arcAngle);
      graphics.setColor(previousColor);
   }

   /**
    * Draws length characters of data starting at offset, in the given color.
    */
   public static void drawChars(Graphics graphics, char[] data, int offset, int length, int x, int y, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.drawChars(data, offset, length, x, y);
      graphics.setColor(previousColor);
   }

   public static void drawChars(Graphics graphics, char[] data, int offset, int length, int x, int y, Font font) {
      Font previousFont = graphics.getFont();
      graphics.setFont(font);
      graphics.drawChars(data, offset, length, x, y);
      graphics.setFont(previousFont);
   }

   /**
    * The font is set here and the color inside the delegated overload, so they are restored in
    * reverse order of setting.
    */
   public static void drawChars(Graphics graphics, char[] data, int offset, int length, int x, int y, Font font, Color color) {
      Font previousFont = graphics.getFont();
      graphics.setFont(font);
      drawChars(graphics, data, offset, length, x, y, color);
      graphics.setFont(previousFont);
   }

   /**
    * Converts centre and radius to the bounding box Graphics.drawOval expects; radius 5 at (20,
    * 20) becomes the box (15, 15, 10, 10).
    */
   public static void drawCircle(Graphics graphics, int centerX, int centerY, int radius) {
      graphics.drawOval(centerX - radius, centerY - radius, radius * 2, radius * 2);
   }

   /**
    * Thick circle outline centred on the radius: passes start at radius + thickness/2 and shrink
    * by one per pass. Example: radius 10 and thickness 4 draw radii 12, 11, 10 and 9.
    */
   public static void drawCircle(Graphics graphics, int centerX, int centerY, int radius, int thickness) {
      int currentRadius = radius + thickness / 2;

      for(int i = 0; i < thickness; ++i) {
         drawCircle(graphics, centerX, centerY, currentRadius);
         if (AGlobal.controlFlag) {
            break;
         }

         // Between passes, four circles one radius smaller and shifted one pixel right, left, down
         // and up fill the gaps between neighbouring rings.
         if (i + 1 < thickness) {
            drawCircle(graphics, centerX + 1, centerY, currentRadius - 1);
            drawCircle(graphics, centerX - 1, centerY, currentRadius - 1);
            drawCircle(graphics, centerX, centerY + 1, currentRadius - 1);
            drawCircle(graphics, centerX, centerY - 1, currentRadius - 1);
            --currentRadius;
         }

         if (AGlobal.controlFlag) {
            return;
         }
      }

   }

   public static void drawCircle(Graphics graphics, int centerX, int centerY, int radius, int thickness, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      drawCircle(graphics, centerX, centerY, radius, thickness);
      graphics.setColor(previousColor);
   }

   /**
    * With thickness 1 the loop makes one pass and skips the gap filling, so this draws a single
    * outline.
    */
   public static void drawCircle(Graphics graphics, int centerX, int centerY, int radius, Color color) {
      drawCircle(graphics, centerX, centerY, radius, 1, color);
   }

   public static void fillCircle(Graphics graphics, int centerX, int centerY, int radius) {
      graphics.fillOval(centerX - radius, centerY - radius, radius * 2, radius * 2);
   }

   public static void fillCircle(Graphics graphics, int centerX, int centerY, int radius, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      fillCircle(graphics, centerX, centerY, radius);
      graphics.setColor(previousColor);
   }

   /**
    * Draws a line thickness pixels wide. When AGlobal.controlFlag is false, a thickness of 1 goes
    * straight to Graphics.drawLine; wider lines are filled as a four-sided polygon whose long
    * edges lie halfWidth to either side of the segment.
    */
   public static void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, int thickness) {
      boolean flag = AGlobal.controlFlag;
      int lineWidth = thickness;
      if (!flag) {
         if (thickness == 1) {
            graphics.drawLine(x1, y1, x2, y2);
            if (!flag) {
               return;
            }
         }

         lineWidth = thickness;
      }

      double halfWidth = (double)lineWidth / 2.0;
      double dx = (double)(x2 - x1);
      double dy = (double)(y2 - y1);
      // Angle perpendicular to the line, used to offset its edges.
      double angle;
      // For vertical segments the angle is set to pi directly, which gives an offset of -halfWidth
      // in x and 0 in y, so the band widens sideways.
      if (x1 == x2) {
         angle = Math.PI;
         if (AGlobal.controlFlag) {
            angle = Math.atan(dy / dx) + (Math.PI / 2D);
         }
      } else {
         // The perpendicular to a segment of slope dy/dx. Example: (0, 0) to (10, 0) with
         // thickness 4 gives angle pi/2, so offsetX 0 and offsetY 2.
         angle = Math.atan(dy / dx) + (Math.PI / 2D);
      }

      // The cast truncates toward zero, so near-zero results such as halfWidth times cos(pi/2)
      // become 0 rather than a stray pixel.
      int offsetX = (int)(halfWidth * Math.cos(angle));
      int offsetY = (int)(halfWidth * Math.sin(angle));
      // Corners run start-minus, end-minus, end-plus, start-plus, and the +1 terms widen the far
      // end and the lower edge by one pixel. The horizontal example above yields x {0, 11, 11, 0}
      // and y {-2, -2, 3, 3}.
      graphics.fillPolygon(new int[]{x1 - offsetX, x2 - offsetX + 1, x2 + offsetX + 1, x1 + offsetX}, new int[]{y1 - offsetY, y2 - offsetY, y2 + offsetY + 1, y1 + offsetY + 1}, 4);
   }

   public static void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, int thickness, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      drawLine(graphics, x1, y1, x2, y2, thickness);
      graphics.setColor(previousColor);
   }

   public static void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, Color color) {
      drawLine(graphics, x1, y1, x2, y2, 1, color);
   }

   /**
    * Same nested-ring scheme as the thick arc, applied to a full oval.
    */
   public static void drawOval(Graphics graphics, int x, int y, int width, int height, int thickness) {
      int left = x - thickness / 2;
      int top = y - thickness / 2;
      int ovalWidth = width + thickness;
      int ovalHeight = height + thickness;

      for(int i = 0; i < thickness; ++i) {
         graphics.drawOval(left, top, ovalWidth, ovalHeight);
         if (AGlobal.controlFlag) {
            break;
         }

         if (i + 1 < thickness) {
            graphics.drawOval(left, top, ovalWidth - 1, ovalHeight - 1);
            graphics.drawOval(left + 1, top, ovalWidth - 1, ovalHeight - 1);
            graphics.drawOval(left, top + 1, ovalWidth - 1, ovalHeight - 1);
            graphics.drawOval(left + 1, top + 1, ovalWidth - 1, ovalHeight - 1);
            ++left;
            ++top;
            ovalWidth -= 2;
            ovalHeight -= 2;
         }

         if (AGlobal.controlFlag) {
            return;
         }
      }

   }

   public static void drawOval(Graphics graphics, int x, int y, int width, int height, int thickness, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      drawOval(graphics, x, y, width, height, thickness);
      graphics.setColor(previousColor);
   }

   /**
    * Thickness 1 gives one pass with no gap filling, so this draws a single outline.
    */
   public static void drawOval(Graphics graphics, int x, int y, int width, int height, Color color) {
      drawOval(graphics, x, y, width, height, 1, color);
   }

   public static void fillOval(Graphics graphics, int x, int y, int width, int height, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fillOval(x, y, width, height);
      graphics.setColor(previousColor);
   }

   public static void drawPolygon(Graphics graphics, int[] xPoints, int[] yPoints, int nPoints, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.drawPolygon(xPoints, yPoints, nPoints);
      graphics.setColor(previousColor);
   }

   public static void drawPolygon(Graphics graphics, Polygon polygon, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.drawPolygon(polygon);
      graphics.setColor(previousColor);
   }

   public static void fillPolygon(Graphics graphics, int[] xPoints, int[] yPoints, int nPoints, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fillPolygon(xPoints, yPoints, nPoints);
      graphics.setColor(previousColor);
   }

   public static void fillPolygon(Graphics graphics, Polygon polygon, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fillPolygon(polygon);
      graphics.setColor(previousColor);
   }

   /**
    * Nested rectangles, each one pixel inside the last. Straight edges leave no gaps, so no
    * shifted copies are drawn. Example: x 5, width 10 and thickness 2 draw left 4 width 12, then
    * left 5 width 10.
    */
   public static void drawRect(Graphics graphics, int x, int y, int width, int height, int thickness) {
      int left = x - thickness / 2;
      int top = y - thickness / 2;
      int rectWidth = width + thickness;
      int rectHeight = height + thickness;

      for(int i = 0; i < thickness; ++i) {
         graphics.drawRect(left, top, rectWidth, rectHeight);
         ++left;
         ++top;
         rectWidth -= 2;
         rectHeight -= 2;
         if (AGlobal.controlFlag) {
            break;
         }
      }

   }

   public static void drawRect(Graphics graphics, int x, int y, int width, int height, int thickness, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      drawRect(graphics, x, y, width, height, thickness);
      graphics.setColor(previousColor);
   }

   public static void drawRect(Graphics graphics, int x, int y, int width, int height, Color color) {
      drawRect(graphics, x, y, width, height, 1, color);
   }

   public static void fillRect(Graphics graphics, int x, int y, int width, int height, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(previousColor);
   }

   /**
    * The corner arc sizes stay fixed while the rectangle shrinks, so inner rings have relatively
    * rounder corners.
    */
   public static void drawRoundRect(Graphics graphics, int x, int y, int width, int height, int arcWidth, int arcHeight, int thickness) {
      int left = x - thickness / 2;
      int top = y - thickness / 2;
      int rectWidth = width + thickness;
      int rectHeight = height + thickness;

      for(int i = 0; i < thickness; ++i) {
         graphics.drawRoundRect(left, top, rectWidth, rectHeight, arcWidth, arcHeight);
         if (AGlobal.controlFlag) {
            break;
         }

         if (i + 1 < thickness) {
            graphics.drawRoundRect(left, top, rectWidth - 1, rectHeight - 1, arcWidth, arcHeight);
            graphics.drawRoundRect(left + 1, top, rectWidth - 1, rectHeight - 1, arcWidth, arcHeight);
            graphics.drawRoundRect(left, top + 1, rectWidth - 1, rectHeight - 1, arcWidth, arcHeight);
            graphics.drawRoundRect(left + 1, top + 1, rectWidth - 1, rectHeight - 1, arcWidth, arcHeight);
            ++left;
            ++top;
            rectWidth -= 2;
            rectHeight -= 2;
         }

         if (AGlobal.controlFlag) {
            return;
         }
      }

   }

   public static void drawRoundRect(Graphics graphics, int x, int y, int width, int height, int arcWidth, int arcHeight, int thickness, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      drawRoundRect(graphics, x, y, width, height, arcWidth, arcHeight, thickness);
      graphics.setColor(previousColor);
   }

   public static void drawRoundRect(Graphics graphics, int x, int y, int width, int height, int arcWidth, int arcHeight, Color color) {
      drawRoundRect(graphics, x, y, width, height, arcWidth, arcHeight, 1, color);
   }

   public static void fillRoundRect(Graphics graphics, int x, int y, int width, int height, int arcWidth, int arcHeight, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
      graphics.setColor(previousColor);
   }

   /**
    * Graphics.draw3DRect shades each ring from lighter and darker variants of the current color,
    * so the color overload also sets the bevel shades.
    */
   public static void draw3DRect(Graphics graphics, int x, int y, int width, int height, boolean raised, int thickness) {
      int left = x - thickness / 2;
      int top = y - thickness / 2;
      int rectWidth = width + thickness;
      int rectHeight = height + thickness;

      for(int i = 0; i < thickness; ++i) {
         graphics.draw3DRect(left, top, rectWidth, rectHeight, raised);
         ++left;
         ++top;
         rectWidth -= 2;
         rectHeight -= 2;
         if (AGlobal.controlFlag) {
            break;
         }
      }

   }

   public static void draw3DRect(Graphics graphics, int x, int y, int width, int height, boolean raised, int thickness, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      draw3DRect(graphics, x, y, width, height, raised, thickness);
      graphics.setColor(previousColor);
   }

   public static void draw3DRect(Graphics graphics, int x, int y, int width, int height, boolean raised, Color color) {
      draw3DRect(graphics, x, y, width, height, raised, 1, color);
   }

   public static void fill3DRect(Graphics graphics, int x, int y, int width, int height, boolean raised, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.fill3DRect(x, y, width, height, raised);
      graphics.setColor(previousColor);
   }

   public static void drawString(Graphics graphics, String text, int x, int y, Color color) {
      Color previousColor = graphics.getColor();
      graphics.setColor(color);
      graphics.drawString(text, x, y);
      graphics.setColor(previousColor);
   }

   public static void drawString(Graphics graphics, String text, int x, int y, Font font) {
      Font previousFont = graphics.getFont();
      graphics.setFont(font);
      graphics.drawString(text, x, y);
      graphics.setFont(previousFont);
   }

   /**
    * Like the font-and-color drawChars, the color is set and restored in the delegated overload
    * and the font around it.
    */
   public static void drawString(Graphics graphics, String text, int x, int y, Font font, Color color) {
      Font previousFont = graphics.getFont();
      graphics.setFont(font);
      drawString(graphics, text, x, y, color);
      graphics.setFont(previousFont);
   }
}
