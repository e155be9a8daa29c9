package com.miroria.app.mainframe;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.WizardPanel;
import com.miroria.api.utils.Lang;

import java.awt.FlowLayout;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * First step of the patient delete wizard: the id of the patient, typed or
 * picked from the patient list. The next step asks to confirm.
 */
class EditorFormPanel extends PatientWizardPanel
{
	final PatientMergeDialog owner;
	final NumericTextField patientField = new NumericTextField(6, new DecimalFormat("0"));
	final JPanel infoPanel = new JPanel();

	EditorFormPanel(PatientMergeDialog owner)
	{
		this.owner = owner;
		JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		inputPanel.add(new JLabel("Patient"));
		inputPanel.add(patientField);
		AButton pickButton = new AButton("...");
		inputPanel.add(pickButton);
		add(inputPanel);
		add(infoPanel);
		patientField.getDocument().addDocumentListener(new DocumentButtonListener(this, owner));
		pickButton.addActionListener(new PatientSelectListener(this, owner));
		Lang.setOrientation(this);
	}

	/** There is a next step once the id is of an existing patient. */
	public boolean hasNextPanel()
	{
		infoPanel.removeAll();
		try
		{
			owner.patientId = patientField.getLongValue().intValue();
		}
		catch(ParseException e)
		{
			owner.patientId = 0;
		}
		JPanel info = createPatientInfo(owner.patientId);
		if(info != null)
		{
			infoPanel.add(info);
		}
		infoPanel.revalidate();
		return info != null;
	}

	public WizardPanel getNextPanel()
	{
		return new ConfirmTextWizardPanel(owner);
	}
}
