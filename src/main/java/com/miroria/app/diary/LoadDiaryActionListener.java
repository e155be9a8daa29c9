/*
 * Lets the user search stored diary entries and jump to one of them. An EntryEditDialog collects a
 * name, a code, a date and a checkbox. These are passed to the diary source, and the resulting
 * list fills an ApptPickerDialog. When the picker returns a date, the frame's calendar, day layer
 * and clinic selection move to it. An empty result shows a warning instead.
 */
package com.miroria.app.diary;

import com.miroria.api.utils.AGlobal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;

class LoadDiaryActionListener implements ActionListener {

    final DiaryFrame frame;

    /**
     * Resource key.
     */
    private static final String resourceKey;

    // Decode the stored resource key.

    static {
        // Each character is XORed with one of five keys cycling by position modulo 5 to form the
        // resource bundle key for the warning text.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        resourceKey = new String(chars).intern();
    }

    LoadDiaryActionListener(DiaryFrame frame) {
        this.frame = frame;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        EntryEditDialog entryEditDialog = new EntryEditDialog();
        entryEditDialog.setVisible(true);
        // Nothing is loaded when both name and code are left null.
        if (entryEditDialog.name != null || entryEditDialog.code != null) {

            ArrayList list =
                    DiaryFrame.diarySource.loadDiaryListFromDataSource(
                            entryEditDialog.name,
                            entryEditDialog.code,
                            entryEditDialog.date,
                            entryEditDialog.checkTwo.isSelected());

            ApptPickerDialog pickerDialog = new ApptPickerDialog();

            // fill returns false when the picker has nothing to offer, which leads to the warning
            // branch.
            if (pickerDialog.fill(list)) {

                pickerDialog.setVisible(true);
                Date date = pickerDialog.getDate();
                if (date != null) {
                    // The calendar must be set before setStartDay, which receives the calendar
                    // object itself.
                    frame.calendar.setTime(date);
                    frame.updateDate();
                    frame.dayLayer.setStartDay(frame.calendar);
                    frame.selectClinic(pickerDialog.getClinic());
                }

            } else {
                JOptionPane.showMessageDialog(
                        AGlobal.getFrame(),
                        DiaryFrame.getResource().getString(resourceKey),
                        frame.getTitle(), JOptionPane.WARNING_MESSAGE);
            }
        }
    }

}
