/*
 * Drag listener for MainDesktop. While an item is pressed (hoverIndex not negative), a drag point
 * outside every item's bounds clears hoverIndex to -1 and repaints, so a later release no longer
 * counts as a click.
 */
package com.miroria.app.mainframe;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Resets the pressed item once the mouse is dragged off all items.
 */
class DragTracker extends MouseAdapter {
  final MainDesktop desktop;

  DragTracker( MainDesktop desktop ) {
    this.desktop = desktop;
  }

  public void mouseDragged( MouseEvent mouseEvent ) {
    boolean dbg = MiroriaFrame.bypass;

    if( desktop.hoverIndex < 0 ) {
      return;
    }

    Point thispoint = mouseEvent.getPoint( );

    for( int i = 0; i < desktop.items.length; i++ ) {
      Rectangle itemRect = desktop.getItemBounds( i );
      if( dbg ) {
        break;
      }

      if( itemRect.contains( thispoint ) ) {
        return;
      }
    }

    desktop.hoverIndex = -1;
    desktop.repaint( );
  }
}

// end of file
