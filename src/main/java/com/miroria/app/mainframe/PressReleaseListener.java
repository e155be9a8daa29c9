/*
 * Press and release listener for MainDesktop with two modes. In painting mode, a press selects an
 * existing curve point or adds one, and a shift-release removes a point. Otherwise a press records
 * the item under the mouse in hoverIndex. In either mode, a release over an item sets
 * selectedIndex and fires onClick only when it matches hoverIndex, which DragTracker may clear in
 * between. Each release then resets hoverIndex to -1 and repaints.
 */
package com.miroria.app.mainframe;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles selection of the desktop items and of curve points
 */
class PressReleaseListener extends MouseAdapter {
  final MainDesktop desktop;

  PressReleaseListener( MainDesktop desktop ) {
    this.desktop = desktop;
  }

  public void mousePressed( MouseEvent mouseEvent ) {
    boolean dbg = MiroriaFrame.bypass;

    Point point = mouseEvent.getPoint( );

    if( !dbg ) {
      if( desktop.painting ) {
        // selectPoint returning -1 means no point was hit; only then is a new point added at the
        // press location.
        int pointNo = desktop.curve.selectPoint( point.x, point.y );

        if( !dbg ) {
          if( pointNo != -1 ) {
            return;
          }
  
          desktop.curve.addPoint( point.x, point.y );
        }
      }
      else {
        // The first item containing the point wins; a press on no item leaves hoverIndex unchanged
        // and skips the repaint.
        for( int i = 0; i < desktop.items.length; i++ ) {
          Rectangle itemBackBounds = desktop.getItemBounds( i );
          if( !dbg ) {
            if( itemBackBounds.contains( point ) ) {
              desktop.hoverIndex = i;
              desktop.repaint( );
              if( !dbg ) {
                return;
              }
            }
          }

          if( dbg ) {
            break;
          }
        }
        return;
      }
    }

    desktop.repaint( );
  }

  public void mouseReleased( MouseEvent mouseEvent ) {
    boolean dbg = MiroriaFrame.bypass;

    Point point = mouseEvent.getPoint( );
    int m = 0;
    if( !dbg ) {
      if( desktop.painting ) {
        m = mouseEvent.getModifiers( ) & InputEvent.SHIFT_MASK;

        if( !dbg ) {
          if( m > 0 ) {
            desktop.curve.removePoint( );
          }
          m = 0;
        }
      }
    }
    else {
      m = desktop.painting ? 1 : 0;
    }

    for( int i = m; i < desktop.items.length; i++ ) {
      Rectangle itemRect = desktop.getItemBounds( i );
      if( dbg ) {
        return;
      }

      if( itemRect.contains( point ) ) {
        desktop.selectedIndex = i;
        // onClick fires only when the press and the release landed on the same item.
        if( desktop.selectedIndex == desktop.hoverIndex ) {
          desktop.onClick( desktop.items[ i ] );
        }
        break;
      }
    }

    desktop.hoverIndex = -1;
    desktop.repaint( );
  }
}

// end of file
