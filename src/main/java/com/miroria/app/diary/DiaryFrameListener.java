/*
 * Restores and saves the diary frame's geometry and releases diary locks across the frame's
 * lifecycle. On the first activation it either maximizes the frame or applies a stored position
 * and size raised to minimums, then sets dirty so later activations skip this. Opening and closing
 * both release all DayLock and DayNote holds. Closing also writes the bounds to AProperties,
 * closes the day chooser, saves clinic visibility, disposes the frame and saves the properties.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.DayLock;
import com.miroria.api.diary.DayNote;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class DiaryFrameListener extends InternalFrameAdapter {
    final DiaryFrame diaryFrame;

    DiaryFrameListener(DiaryFrame diaryFrame) {
        this.diaryFrame = diaryFrame;
    }

    @Override
    public void internalFrameActivated(InternalFrameEvent e) {
        // dirty marks the frame as already sized, so the layout below runs once per frame.
        if (diaryFrame.dirty) {
            return;
        }
        Container cp = diaryFrame.getParent();
        Dimension d = cp.getSize();
        // A stored value above 0 selects the maximized layout; a missing value defaults to 0.
        int maximize = AProperties.getInt(PROPFILE[4], 0);
        if (maximize > 0) {
            // Size and location are set before maximizing. For example, a 1200x800 parent gives
            // 800x780 at (10,10).
            diaryFrame.setSize(d.width * 2 / 3, d.height - 20);
            diaryFrame.setLocation(10, 10);
            try {
                diaryFrame.setMaximum(true);
            } catch (Exception ex) {
                ErrorReport.process(ex);
            }
        } else {
            // The variable named maximize is reused here for the stored x position, which defaults
            // to 10.
            maximize = AProperties.getInt(PROPFILE[1], 10);
            int y = AProperties.getInt(PROPFILE[0], 10);
            int width = AProperties.getInt(PROPFILE[2], (d.width * 2) / 3);
            // Stored sizes are raised to at least 700 by 500. The quarter-of-parent checks below
            // can only raise them further: a 3200-wide parent lifts a width of 700 to 800.
            width = Math.max(width, 700);
            int height = AProperties.getInt(PROPFILE[3], d.height - 20);
            height = Math.max(height, 500);
            int i1 = d.width / 4;
            if (width < i1) {
                width = d.width / 4;
            }
            i1 = d.height / 4;
            if (height < i1) {
                height = d.height / 4;
            }
            diaryFrame.setSize(width, height);
            diaryFrame.setLocation(maximize, y);
        }
        diaryFrame.dirty = true;
    }

    @Override
    public void internalFrameIconified(InternalFrameEvent e) {
        if (diaryFrame.dayChooserFrame != null) {
            try {
                // Skipped when the chooser is already closed; a veto is reported through
                // ErrorReport instead of propagating.
                if (!diaryFrame.dayChooserFrame.isClosed()) {
                    diaryFrame.dayChooserFrame.setClosed(true);
                }
            } catch (PropertyVetoException ex) {
                ErrorReport.process(ex);
            }
        }
    }

    @Override
    public void internalFrameOpened(InternalFrameEvent e) {
        DayLock.releaseAll();
        DayNote.releaseAll();
        ClinicPage clinicPage = diaryFrame.selectedPage();
        if (clinicPage == null) {
            return;
        }
        clinicPage.requestFocus();
    }

    @Override
    public void internalFrameClosing(InternalFrameEvent e) {
        DayLock.releaseAll();
        DayNote.releaseAll();
        // Bounds are stored only when the frame is not maximized. Widths below 700 and heights
        // below 500 are stored as those minimums.
        if (diaryFrame.isMaximum()) {
            AProperties.set(PROPFILE[4], "");
        } else {
            Rectangle r = diaryFrame.getBounds();
            String noval = "";
            AProperties.set(PROPFILE[4], noval);                    // switch off maximize flag
            AProperties.set(PROPFILE[1], noval + r.x);
            AProperties.set(PROPFILE[0], noval + r.y);
            AProperties.set(PROPFILE[2], noval + Math.max(r.width, 700));
            AProperties.set(PROPFILE[3], noval + Math.max(r.height, 500));
        }
        if (diaryFrame.dayChooserFrame != null) {
            try {
                // Called without the isClosed check that the iconify handler uses.
                diaryFrame.dayChooserFrame.setClosed(true);
            } catch (PropertyVetoException ex) {
                ErrorReport.process(ex);
            }
        }
        // AProperties.save comes last, so the values set above are included in what it writes.
        ClinicVisibility.save();
        diaryFrame.dispose();
        AProperties.save();
    }

    // Property keys are kept XOR-encoded
    private static String decode(String encoded) {
        // Per-character XOR keyed by index modulo 5, as in the other listener classes.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Five property keys, as read and written above: index 0 is y, 1 is x, 2 is width, 3 is height
     * and 4 is the maximize flag.
     */
    private static final String[] PROPFILE = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };
}
