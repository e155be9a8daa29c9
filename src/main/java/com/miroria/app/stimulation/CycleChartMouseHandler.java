/*
 * Handles mouse presses and exits on the cycle chart panel. A press either switches the tracker to
 * the highlighted day's cycle, or, when a size is marked, finds or creates the record for that
 * size in the current cycle's column, pushes an undo entry, applies one of four click actions
 * chosen by button and Ctrl, then recomputes statistics and repaints. Both handlers skip their
 * state changes while CycleTracker.guard is set.
 */
package com.miroria.app.stimulation;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

class CycleChartMouseHandler
        extends MouseAdapter
{
    final CycleGraphPanel panel;

    CycleChartMouseHandler(CycleGraphPanel panel)
    {
        this.panel = panel;
    }

    /**
     * Selects the highlighted cycle, or changes the follicle count at the
     * marked position of the current cycle.
     * @param evt MouseEvent the event object.
     ************************************************************************
     */
    @Override
    public void mousePressed(MouseEvent evt)
    {
        if (!CycleTracker.guard)
        {
            // Selecting takes precedence: a highlighted day (0 or more) selects that cycle, clears
            // the highlight and ends the press without editing.
            if (this.panel.selectedDay >= 0)
            {
                this.panel.tracker.selectCycle(this.panel.selectedDay);
                this.panel.selectedDay = -1;
                return;
            }

            if (this.panel.markedDay <= 0)
                return;

            Point point = evt.getPoint();
            // insetBounds shifts x by 40 and y by 4 and shrinks width by 80 and height by 40, so
            // clicks in the axis margins are ignored.
            Rectangle colored = this.panel.tracker.insetBounds(new Rectangle(0,
                    0, this.panel.getWidth(), this.panel.getHeight()));
            if (!colored.contains(point))
                return;

            if (!CycleTracker.guard)
            {
                if (!this.panel.isEnabled())
                    return;

                // The area is split into 28 columns and only the current cycle's column accepts
                // edits; e.g. width 720 and cycle 3 give xoff = x + 77 and dayWidth = 25.
                int xoff = colored.x + colored.width * this.panel.tracker.currentCycle / 28;
                int dayWidth = colored.width / 28;
                if (point.x < xoff || point.x > xoff + dayWidth)
                    return;

                // The list is created and stored on first use, so the first click in a column has
                // somewhere to keep its record.
                ArrayList list = (ArrayList)this.panel.itemsByDay.get(new Integer(
                        this.panel.tracker.currentCycle));
                if (list == null)
                {
                    list = new ArrayList();
                    this.panel.itemsByDay.put(new Integer(this.panel.tracker.
                            currentCycle),
                                              list);
                }

                CycleRecord record = null;
                // Records are matched by size, so each marked size has at most one record per
                // cycle; a new one is appended only when none matches.
                for (Iterator iter = list.iterator(); iter.hasNext(); )
                {
                    CycleRecord cycleRecord = (CycleRecord)iter.next();
                    if (cycleRecord.size == this.panel.markedDay)
                    {
                        record = cycleRecord;
                        break;
                    }
                }

                if (record == null)
                {
                    record = new CycleRecord(this.panel, this.panel.markedDay);
                    list.add(record);
                }
                // The undo entry is pushed before the click changes the record.
                this.panel.undoStack.push(new UndoEntry(this.panel,
                        this.panel.tracker.currentCycle,
                        record.size,
                        evt.getButton() == evt.BUTTON1));
                if ((evt.getModifiers() & evt.CTRL_MASK) == 0)
                {
                    if (evt.getButton() == evt.BUTTON1)
                        record.primaryClick();
                    else
                        record.secondaryClick();
                }
                else
                {
                    if (evt.getButton() == evt.BUTTON1)
                        record.primaryControlClick();
                    else
                        record.secondaryControlClick();
                }
                // updateStatistics also saves the chart to the record tree when one is loaded.
                this.panel.tracker.updateStatistics();
                panel.repaint();
            }
        }
    }

    /**
     * Gets called when the mouse moves outside the graphics. This method is
     * not called when you press the mouse button outside the graphics.
     * @param evt MouseEvent the event object.
     ************************************************************************
     */
    @Override
    public void mouseExited(MouseEvent evt)
    {
        if (!CycleTracker.guard)
        {
            if (this.panel.selectedDay < 0)
                return;
            this.panel.selectedDay = -1;
        }
        // The repaint runs even while the guard is set.
        this.panel.repaint();
    }

}
