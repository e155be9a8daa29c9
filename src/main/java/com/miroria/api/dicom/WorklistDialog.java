/*
 * A modal Swing dialog collects a day, a time of day and three text values for a worklist entry,
 * and the caller reads them through isCancelled and the getters once it closes. The cancelled flag
 * is the only state the buttons change, and only OK clears it. getDate and getTime each take one
 * part of a full date value from their own spinner.
 */
package com.miroria.api.dicom;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;

/**
 * Asks for the schedule of a worklist entry before it is sent: the date and time of the procedure step, the
 * modality, the station and the procedure step id.
 */
class WorklistDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final JSpinner date = new JSpinner(new SpinnerDateModel());
    private final JSpinner time = new JSpinner(new SpinnerDateModel());
    private final JTextField modality = new JTextField(8);
    private final JTextField station = new JTextField(16);
    private final JTextField procedure = new JTextField(16);
    /**
     * Starts true so that Cancel or closing the window both count as cancelled; only the OK action
     * sets it false.
     */
    private boolean cancelled = true;

    WorklistDialog(SqlWorkList workList) {
        // Because the dialog is modal, showing it blocks the caller until dispose, so the values
        // can be read right after.
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Both spinners hold complete java.util.Date values; the editors only show the day part or
        // the hour and minute part, and the getters drop the rest.
        date.setEditor(new JSpinner.DateEditor(date, "yyyy-MM-dd"));
        time.setEditor(new JSpinner.DateEditor(time, "HH:mm"));
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        fields.add(new JLabel("Date"));
        fields.add(date);
        fields.add(new JLabel("Time"));
        fields.add(time);
        fields.add(new JLabel("Modality"));
        fields.add(modality);
        fields.add(new JLabel("Station"));
        fields.add(station);
        fields.add(new JLabel("Procedure"));
        fields.add(procedure);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JButton(new AbstractAction("OK") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                // Set before dispose so that the flag is already false when the blocked caller
                // resumes.
                cancelled = false;
                dispose();
            }
        }));
        buttons.add(new JButton(new AbstractAction("Cancel") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        }));
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    boolean isCancelled() {
        return cancelled;
    }

    Date getDate() {
        Calendar c = Calendar.getInstance();
        c.setTime((java.util.Date) date.getValue());
        // Clears the time of day in the default time zone, so a value at 14:35:12.250 becomes
        // midnight of the same day.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Date(c.getTimeInMillis());
    }

    Time getTime() {
        Calendar c = Calendar.getInstance();
        c.setTime((java.util.Date) time.getValue());
        // Moves the value onto the epoch day, keeping hour and minute; with seconds and
        // milliseconds cleared, 09:30:45.500 becomes 09:30:00.
        c.set(1970, Calendar.JANUARY, 1);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return new Time(c.getTimeInMillis());
    }

    String getModality() {
        // An empty or blank field yields an empty string, not null.
        return modality.getText().trim();
    }

    String getStation() {
        return station.getText().trim();
    }

    String getProcedure() {
        return procedure.getText().trim();
    }
}
