package com.miroria.app.mainframe;

import com.miroria.api.controls.WizardDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AuditTrail;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * Wizard that deletes one episode of a patient: an introduction, the patient
 * (CountWizardPanel), then the episode chosen from the list (EpisodeListPanel).
 * The patient record is exported to the audit trail before the episode is
 * deleted.
 */
class DeleteEpisodeWizard extends WizardDialog
{
	int patientId;
	int episodeId;
	String episodeDate;
	String episodeType;

	DeleteEpisodeWizard()
	{
		super(AGlobal.getFrame(), true, "Delete episode");
		setFirstPanel(new InitialWizardPanel(this));
		pack();
		enableButtons();
		Rectangle rect = getParent().getBounds();
		Dimension dim = getSize();
		setLocation(rect.x + (rect.width - dim.width) / 2, rect.y + (rect.height - dim.height) / 2);
		Lang.setOrientation(this);
	}

	public void finish()
	{
		String patientTable = EpisodeListPanel.strings[3];
		String episodeTable = EpisodeListPanel.strings[5];
		try
		{
			RecordTree tree = new RecordTree();
			tree.BuildTree(patientTable, patientId);
			int count = tree.getRecordCount(episodeTable);
			for(int index = 0; index < count; index++)
			{
				tree.setCurrentRecord(episodeTable, index);
				if(tree.getCurrentRecordId(episodeTable) == episodeId)
				{
					AuditTrail auditTrail = new AuditTrail();
					tree.export(auditTrail.getOutputStream());
					tree.deleteCurrentRecord(episodeTable);
					tree.writeData();
					auditTrail.store(patientId, episodeId, 'D', episodeTable);
					break;
				}
			}
		}
		catch(Exception e)
		{
			ErrorReport.process(e, getTitle());
		}
		super.finish();
	}
}
