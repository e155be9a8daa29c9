package com.miroria.app.dicomview.measurement;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Ellipse extends Measurement
{
   /** origin of ellipse: center */
   Point origin;

   /** angle of first axis from horizontal (radians) */
   double angle;

   /** length of first axis */
   int width;
   /** length of second axis */
   int height;

   String label;
   String title;

   /* displayed measurement text */
   String text = "";
   boolean dirty;
   double value;

   DecimalFormat format = new DecimalFormat();

   public Ellipse(String sopInstanceUID,
                  Point loc,
                  int w, int h,
                  double angle,
                  double value,
                  String label,
                  String title)
   {
      super(sopInstanceUID);
      this.label = label;
      this.title = title;
      this.value = value;
      this.width = w;
      this.height = h;
      this.angle = angle;
      origin = new Point(loc);
      format.setMinimumFractionDigits(0);
      format.setMaximumFractionDigits(0);
      String val = format.format(value);
      if ((label == null) || (label.length () == 0)) {
         this.text =  val;
         if ((title != null) && (title.length () > 0)) {
            text += strings[13];
            text += title;
         }
      } else {
         this.text =  val + " " + label;
         if ((title != null) && (title.length () > 0)) {
            text += strings[13];
            text += title;
         }
      }
   }


   /** Accessor which returns the raw value of this measurement.
    *  @return the raw value of this measurement
    */
   @Override
   public double getValue()
   {
      return value;
   }



   /** Accessor which returns the type code of this measurement.
    *  @return the type of this measurement.
    */
   @Override
   public int getType()
   {
      return 0;
   }

   /** Create an XML Element which fully describes this measurement.
    *  @param doc The XML document which this will later be added to
    *  as a child.
    *  @return an XML Element describing this measurement.
    */
   @Override
   public Element createElement(Document doc)
   {
      Element e = doc.createElement (strings [9]);
      e.setAttribute (strings [7], String.valueOf (origin.x));
      e.setAttribute (strings [5], String.valueOf (origin.y));
      e.setAttribute (strings [6], String.valueOf (width));
      e.setAttribute (strings [11], String.valueOf (height));
      e.setAttribute (strings [3], String.valueOf (angle));
      e.setAttribute (strings [8], String.valueOf (value));
      e.setAttribute (strings [10], label);
      if (title != null)
         e.setAttribute (strings [1], title);

      e.setAttribute (strings [0],
                      String.valueOf ( (int) bounds.getX()));
      e.setAttribute (strings [2],
                      String.valueOf ( (int) bounds.getY()));
      e.setAttribute (strings [12],
                      String.valueOf ( (int) bounds.getWidth()));
      e.setAttribute (strings [4],
                      String.valueOf ( (int) bounds.getHeight()));
      return e;
   }

   /** static method to create an Ellipse measurement from
    *  an XML Element.
    *  @param e The XML element being parsed
    *  @return an instance of Ellipse which was created from e.
    */
   static Ellipse fromElement (String sopInstanceUID, Element e)
   {
      int cx = Integer.parseInt (e.getAttribute (strings [7]));
      int cy = Integer.parseInt (e.getAttribute (strings [5]));
      int w = Integer.parseInt (e.getAttribute (strings [6]));
      int h = Integer.parseInt (e.getAttribute (strings [11]));
      double angle = Double.parseDouble (e.getAttribute (strings [3]));
      double value = Double.parseDouble (e.getAttribute (strings [8]));
      String label = e.getAttribute (strings [10]);
      String title = e.getAttribute (strings [1]);

      Ellipse ea = new Ellipse (sopInstanceUID,
                                new Point (cx, cy),
                                w, h,
                                angle,
                                value,
                                label,
                                title);

      int x, y, width, height;
      x = Integer.parseInt (e.getAttribute (strings [0]));
      y = Integer.parseInt (e.getAttribute (strings [2]));
      width = Integer.parseInt (e.getAttribute (strings [12]));
      height = Integer.parseInt (e.getAttribute (strings [4]));

      ea.bounds = new Rectangle (x, y, width, height);
      return ea;
   }

   /** Changes the string which describes this measurement and is
    *  displayed on-screen.
    *  @param txt The new string to be displayed in place of
    *  any existing one.
    */
   @Override
   public void setMeasurementTitle(String txt)
   {
      String val = format.format(value);
      if ((label == null) || (label.length () == 0))
         text = val;
      else {
         text = val + " " + label;
      }
      if ((title = txt) != null) {
         text += strings[13];
         text += txt;
      }
      dirty = true;
   }

   /** Draw the measurement using the specified graphics context
    */
   @Override
   public void draw(Graphics2D g2) {
      g2.setColor(Color.white);
      g2.translate(origin.x, origin.y);
      g2.rotate(angle);
      g2.drawOval (-width/2, -height/2, width, height);
      g2.rotate(-angle);
      g2.translate(-origin.x, -origin.y);

      g2.setFont (font);
      FontMetrics fm = g2.getFontMetrics ();
      if (bounds == null) {
         bounds = fm.getStringBounds (text, g2);
         int xo = (int) (height/2 * Math.sin(angle));
         int yo = (int) (height/2 * Math.cos(angle));
         bounds.setRect (origin.x + xo,
                         bounds.getY () + origin.y - yo,
                         bounds.getWidth () + 2,
                         bounds.getHeight ());
      }
      else if (dirty) {
         Rectangle2D r2d = fm.getStringBounds (text, g2);
         bounds.setRect (bounds.getX (),
                         bounds.getY (),
                         r2d.getWidth () + 2,
                         r2d.getHeight ());
         dirty = false;
      }
      if (text.indexOf('=') > 0) {
         g2.setColor (new Color (0, 220, 0));
         g2.fill (bounds);
         g2.setColor (Color.black);
         g2.drawString (text,
                        (float) bounds.getX () + 1F,
                        (float) (bounds.getY () +
                                 fm.getAscent () - 1));
      }
      else {
         g2.setColor (new Color (220, 220, 0));
         g2.fill (bounds);
         g2.setColor (Color.black);
         g2.drawString (text,
                        (float) bounds.getX () + 1F,
                        (float) (bounds.getY () +
                                 fm.getAscent () - 1));
      }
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
                  mask = 118;
                  break;
               case 1:
                  mask = 53;
                  break;
               case 2:
                  mask = 72;
                  break;
               case 3:
                  mask = 99;
                  break;
               default:
                  mask = 26;
                  break;
            }
            chars[k] = (char) (chars[k] ^ mask);
         }
         encoded[n] = new String(chars).intern();
      }
      return encoded;
   }

   private static final String strings[] = decodeStrings(new String[] {

      /*  0 */ "",
      /*  1 */ "",
      /*  2 */ "",
      /*  3 */ "",
      /*  4 */ "",
      /*  5 */ "",
      /*  6 */ "",
      /*  7 */ "",
      /*  8 */ "",
      /*  9 */ "",
      /* 10 */ "",
      /* 11 */ "",
      /* 12 */ "",
      /* 13 */ ""
   });
}
