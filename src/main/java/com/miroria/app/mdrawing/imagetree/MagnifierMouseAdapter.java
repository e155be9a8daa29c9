/*
 * Jumps the magnifier to the pointer when button 1 is pressed, by passing the press position to
 * Magnifier.moveit. Releases do nothing, so later movement comes from the drag adapter that
 * setSource adds alongside this one.
 */
package com.miroria.app.mdrawing.imagetree;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MagnifierMouseAdapter extends MouseAdapter
{
    final Magnifier magnifier;


    MagnifierMouseAdapter(Magnifier magnifier)
    {
        super();
        this.magnifier = magnifier;
    }



    @Override
    public void mousePressed(MouseEvent mouseevent)
    {

        int modifiers = mouseevent.getModifiers();
        Point point = mouseevent.getPoint();

        if ( ( modifiers & InputEvent.BUTTON1_MASK ) != 0 )
        {
            magnifier.moveit( point.x, point.y );
        }
    }


    @Override
    public void mouseReleased( MouseEvent mouseevent ){ }
}
