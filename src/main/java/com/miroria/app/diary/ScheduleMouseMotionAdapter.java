/*
 * Tracks which schedule item is under the mouse on a clinic page and highlights it. Each move
 * clears page.hoverItem and hit-tests appointments first, then interval slots only if no
 * appointment matched, taking the first match. When the hovered item changes, the old item is
 * unhighlighted, the new one is highlighted, and only their rectangles are repainted.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.Drawable;
import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.utils.AGlobal;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Iterator;

class ScheduleMouseMotionAdapter extends MouseMotionAdapter {
    final ClinicPage page;

    ScheduleMouseMotionAdapter(ClinicPage page) {
        super();
        this.page = page;
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        int flag = DiaryFrame.state;
        // If the current user lacks access right 18, the method returns before touching the hover
        // state.
        if (!AGlobal.checkCurrentUserAccess(18)) {
            return;
        }

        Point mouseP = event.getPoint();
        Drawable oldHover = page.hoverItem;
        // Resetting to null first means that moving onto empty space leaves no item hovered.
        page.hoverItem = null;

        boolean hit = false;

        for (Iterator it = page.appointments.iterator(); it.hasNext(); ) {
            ApptData appt = (ApptData) it.next();
            // Rectangles come from the start minutes of GlobalStaticFields.Definition.a and the
            // page width, and the same arguments are used for both hit testing and repainting.
            Rectangle rect = appt.getRect(
                    GlobalStaticFields.Definition.a.getStart().getMinutes(),
                    page.getWidth());
            hit = rect.contains(mouseP);
            if (flag != 0) {
                break;
            }
            if (flag == 0) {
                if (hit) {
                    page.hoverItem = appt;
                    hit = true;
                }
                if (flag == 0) {
                    if (!hit) {
                        continue;
                    }
                    break;
                }
            }
        }

        // Slots are tested only when no appointment was hit, so an appointment wins where the two
        // overlap.
        if (!hit) {
            for (Iterator it = page.slots.iterator(); it.hasNext(); ) {
                IntervalBlock block = (IntervalBlock) it.next();
                Rectangle rect = block.getRect(
                        GlobalStaticFields.Definition.a.getStart().getMinutes(),
                        page.getWidth());

                int thisIdx = 1;
                if (flag == 0) {
                    if (!rect.contains(mouseP)) {
                        thisIdx = 0;
                    } else {
                        page.hoverItem = block;
                        thisIdx = 1;
                    }
                }
                if (flag == 0) {
                    if (thisIdx != 0) {
                        break;
                    }
                    if (!hit) {
                        continue;
                    }
                }
            }
        }

        if (flag == 0) {
            // If the hovered item is unchanged, including null to null, nothing needs repainting.
            if (oldHover == page.hoverItem) {
                return;
            }
        }

        if (flag == 0) {
            if (oldHover != null) {
                oldHover.setHighlight(false);
                Rectangle rect = oldHover.getRect(
                        GlobalStaticFields.Definition.a.getStart().getMinutes(),
                        page.getWidth());
                // Only the old item's rectangle is repainted, not the whole page.
                page.repaint(rect);
            }

            if (flag == 0) {
                if (page.hoverItem == null) {
                    return;
                }
            }

            page.hoverItem.setHighlight(true);
            Rectangle newRect = page.hoverItem.getRect(
                    GlobalStaticFields.Definition.a.getStart().getMinutes(),
                    page.getWidth());
            page.repaint(newRect);
        }
    }
}
