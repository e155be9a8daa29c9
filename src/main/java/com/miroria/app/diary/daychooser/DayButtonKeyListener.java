package com.miroria.app.diary.daychooser;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listener klawiaturowy obsługujący przycisk dnia. Obsługuje jedynie
 * jego Return. Chodzenie po miesiącu odbywa się w MonthPanelKeyListener.
 *
 */
class DayButtonKeyListener extends KeyAdapter {
    DayButton m;
    /**
     * Konstruktor
     * @param mm M - podłączony Button
     */
    DayButtonKeyListener(DayButton mm) {
        m = mm;
    }

    public void keyPressed(KeyEvent e) {
        int code = e.getKeyCode();
        switch (code) {

            case KeyEvent.VK_ENTER :
                m.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,String.valueOf(m.day)));
                break;

            default :
                m.getParent().dispatchEvent(e);
                break;
        }
    }
}
