package com.miroria.app.diary.daychooser;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listener repainta, gdy Button zmienia focusa.
 * Dzięki temu jest zawsze dobra grafika
 *
 */
class DayButtonFocusListener extends FocusAdapter  {
    final DayButton dayButton;
    /**
     * Konstruktor
     * @param db DayButton
     */
    DayButtonFocusListener(DayButton db) {
        this.dayButton = db;
    }
    public void focusGained(FocusEvent e) {
        dayButton.repaint();

    }
    public void focusLost(FocusEvent e) {
        dayButton.repaint();
    }
}
