package com.miroria.app.diary;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** A click on another clinic column: the same update as a change of tab. */
class ClinicChangeListener implements ChangeListener {
    final DiaryFrame frame;

    ClinicChangeListener(DiaryFrame frame) {
        this.frame = frame;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        new PageSelectionListener(frame).stateChanged(e);
    }
}
