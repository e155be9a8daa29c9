/*
 * Hands focus received by the month panel on to the day button at the panel's selected index.
 */
package com.miroria.app.diary.daychooser;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Listener nadający focusów w MonthPanelu
 *
 */
class MonthPanelFocusListener extends FocusAdapter {
    final MonthPanel monthPanel;

    MonthPanelFocusListener(MonthPanel t) {
        monthPanel = t;
    }
    /**
     * Relies on selectedIndex being a valid index into dayButtons.
     */
    public void focusGained(FocusEvent e) {
        monthPanel.dayButtons[monthPanel.selectedIndex].requestFocus();
    }
}
