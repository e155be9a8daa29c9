/*
 * Modal dialog that shows an ApptData's patient, type and duration in a two-column grid.
 * updateControls recomputes which controls are enabled, and whether OK is, from the
 * without-patient toggle and the three text fields. On OK, save copies the fields back into the
 * appointment, writes it and closes. The worklist button is shown only when a worklist is
 * available in the diary, and it hands the appointment to a modality worklist.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.models.AppointmentType;
import com.miroria.api.diary.models.SimplePatient;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.dicom.WLFactory;
import com.miroria.api.dicom.WorkList;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;

/**
 * Enters or edits an appointment: the patient's hospital number and names, the appointment type
 * and its duration. OK checks the entries and writes the appointment.
 */
class AppointmentDialog extends JDialog {
    /** Looks up hospital numbers of the stored patients. */
    static final DiarySource patientDirectory = DiaryFrame.diarySource;

    /**
     * The appointment being edited; save writes the fields into it.
     */
    ApptData registry;
    private final ATextField hosNoField = new ATextField(15);
    ATextField preferredFocusField = new ATextField(25);
    ATextField fallbackFocusField = new ATextField(25);
    AComboBox typeComboBox = new AComboBox();
    /**
     * Starts at 30, steps by 5 and ranges from 1 to 24 * 60 = 1440.
     */
    JSpinner durationField = new JSpinner(new SpinnerNumberModel(30, 1, 24 * 60, 5));
    /** Books the appointment without a patient yet: the patient fields are off. */
    ACheckBox disablingToggle = new ACheckBox();
    /**
     * The two controls the toggle enables and disables.
     */
    JComponent primaryControl = hosNoField;
    JComponent secondaryControl = preferredFocusField;
    AButton worklistButton = new AButton();
    private final AButton okButton = new AButton();

    AppointmentDialog(ApptData appointment) {
        super(AGlobal.getFrame(), DiaryFrame.getResource().getString(""), true);
        JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
        addRow(fields, hosNoField);
        addRow(fields, preferredFocusField);
        addRow(fields, fallbackFocusField);
        addRow(fields, typeComboBox);
        addRow(fields, durationField);
        fields.add(disablingToggle);
        // Types come from the diary source in its order, and the combo keeps that order, which
        // setRegistry searches.
        List<AppointmentType> types = new ArrayList<>();
        patientDirectory.getAppointmentTypesFromDiaryTypes(types);
        for (AppointmentType type : types) {
            typeComboBox.addItem(type);
        }
        typeComboBox.setRenderer(new AppointmentTypeCellRenderer(this));
        typeComboBox.addActionListener(new AppointmentTypeListener(this));
        disablingToggle.addActionListener(new ToggleControlsListener(this));
        for (JTextField field : new JTextField[] { hosNoField, preferredFocusField, fallbackFocusField }) {
            field.getDocument().addDocumentListener(new ControlsDocumentListener(this));
        }
        AButton cancelButton = new AButton();
        ActionListener save = e -> save();
        // save is the innermost listener, wrapped by the duplicate-patient listener, which is in
        // turn wrapped by the validating listener on OK.
        okButton.addActionListener(new ValidatedSaveListener(this, new DuplicatePatientCheckListener(this, save)));
        cancelButton.addActionListener(new DisposeListener(this));
        worklistButton.addActionListener(new ModalityMenuListener(this));
        worklistButton.setVisible(WLFactory.isInDiaryAvailable());
        JPanel buttons = new JPanel();
        buttons.add(okButton);
        buttons.add(cancelButton);
        buttons.add(worklistButton);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Escape anywhere in the window triggers the cancel button through the action map.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        getRootPane().getActionMap().put("cancel", new TriggerButtonAction(this, "cancel", cancelButton));
        addWindowListener(new DialogWindowListener(this));
        // Runs after every listener is attached and the combo is filled, so the fields it sets
        // reach the listeners and the stored type can be found.
        setRegistry(appointment);
        Lang.setOrientation(this);
        // Sized once content and orientation are set, then centred on the owner frame.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private static void addRow(JPanel panel, JComponent field) {
        panel.add(new JLabel(DiaryFrame.getResource().getString("")));
        panel.add(field);
    }

    JTextField getHosNo() {
        return hosNoField;
    }

    /** Shows an appointment's patient, type and duration. */
    void setRegistry(ApptData appointment) {
        registry = appointment;
        // Requires the appointment to have patient details and a patient.
        SimplePatient patient = appointment.getPatientDetails().getPatient();
        hosNoField.setText(patient.getHospitalPid());
        preferredFocusField.setText(patient.getSurname());
        fallbackFocusField.setText(patient.getFirstnames());
        // Matches types by id rather than by object; with no type or no match, the combo keeps its
        // current selection.
        for (int i = 0; appointment.getAppointmentType() != null && i < typeComboBox.getItemCount(); i++) {
            if (((AppointmentType) typeComboBox.getItemAt(i)).getId() == appointment.getAppointmentType().getId()) {
                typeComboBox.setSelectedIndex(i);
            }
        }
        // A stored duration below 1 is shown as 1, the spinner's minimum.
        durationField.setValue(Math.max(1, appointment.getDuration()));
        // Called last so the OK state reflects the filled fields.
        updateControls();
    }

    boolean isFormComplete() {
        // Whitespace-only text counts as empty, so a surname of two spaces keeps OK off.
        return !hosNoField.getText().trim().isEmpty() && !preferredFocusField.getText().trim().isEmpty()
                && !fallbackFocusField.getText().trim().isEmpty();
    }

    void updateControls() {
        boolean withoutPatient = disablingToggle.isSelected();
        primaryControl.setEnabled(!withoutPatient);
        secondaryControl.setEnabled(!withoutPatient);
        // With the toggle on, OK is enabled even when every field is empty.
        okButton.setEnabled(withoutPatient || isFormComplete());
    }

    /** Adds the appointment to the worklist of a modality. */
    void queryWorkList(WorkList worklist, String modality) {
        registry.worklist(worklist, modality);
    }

    private void save() {
        // With the toggle on, the patient is left as it was and only the type and duration change.
        if (!disablingToggle.isSelected()) {
            SimplePatient patient = registry.getPatientDetails().getPatient();
            patient.setHospitalPid(hosNoField.getText().trim());
            patient.setSurname(preferredFocusField.getText().trim());
            patient.setFirstnames(fallbackFocusField.getText().trim());
        }
        // The selection is null when the combo holds no types.
        registry.setAppointmentType((AppointmentType) typeComboBox.getSelectedItem());
        registry.setAppntDuration((Integer) durationField.getValue());
        // Written before dispose, so the dialog closes only after the write call returns.
        registry.write();
        dispose();
    }
}
