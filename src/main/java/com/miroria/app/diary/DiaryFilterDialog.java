/*
 * Builds a dialog for choosing two clinics and a date span to filter the diary by, and exposes the
 * choices through getters once it is hidden. The OK button's ConfirmListener sets result to 0.
 * Because result starts at -1, a caller can tell a confirm from any other way of leaving.
 * DateOptionListener reacts to the three radio buttons by hiding or showing the range fields and
 * by writing fromDate and toDate, which the getters read back. Clinic names fill both combo boxes
 * from the list that DiaryFrame.loadClinics fills, and the getters map a selected name back to its
 * Clinic.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.DateField;
import com.miroria.api.diary.Clinic;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import org.hs.formlayout.FormPanel;

@SuppressWarnings("serial")
class DiaryFilterDialog extends BasicDialog {

	AComboBox firstClinicBox = new AComboBox();
	AComboBox secondClinicBox = new AComboBox();
	JRadioButton todayRadio = new JRadioButton();
	JRadioButton tomorrowRadio = new JRadioButton();
	JRadioButton customRadio = new JRadioButton();
	DateField startDateField = new DateField();
	DateField endDateField = new DateField();
	JLabel dateLabel = new JLabel();
	/**
	 * Read by getFromDate only while today or tomorrow is selected. DateOptionListener overwrites
	 * it each time one of those is chosen.
	 */
	java.util.Date fromDate = new java.util.Date();
	java.util.Date toDate = new java.util.Date();
	int result;
	/**
	 * Filled once in the constructor. The getters search it by name, so when two clinics share a
	 * name, the first one in the list wins.
	 */
	ArrayList<Clinic> clinics = new ArrayList<Clinic>();
	AButton okButton = new AButton();
	AButton cancelButton = new AButton();
	private static final String[] STRINGS;

	// Resource keys are kept XOR-encoded and decoded once when the class loads.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		int[] key = { 111, 96, 91, 80, 104 };
		STRINGS = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int c = 0; c < chars.length; c++)
				chars[c] = (char) (chars[c] ^ key[c % 5]);
			STRINGS[n] = new String(chars).intern();
		}
	}

	public DiaryFilterDialog() {
		super(AGlobal.getFrame(), DiaryFrame.getResource().getString(
				STRINGS[2]));
		result = -1;
		FormPanel panel = (FormPanel) getContentPanel();
		panel.add(new JLabel(DiaryFrame.getResource().getString(
				STRINGS[1])), firstClinicBox, 1, 1);
		panel.add(new JLabel(DiaryFrame.getResource().getString(
				STRINGS[1])), secondClinicBox, 2, 1);

		todayRadio.setText(DiaryFrame.getResource().getString(
				STRINGS[7]));
		tomorrowRadio.setText(DiaryFrame.getResource().getString(
				STRINGS[8]));
		customRadio.setText(DiaryFrame.getResource().getString(
				STRINGS[5]));
		panel.add(new JLabel(DiaryFrame.getResource().getString(
				STRINGS[6])), 3, 1);
		panel.add(todayRadio, 3, 2);
		panel.add(tomorrowRadio, 4, 2);
		panel.add(customRadio, 5, 2);

		panel.add(startDateField, 5, 3);
		panel.add(dateLabel, endDateField, 5, 3);

		dateLabel.setText(DiaryFrame.getResource().getString(
				STRINGS[3]));

		DateOptionListener dateListener = new DateOptionListener(this);

		todayRadio.addActionListener(dateListener);
		tomorrowRadio.addActionListener(dateListener);
		customRadio.addActionListener(dateListener);

		DiaryFrame.loadClinics(clinics);

		java.util.Iterator<Clinic> iterator = clinics.iterator();
		// The second box gets one extra leading entry ahead of the clinic names. Choosing it makes
		// getToClinic return null unless its text equals some clinic's name.
		secondClinicBox.addItem(DiaryFrame.getResource().getString(
				STRINGS[4]));
		while (iterator.hasNext()) {
			Clinic clinic = iterator.next();
			firstClinicBox.addItem(clinic.getName());
			secondClinicBox.addItem(clinic.getName());
		}

		ButtonGroup group = new ButtonGroup();
		group.add(todayRadio);
		group.add(tomorrowRadio);
		group.add(customRadio);
		// Sets up the same state DateOptionListener produces for today, with the range fields
		// hidden. fromDate already holds the construction time.
		todayRadio.setSelected(true);
		startDateField.setVisible(false);
		endDateField.setVisible(false);
		dateLabel.setVisible(false);

		// Removes the base dialog's ok control and places okButton and cancelButton at positions 0
		// and 1 of the control bar.
		control.remove(ok);
		control.add(okButton, 0);
		control.add(cancelButton, 1);
		okButton.setText(DiaryFrame.getResource().getString(
				STRINGS[6]));
		cancelButton.setText(DiaryFrame.getResource().getString(
				STRINGS[0]));
		okButton.addActionListener(new ConfirmListener(this));
		cancelButton.addActionListener(new DialogCloseListener(this));

		Lang.setOrientation(this);
		pack();
	}

	int getResult() {
		return result;
	}

	Clinic getFromClinic() {
		// This is a linear search by display name. It returns null when nothing is selected or no
		// clinic has that name.
		String name = (String) firstClinicBox.getSelectedItem();
		for (Iterator<Clinic> iterator = clinics.iterator(); iterator.hasNext();) {
			Clinic clinic = iterator.next();
			if (clinic.getName().equals(name))
				return clinic;
		}

		return null;
	}

	Clinic getToClinic() {
		String name = (String) secondClinicBox.getSelectedItem();
		for (Iterator<Clinic> iterator = clinics.iterator(); iterator.hasNext();) {
			Clinic clinic = iterator.next();
			if (clinic.getName().equals(name))
				return clinic;
		}

		return null;
	}

	/**
	 * Only the custom option reads the start field. Today and tomorrow return the Date that
	 * DateOptionListener stored, or the construction time if no button event has fired yet.
	 */
	Date getFromDate() {
		if (todayRadio.isSelected() || tomorrowRadio.isSelected())
			return fromDate;
		else
			return startDateField.getDate();
	}

	/**
	 * For today and tomorrow, a null end means the span has no upper bound. The custom option
	 * returns whatever the end field holds.
	 */
	Date getToDate() {
		if (todayRadio.isSelected()) {
			return null;
		} else {
			if (tomorrowRadio.isSelected())
				return null;
			else
				return endDateField.getDate();
		}
	}
}
