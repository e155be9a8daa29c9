/*
 * Turns mouse drags on a query-builder screen into stepwise vertical moves of the screen's frame,
 * tracking the last seen y in the screen's shared pendingRow.
 */
package com.miroria.app.query;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class QBuilderDragListener extends MouseMotionAdapter
{
    final QBuilderScreen screen;

    QBuilderDragListener(QBuilderScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public void mouseDragged(MouseEvent evt)
    {
        if (evt.isPopupTrigger()) return;

        // The move is relative to the previous event, so with pendingRow at 100 and a drag to y
        // 112 the frame moves by 12, and the next event measures from 112.
        int i = evt.getY() - screen.pendingRow;
        screen.pendingRow = evt.getY();

        screen.frame.dragBy(i);
    }
}
