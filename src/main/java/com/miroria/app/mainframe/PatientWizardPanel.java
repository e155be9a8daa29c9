package com.miroria.app.mainframe;

import com.miroria.api.controls.WizardDialog;
import com.miroria.api.controls.WizardPanel;
import com.miroria.api.data.RecordTree;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base of the steps of the patient and episode wizards (delete episode,
 * merge episodes, merge patients, delete patient): the steps stack their
 * parts, and describe the patient chosen by its id.
 */
abstract class PatientWizardPanel extends WizardPanel
{
	PatientWizardPanel()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	public boolean hasNextPanel()
	{
		return true;
	}

	public boolean canFinish()
	{
		return false;
	}

	/** The wizard that shows this step. */
	WizardDialog getOwner()
	{
		return (WizardDialog)SwingUtilities.getAncestorOfClass(WizardDialog.class, this);
	}

	/** A panel describing the patient with the given id, or null if there is none. */
	JPanel createPatientInfo(int patientId)
	{
		if(patientId <= 0)
		{
			return null;
		}
		// the patient record and its episodes, as EpisodeListPanel lists them
		String patientTable = EpisodeListPanel.strings[3];
		String episodeTable = EpisodeListPanel.strings[5];
		RecordTree tree = new RecordTree();
		tree.BuildTree(patientTable, patientId);
		if(tree.getRecordCount(patientTable) <= 0)
		{
			return null;
		}
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(new JLabel("Patient " + patientId));
		panel.add(new JLabel("Episodes " + tree.getRecordCount(episodeTable)));
		return panel;
	}

	JPanel createPatientHeader(int patientId)
	{
		return createPatientInfo(patientId);
	}

	/** The patient whose episodes are chosen next. */
	JPanel describeEpisodeHeader(int patientId)
	{
		return createPatientInfo(patientId);
	}

	/** The patient whose episode list is shown next. */
	JPanel createEpisodePanel(int patientId)
	{
		return createPatientInfo(patientId);
	}
}
