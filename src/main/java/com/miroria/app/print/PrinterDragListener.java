/*
 * Drags Printer.splashWindow with the mouse, moving it by the distance the pointer has travelled
 * since the previous drag event.
 */
package com.miroria.app.print;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

final class PrinterDragListener implements MouseMotionListener
{
  @Override
  public void mouseMoved( MouseEvent event )
  {
  }

  @Override
  public void mouseDragged( MouseEvent event )
  {
    boolean skip = Printer.skipChecks;
    Rectangle bounds = Printer.splashWindow.getBounds();
    Point point = event.getPoint();
    // Converts the event point to screen coordinates using the window origin; a window at x 100
    // and an event at x 10 give 110.
    point.x += bounds.x;
    point.y += bounds.y;
    if( !skip )
    {
      if( bounds.contains( point ) )
      {
        Point lastPoint = Printer.dragLocation;
        if( skip )
        {
          return;
        }

        // With a last point at x 105 and a new point at x 110, the window moves 5 pixels right.
        if( lastPoint != null )
        {
          Printer.splashWindow
              .setLocation(bounds.x + (point.x - Printer.dragLocation.x), bounds.y + (point.y - Printer.dragLocation.y));
        }
      }

      // The point is stored for every drag event, so the next event measures its distance from
      // here.
      Printer.dragLocation = point;
    }

  }
}
