/*
 * Copies the default duration of the appointment type chosen in an AppointmentDialog's type combo
 * box into that dialog's duration field each time the combo box fires an action event.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.models.AppointmentType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AppointmentTypeListener
        implements ActionListener {
    final AppointmentDialog dialog;
    
    AppointmentTypeListener(AppointmentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        Object o = this.dialog.typeComboBox.getSelectedItem();
        // A null selection fails the instanceof test as well, so no selection or a non-type item
        // leaves the duration field untouched.
        if (DiaryFrame.state == 0 && !(o instanceof AppointmentType)) {
            return;
        }
        AppointmentType appointmentType = (AppointmentType) o;
        // take over the type's default duration, if it has one
        if (appointmentType.getDuration() > 0) {
            this.dialog.durationField.setValue(appointmentType.getDuration());
        }
    }
}
