package com.miroria.app.mdrawing.imagetree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OverlayResetListener
        implements ActionListener {

    final ImagePanel this$0;


    OverlayResetListener( ImagePanel imagepanel )
    {
        super();
        this$0 = imagepanel;
    }


    @Override
    public void actionPerformed( ActionEvent actionevent )
    {
        if  (ImageNodeData.FULL != 0)
        {
        }else

        if ( this$0.m == null )
        {
            if  (ImageNodeData.FULL != 0)
            {
            }else

            if ( this$0.panel != null )
            {
                this$0.panel.getCanvas().setTool( null );
            }

            this$0.updateMagnifier();
            return;
        }


        if  (ImageNodeData.FULL != 0)
        {
        }else

        if ( this$0.panel != null )
        {
            this$0.panel.getCanvas().remove( this$0.m );
            this$0.panel.getCanvas().repaint();
        }

        this$0.m = null;
    }


}
