/*
 * Starts adding an appointment for the clinic on the frame's selected page, and does nothing if no
 * page is selected. A FreeSlotDialog is shown from the day layer's start day. Because its
 * confirmed flag is read right after setVisible, the dialog must block until it is closed. On
 * confirmation, the frame's calendar and day layer move to the chosen date. An ApptData built from
 * the dialog's clinic, date, interval start and duration is then opened in an AppointmentDialog.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.Clinic;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Date;

class AddApptActionListener implements ActionListener {

    final DiaryFrame frame;

    AddApptActionListener(DiaryFrame frame) {
        this.frame = frame;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ClinicPage clinicPage = frame.selectedPage();
        if (clinicPage == null)
            return;
        Clinic clinic = clinicPage.getClinic();

        FreeSlotDialog dialog
        = new FreeSlotDialog(clinic, frame.dayLayer.getStartDay());

        dialog.setVisible(true);

        if (!dialog.confirmed)
            return;

        // The calendar is set first because the day layer takes the calendar itself as its new
        // start day.
        frame.calendar.setTime(dialog.date);
        frame.dayLayer.setStartDay(frame.calendar);

        Date apptDate = new Date(dialog.date.getTime());

        ApptData apptData = new ApptData(
                0,
                dialog.clinic.getId(),
                apptDate,
                dialog.interval.getStart(),
                dialog.duration,
                null
        );

        AppointmentDialog appointmentDialog = new AppointmentDialog(apptData);
        appointmentDialog.setVisible(true);

        // This refreshes the dialog's clinic, which may differ from the page's clinic.
        frame.dayLayer.updateInfo(dialog.clinic);
    }

}
