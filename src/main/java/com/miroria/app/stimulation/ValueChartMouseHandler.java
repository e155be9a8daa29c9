package com.miroria.app.stimulation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ValueChartMouseHandler
        extends MouseAdapter
{
    final StimulationChart panel;

    ValueChartMouseHandler(StimulationChart panel)
    {
        this.panel = panel;
    }

    @Override
    public void mousePressed(MouseEvent evt)
    {
        if (!CycleTracker.guard)
        {
            if (this.panel.highlightDay < 0)
                return;
            this.panel.tracker.selectCycle(this.panel.highlightDay);
            this.panel.highlightDay = -1;
        }
    }

    /**
     * Gets called when the mouse moves outside the graphics. This method is
     * not called when you press the mouse button outside the graphics.
     * @param evt MouseEvent the event object.
     ****************************************************************************
     */
    @Override
    public void mouseExited(MouseEvent evt)
    {
        if (!CycleTracker.guard)
        {
            if (this.panel.highlightDay < 0)
                return;
            this.panel.highlightDay = -1;
        }
        this.panel.repaint();
    }

}
