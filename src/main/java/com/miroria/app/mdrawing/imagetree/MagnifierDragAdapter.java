/*
 * Moves the magnifier while the mouse is dragged with button 1 held, passing each drag position to
 * Magnifier.moveit, which recentres the magnifier there.
 */
package com.miroria.app.mdrawing.imagetree;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MagnifierDragAdapter extends MouseMotionAdapter
{
    final Magnifier magnifier;


    MagnifierDragAdapter(Magnifier magnifier)
    {
        super();
        this.magnifier = magnifier;
    }



    @Override
    public void mouseDragged(MouseEvent mouseevent)
    {
        Point p = mouseevent.getPoint();

        if ((mouseevent.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            magnifier.moveit(p.x, p.y);
        }
    }


}
