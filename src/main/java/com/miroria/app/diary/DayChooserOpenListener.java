/*
 * Shows the diary's month day chooser as an internal frame on the diary's desktop pane, creating
 * it only when none exists or the last one was closed.
 */
package com.miroria.app.diary;

import com.miroria.app.diary.daychooser.DayChooserFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDesktopPane;
import javax.swing.JLayeredPane;

/** Opens the month calendar of the diary, or brings it to the front. */
class DayChooserOpenListener implements ActionListener {
    final DiaryFrame frame;

    DayChooserOpenListener(DiaryFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JDesktopPane desktop = frame.getDesktopPane();
        // Outside a desktop pane there is nowhere to add the internal frame.
        if (desktop == null) {
            return;
        }
        if (frame.dayChooserFrame == null || frame.dayChooserFrame.isClosed()) {
            frame.dayChooserFrame = new DayChooserFrame(frame.getTitle(), frame.monthLayer);
            // The palette layer keeps it above ordinary internal frames; it opens lined up with
            // the today button, 60 pixels below the diary's top.
            desktop.add(frame.dayChooserFrame, JLayeredPane.PALETTE_LAYER);
            frame.dayChooserFrame.setLocation(frame.getX() + frame.todayButton.getX(), frame.getY() + 60);
        }
        frame.dayChooserFrame.setVisible(true);
        frame.dayChooserFrame.toFront();
    }
}
