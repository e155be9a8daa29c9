/*
 * Keeps a host's scroll pane from showing space above its content by correcting the viewport
 * whenever it changes.
 */
package com.miroria.app.query;

import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ViewportClampListener implements ChangeListener
{
    final FrameHost host;

    ViewportClampListener(FrameHost host)
    {
        this.host = host;
    }

    @Override
    public void stateChanged(ChangeEvent evt)
    {
        // Don't allow the user to over-scroll the viewport.

        JViewport vport = host.scrollPane.getViewport();
        Point vp = vport.getViewPosition();

        // Only a negative vertical position is corrected, so y -15 becomes 0; the x position and
        // the bottom edge are left alone.
        if (vp.y < 0) {

            vp.y = 0;
            vport.setViewPosition(vp);
        }
    }
}
