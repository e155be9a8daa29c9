/*
 * Shows one numeric value for a cycle in a text field tied to a CycleTracker. While
 * CycleTracker.guard is false, a new field gets its editability, background and verifier set up,
 * and a zero value shows as an empty field. While the flag is true, the constructor returns before
 * any of that, and each setValue passes the value straight to the parent class. showError turns
 * the verifier off before opening its dialog, so the error can be shown without the field's check
 * running.
 */
package com.miroria.app.stimulation;

import com.miroria.api.controls.NumericTextField;
import com.miroria.api.utils.AGlobal;

import java.awt.Color;
import java.text.DecimalFormat;

import javax.swing.InputVerifier;
import javax.swing.JOptionPane;

class CycleValueField extends NumericTextField {

	String label;
	final CycleTracker tracker;
	
	CycleValueField(CycleTracker tracker, String label, DecimalFormat format, boolean input) {
		super(4, format);
		this.tracker = tracker;
		this.label = label;
		// When the guard flag is set, the field stays editable with its default background and
		// gets no verifier, and tester stays null.
		if (CycleTracker.guard) return;
		if (!input) {
			setEditable(false);
			setBackground(Color.white);
		}
		// The same verifier object is kept in tester, so it can be put back after showError has
		// removed it.
		verifier = new CycleValueVerifier(this, tracker);
		setInputVerifier(verifier);
		tester = verifier;
	}

	/** The verifier of the field, set back after an error message. */
	InputVerifier tester;

	/** Shows an error message; the field has no verifier while the message is shown. */
	void showError(String message, String title, int messageType) {
		setInputVerifier(null);
		JOptionPane.showMessageDialog(AGlobal.getFrame(), message, title, messageType);
	}
	
	@Override
	public void setValue(long value) {
		boolean guard = CycleTracker.guard;
		// The else belongs to the inner if. With the guard off, a nonzero value is formatted and
		// zero clears the text. With the guard on, the code falls through to the plain call below.
		if (!guard) if (value != 0) {
			super.setValue(value);
			return;
		} else {
			setText("");
			return;
		}
		super.setValue(value);
	}

	@Override
	public void setValue(double value) {
		boolean guard = CycleTracker.guard;
		if (!guard) if (value != 0.0) { 
			super.setValue(value);
			return;
		} else {
			setText("");
			return;
		}
		super.setValue(value);
	}
	
	@Override
	public void setValue(Number value) {
		boolean guard = CycleTracker.guard;
		// Zero is tested through doubleValue, so any Number type that equals zero clears the
		// field.
		if (!guard) if (value.doubleValue() != 0) {
			super.setValue(value);
			return;
		} else {
			setText("");
			return;
		}
		super.setValue(value);
	}
	
}
