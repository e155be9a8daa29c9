package com.miroria.app.mdrawing.imagetree;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MagnifierMouseAdapter extends MouseAdapter
{
    final Magnifier this$0;


    MagnifierMouseAdapter(Magnifier this$0)
    {
        super();
        this.this$0 = this$0;
    }



    @Override
    public void mousePressed(MouseEvent mouseevent)
    {

        int modifiers = mouseevent.getModifiers();
        Point point = mouseevent.getPoint();

        if ( ( modifiers & InputEvent.BUTTON1_MASK ) != 0 )
        {
            this$0.moveit( point.x, point.y );
        }
    }


    @Override
    public void mouseReleased( MouseEvent mouseevent ){ }
}
