package com.miroria.app.mdrawing.imagetree;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class MagnifierDragAdapter extends MouseMotionAdapter
{
    final Magnifier this$0;


    MagnifierDragAdapter(Magnifier this$0)
    {
        super();
        this.this$0 = this$0;
    }



    @Override
    public void mouseDragged(MouseEvent mouseevent)
    {
        Point p = mouseevent.getPoint();

        if ((mouseevent.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            this$0.moveit(p.x, p.y);
        }
    }


}
