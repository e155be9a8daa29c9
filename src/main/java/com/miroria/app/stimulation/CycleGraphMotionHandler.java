/*
 * Mouse-motion handler of a CycleGraphPanel. Inside the plot area given by the panel's tracker, it
 * stores the vertical level under the pointer in markedDay and shows a crosshair over the column
 * of the tracker's current cycle. Just below the plot it sets selectedDay to whichever of 28 day
 * labels the pointer is over. Elsewhere selectedDay is reset to -1, except inside the plot of a
 * disabled panel, where nothing changes; each changed field repaints the panel.
 */
package com.miroria.app.stimulation;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class CycleGraphMotionHandler extends MouseMotionAdapter {

    final CycleGraphPanel panel;

    CycleGraphMotionHandler(final CycleGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseMoved(final MouseEvent mouseevent) {
        // When CycleTracker.guard is set, every branch below is skipped and control falls to the
        // end, which clears selectedDay and repaints.
        final boolean flag = CycleTracker.guard;
        final Point point = mouseevent.getPoint();
        final Rectangle rectangle = panel.tracker.insetBounds(new Rectangle(0, 0, panel.getWidth(), panel
                .getHeight()));
        // k starts as 1 inside the plot and 0 outside, then is reused for a coordinate, a day
        // index and finally the old selectedDay.
        int k = rectangle.contains(point) ? 1 : 0;
        selection:
        {
            hover:
            {
                if (!flag) {
                    if (k != 0) {
                        // Inside the plot: track the level under the pointer and the cursor over the current column
                        int enabled = panel.isEnabled() ? 1 : 0;
                        if (!flag) {
                            if (enabled == 0) {
                                return;
                            }
                            // The height is mapped to 1 to 67, then halved: with a height of 132
                            // and the pointer 66 pixels above the bottom, 1 + 66*66/132 = 34, so
                            // the level is 17.
                            enabled = 1 + (0x42 * (rectangle.y + rectangle.height - point.y)) / rectangle.height;
                        }
                        final int i1 = enabled / 2;
                        int j = i1;
                        int j2 = panel.markedDay;
                        if (!flag) {
                            if (j != j2) {
                                panel.markedDay = i1;
                                panel.repaint();
                            }
                            j = rectangle.x;
                            // The current cycle's column starts width*currentCycle/28 to the right
                            // of the plot's left edge: a width of 280 and cycle 5 give 50, and the
                            // column is 280/28 = 10 wide.
                            j2 = (rectangle.width * panel.tracker.currentCycle) / 28;
                        }
                        final int l = j + j2;
                        final int k1 = rectangle.width / 28;
                        int l1 = point.x;
                        int i2 = l;
                        cursor:
                        {
                            if (!flag) {
                                if (l1 < i2) {
                                    panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                    break cursor;
                                }
                                l1 = point.x;
                                i2 = l + k1;
                            }
                            // The right bound is inclusive, so the pixel at l + k1 still shows the
                            // crosshair.
                            if (l1 <= i2) {
                                panel.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
                                if (flag) {
                                    panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                }
                            } else {
                                panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            }
                        }
                        // Leaving the hover block here skips the label test, so the code after it
                        // clears any selected day.
                        if (!flag)
                            break hover;
                    }
                    panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    k = point.x;
                }
                if (flag)
                    break selection;
                // Below the plot: select the day label under the pointer
                if (k >= rectangle.x) {
                    k = point.y;
                    if (flag)
                        break selection;
                    if (k >= rectangle.y + rectangle.height + 2) {
                        k = point.y;
                        if (flag)
                            break selection;
                        if (k <= rectangle.y + rectangle.height + 18) {
                            // The strip runs from 2 to 18 pixels below the plot; 45 pixels into a
                            // 280-wide plot gives day 28*45/280 = 4.
                            final int j1 = (28 * (point.x - rectangle.x)) / rectangle.width;
                            k = j1;
                            if (flag)
                                break selection;
                            if (k >= 0) {
                                k = j1;
                                if (flag)
                                    break selection;
                                if (k <= 27) {
                                    if (j1 != panel.selectedDay) {
                                        panel.selectedDay = j1;
                                        panel.repaint();
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            if (flag) {
                panel.repaint();
                return;
            }
            // Reached when the pointer is in the plot or off the label strip; a selected day of -1
            // means nothing to clear.
            k = panel.selectedDay;
        }
        if (k < 0)
            return;
        panel.selectedDay = -1;
        panel.repaint();
    }
}
