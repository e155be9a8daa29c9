package com.miroria.app.diary.daychooser;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener bazujący na dayButtonie. Nadający mu zachowania
 * oraz tworzący "seansy zdarzeń"
 *
 */
class DayButtonMouseListener extends MouseAdapter {
    final DayButton dayButton;


    DayButtonMouseListener(DayButton b) {
        dayButton = b;
    }

    /**
     * Po puszczeniu przycisku myszy wysyła akcję z numerem dnia
     */
    public void mouseReleased(MouseEvent e) {
        dayButton.fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(dayButton.day)));
    }

    /**
    * Kiedy myszka wjeżdża w DayButtona, to oznaczamy go jako podświetlony
    * i odświeżamy grafikę
    */
    public void mouseEntered(MouseEvent e) {
        dayButton.highlighted = true;
        dayButton.active = true;
        dayButton.repaint();
    }


    public void mouseExited (MouseEvent e) {
        dayButton.highlighted = false;
        dayButton.active = true;
        dayButton.repaint();
    }
}
