/*
 * Button for the patient list that keyboard focus traversal skips.
 */
package com.miroria.app.interfaces.protos;

import com.miroria.api.controls.AButton;

class NonFocusButton extends AButton {
	final PatientList patientList;
	NonFocusButton(PatientList patientList)
	{
		this.patientList = patientList;
	}
	/**
	 * Returning false keeps Tab from stopping on this button.
	 */
	public boolean isFocusTraversable()
	{
		return false;
	}
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
	}
}
