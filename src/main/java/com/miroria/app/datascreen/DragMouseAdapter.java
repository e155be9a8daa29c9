/*
 * Tracks presses on a data screen panel: the press's y position is stored in the panel's column
 * field and the cursor becomes a hand until release.
 */
package com.miroria.app.datascreen;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Referenced classes of package com.miroria.app.datascreen:
// DataScreenPanel

class DragMouseAdapter extends MouseAdapter
{

    final DataScreenPanel panel;

    DragMouseAdapter(DataScreenPanel datascreenpanel)
    {
        super();
        panel = datascreenpanel;
    }

    public void mousePressed(MouseEvent mouseevent)
    {
        // The vertical coordinate goes into column as it stands, relative to the component that
        // fired the event.
        panel.column = mouseevent.getY();
        panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseReleased(MouseEvent mouseevent)
    {
        panel.setCursor(Cursor.getDefaultCursor());
    }
}
