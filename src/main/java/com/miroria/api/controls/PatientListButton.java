package com.miroria.api.controls;

/**
 * The button that a hospital information system interface adds to the patient list; the list
 * clicks its default one when Enter is pressed.
 */
public class PatientListButton extends AButton
{
	public PatientListButton()
	{
		super();
	}
}
