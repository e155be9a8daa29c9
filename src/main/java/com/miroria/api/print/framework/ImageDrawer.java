/*
 * Draws the stored image scaled to this element's size in points, then prints its children.
 */
package com.miroria.api.print.framework;

import java.awt.Graphics2D;

class ImageDrawer
  extends PFImage
{
  final PFImage parentImage;
  
  ImageDrawer(PFImage image)
  {
    parentImage = image;
  }
  
  public void print(Graphics2D graphics)
  {
    double pw = getSize().getWidth().getPoints();
    int width = (int)pw;
    double ph = getSize().getHeight().getPoints();
    int height = (int)ph;
    if ((width != 0) && (height != 0))
    {
      // The parent's commentHeight is taken off the drawn height: a 200-point height with
      // commentHeight 20 draws the image 180 points tall.
      int offset = (int)parentImage.commentHeight;
      int newHeight = height - offset;
      graphics.drawImage(bufferedImage, 0, 0, width, newHeight, 
        imageObserver);
    }
    printChildren(graphics);
  }
}
