/*
 * Reacts when a Reporter's view gains focus. For a permanent focus gain, and only if the Reporter
 * has a DScreen, it passes the view to that screen's setRectVisible. Temporary focus changes are
 * ignored.
 */
package com.miroria.app.datascreen;

import com.miroria.api.datascreen.DScreen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
* @exclude
*/
class ReporterFocusHandler extends FocusAdapter
{
    final Reporter outer;


    ReporterFocusHandler(Reporter d)
    {
        this.outer=d;
    }


    public void focusGained(FocusEvent focusEvent)
    {
        if (!focusEvent.isTemporary())
        {
            DScreen screen = outer.screen;
            if(!(screen==null))
                screen.setRectVisible(outer.view);
        }
    }

}
