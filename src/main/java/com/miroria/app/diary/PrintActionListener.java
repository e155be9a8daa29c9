/*
 * Prints the diary frame, creating a new DiaryPrinter for every action and calling print on it.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PrintActionListener implements ActionListener {

    final DiaryFrame frame;

    PrintActionListener(DiaryFrame frame) {
        this.frame = frame;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        new DiaryPrinter(frame).print();
    }

}
