package com.miroria.app.mainframe;

import com.miroria.app.plist.PatientList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The pick button of the episode merge wizard: the patient chosen from the
 * patient list fills the id field.
 */
class ButtonActionListener implements ActionListener
{
	final EpisodeCountPanel panel;
	final MergeEpisodeWizard wizard;

	ButtonActionListener(EpisodeCountPanel panel, MergeEpisodeWizard wizard)
	{
		this.panel = panel;
		this.wizard = wizard;
	}

	public void actionPerformed(ActionEvent event)
	{
		PatientList list = PatientList.getInstance(false);
		list.setVisible(true);
		if(list.getSelectedPatientId() > 0)
		{
			panel.countField.setValue(list.getSelectedPatientId());
		}
		wizard.enableButtons();
	}
}
