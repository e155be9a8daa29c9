/*
 * Moves the month panel's selection with the arrow keys, wrapping within dayCount buttons. Page Up
 * and Page Down move the data layer's start day by a month, and any other key is passed to the
 * parent container. After each handled key, the button at the resulting selectedIndex requests
 * focus.
 */
package com.miroria.app.diary.daychooser;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;

/**
 * Listener Klawiaturowy nadający reakcje dla strzałek w MonthPanelu
 *
 */
class MonthPanelKeyListener extends KeyAdapter {
    final MonthPanel monthPanel;

    MonthPanelKeyListener(MonthPanel hcp) {
        monthPanel = hcp;
    }
    public void keyPressed (KeyEvent e) {
        int code = e.getKeyCode();

        switch (code) {
            case KeyEvent.VK_LEFT:
                monthPanel.selectedIndex--;
                // Left from the first day wraps to the last, so in a 31-day month index 0 becomes
                // 30.
                if (monthPanel.selectedIndex<0) {
                    monthPanel.selectedIndex = monthPanel.dayCount-1;
                }
                break;

            case KeyEvent.VK_RIGHT:
                monthPanel.selectedIndex++;
                // Right past the last day wraps back to index 0.
                if (monthPanel.selectedIndex>=monthPanel.dayCount) {
                    monthPanel.selectedIndex = 0;
                }
                break;

            case KeyEvent.VK_DOWN:
                monthPanel.selectedIndex = monthPanel.selectedIndex + 7;
                // Down moves one week. Past the end it keeps the index mod 7: in a 30-day month,
                // index 27 goes to 34, and 34 % 7 = 6.
                if (monthPanel.selectedIndex >= monthPanel.dayCount) {
                    // Przejście na ten sam dzień tygodnia w pierwszym wierszu
                    int nw = monthPanel.selectedIndex;
                    nw = nw % 7;
                    monthPanel.selectedIndex = nw;
                }
                break;

            case KeyEvent.VK_UP:
                monthPanel.selectedIndex = monthPanel.selectedIndex - 7;
                // Up from the first week adds 7 until the index reaches the last week. With 31
                // days, index 2 gives -5, then 2, 9, 16, 23 and finally 30, where the loop stops
                // because 30 is not below 24.
                if (monthPanel.selectedIndex < 0) {
                    // Przejście na ten sam dzień tygodnia w ostatnim wierszu
                    while (monthPanel.selectedIndex < monthPanel.dayCount - 7) {
                        monthPanel.selectedIndex += 7;
                    }
                }
                break;

            case KeyEvent.VK_PAGE_DOWN:
                // Changes a clone of the start day by one month. Calendar.add keeps the day valid,
                // so the 31st of a month plus one month gives the last day of a 30-day month.
                // selectedIndex is left unchanged.
                Calendar a = (Calendar)monthPanel.dataLayer.getStartDay().clone();
                a.add(Calendar.MONTH, +1);
                monthPanel.dataLayer.setStartDay(a);
                break;

            case KeyEvent.VK_PAGE_UP:
                a = (Calendar)monthPanel.dataLayer.getStartDay().clone();
                a.add(Calendar.MONTH, -1);
                monthPanel.dataLayer.setStartDay(a);
                break;

            default :
                // Returns early so focus is not moved for keys this listener does not handle.
                monthPanel.getParent().dispatchEvent(e);
                return;
        }
        monthPanel.dayButtons[monthPanel.selectedIndex].requestFocus();
    }
}
