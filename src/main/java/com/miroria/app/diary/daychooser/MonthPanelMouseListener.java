/*
 * Requests keyboard focus for the month panel whenever it is clicked, so the panel's focus and key
 * listeners can act.
 */
package com.miroria.app.diary.daychooser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Nadaje focusa miesiącowi po kliknięciu.
 *
 *
 */
class MonthPanelMouseListener extends MouseAdapter {
    final MonthPanel monthPanel;
    
    MonthPanelMouseListener(MonthPanel hcp) {
        monthPanel = hcp;
    }
    public void mouseClicked (MouseEvent e) {
       monthPanel.requestFocus();
    }
}
