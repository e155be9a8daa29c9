/*
 * Clears imagePanel.m and removes it from the canvas when it is set. When it is not set, the
 * action resets the canvas tool and calls imagePanel.updateMagnifier instead.
 */
package com.miroria.app.mdrawing.imagetree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OverlayResetListener
        implements ActionListener {

    final ImagePanel imagePanel;


    OverlayResetListener( ImagePanel imagepanel )
    {
        super();
        imagePanel = imagepanel;
    }


    @Override
    public void actionPerformed( ActionEvent actionevent )
    {
        // When FULL is nonzero both checks are skipped and the action only sets imagePanel.m to
        // null.
        if  (ImageNodeData.FULL != 0)
        {
        }else

        if ( imagePanel.m == null )
        {
            if  (ImageNodeData.FULL != 0)
            {
            }else

            if ( imagePanel.panel != null )
            {
                imagePanel.panel.getCanvas().setTool( null );
            }

            imagePanel.updateMagnifier();
            return;
        }


        if  (ImageNodeData.FULL != 0)
        {
        }else

        if ( imagePanel.panel != null )
        {
            // The repaint after removal refreshes the canvas without it.
            imagePanel.panel.getCanvas().remove( imagePanel.m );
            imagePanel.panel.getCanvas().repaint();
        }

        imagePanel.m = null;
    }


}
