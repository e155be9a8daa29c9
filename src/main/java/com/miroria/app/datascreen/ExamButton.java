package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;
import com.miroria.api.framework.DataAccessController;
import com.miroria.api.framework.HostSystem;
import com.miroria.api.framework.ValidationState;
import com.miroria.api.utils.AGlobal;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
* This class defines the ExamButton class used with each exam.
*/
class ExamButton extends AButton implements ActionListener {
	final Summary summary;
	// The index of the exam in the exam list.
	int examIndex;
	// The person who validated the exam.
	String validatedBy;
	// The exam validation state.
	ValidationState validationState;

	// Encoded resource keys and text fragments.
	private static final String[] STRINGS = {
		decode(""), decode(""), decode(""), decode(""), decode("")
	};

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 61; break;
				case 1: key = 23; break;
				case 2: key = 52; break;
				case 3: key = 55; break;
				default: key = 83; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	ExamButton(Summary summary, int index) {
		this.summary = summary;
		examIndex = index;
		// Determine if the exam has been validated.
		validationState =
			DataAccessController.getDataController().
				getValidateState(summary.frame.recordTree, index);
		// Define a variable for the text that will be placed on the button.
		String buttonText;
		// Get the user that validated this exam.
		String approved_by =
			DataAccessController.getDataController().
				examValidatedBy(summary.frame.recordTree, index);
		// Indicate if the exam is validated or not.
		if (validationState == ValidationState.VALIDATED) {
			validatedBy = approved_by;
			buttonText =
				DataFrame.getResource().
					getString(STRINGS[0]) + validatedBy;
		}
		else if (validationState == ValidationState.VALIDATE_MODIFIED) {
			validatedBy = approved_by;
			buttonText =
				DataFrame.getResource().
					getString(STRINGS[0]) + approved_by +
					STRINGS[3] +
					DataFrame.getResource().
						getString(STRINGS[2]) +
						DataAccessController.getDataController().
							examLastModifiedBy(summary.frame.recordTree, index);
		}
		else if (validationState == ValidationState.NOT_VALIDATED) {
			buttonText =
				DataFrame.getResource().getString(STRINGS[4]);
		}
		else {
			buttonText =
				DataFrame.getResource().getString(STRINGS[1]);
		}
		// Set the button text.
		setText(buttonText);
		setToolTipText(buttonText);
		// Set the alignment and color.
		setHorizontalAlignment (SwingConstants.LEFT);
		setVerticalAlignment(SwingConstants.TOP);
		setForeground(Color.black);
		setBorder (BorderFactory.createEmptyBorder ());
		// Add the action listener to the button.
		if (!summary.frame.readOnly) {
			addActionListener(this);
		} else {
			setEnabled(false);
		}
	}
	// *************************************************************************
	// This method processes the action when a button is pressed.
	// @param ev The event that triggered this method.
	// *************************************************************************
	@Override
	public void actionPerformed(ActionEvent ev) {
		// If the button belongs to a different exam, select that exam first.
		if (examIndex != summary.selectedExam) {
			summary.selectExam(examIndex);
		}
		// Validate the exam.
		validateExam();
	}
	// *************************************************************************
	// This method validates an exam.
	// *************************************************************************
	protected void validateExam() {
		// Verify that you can edit the exam.
		if (!summary.frame.checkCurrentControl()) return;
		if (!summary.panel.checkState()) return;
		HostSystem hs = AGlobal.getHostSystem();
		if ((hs != null) && (!hs.canValidateExam(summary.frame.recordTree ))) return;
		// Display the validate dialog.
		ValidationDialog dlg =
			new ValidationDialog(summary.frame, validatedBy, examIndex, validationState);
		dlg.setVisible(true);
		// If the dialog has been cancelled, return.
		if (dlg.isCancelled()) {
			return;
		}
		// If the validation state change was successful, update text.
		if (dlg.validationStateChangeSuccessful()) {
			validatedBy = dlg.validatedBy;
			validationState = dlg.validationState;
			// Get the validation text.
			String validate_text =
				(dlg.validatedBy != null) ?
					(DataFrame.getResource().
						getString(STRINGS[0]) + dlg.validatedBy) :
					DataFrame.getResource().getString(STRINGS[4]);
			// Set the button text.
			setText(validate_text);
			setToolTipText(validate_text);
			// Update the display.
			invalidate();
			repaint();
			revalidate();
		}
	}
}
