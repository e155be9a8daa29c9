/*
 * Compares two stored versions of a record from the row selected in the archive diff table. It
 * fetches the stored document for the row's history id and the latest stored document for the
 * row's record id, and diffs the latest against the selected one. A non-null result is shown as a
 * diff panel in the frame, and a null result shows a message.
 */
package com.miroria.app.mainframe;

import com.miroria.app.archive.ArchiveFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.table.TableModel;

import org.w3c.dom.Document;

class DocumentDiffListener
			implements ActionListener
	{
	final ArchiveDiffFrame diffFrame;
	private static final String noDiffMessageKey;
	static
		{
		// The key is stored XOR-masked with a five-value cycle.
		char[] a = "".toCharArray();
		for (int a0 = 0; a0 < a.length; a0++)
			{
			switch (a0 % 5) {case 0: a[a0]^=18; break; case 1: a[a0]^=49; break; case 2: a[a0]^=21; break; case 3: a[a0]^=24; break; default: a[a0]^=72;}
			}
		noDiffMessageKey = new String(a).intern();
		}

	DocumentDiffListener(ArchiveDiffFrame diffFrame)
		{
		this.diffFrame = diffFrame;
		}

	@Override
    public void actionPerformed(ActionEvent ae)
		{
		// Column 6 of the table model holds the history id of the selected version, and column 0
		// holds the record id.
		int r = diffFrame.table.getSelectedRow();
		TableModel tm = diffFrame.table.getModel();
		Integer historyId = (Integer)tm.getValueAt(r, 6);
		Integer cid = (Integer)tm.getValueAt(r, 0);

		ArchiveFrame.DomDocumentHolder version2 = ArchiveFrame.getStoredDocument(historyId);
		ArchiveFrame.DomDocumentHolder version1 = ArchiveFrame.getLatestStoredDocument(cid);
		// The latest version is passed first and the selected historic version second, and
		// createDiffPanel receives the holders in that same order.
		Document diffTree = ArchiveFrame.doDiff(version1.document, version2.document);
		if (diffTree != null)
			{
			diffFrame.createDiffPanel(diffTree, version1, version2);
			}
		
		else
			{
			ArchiveFrame.showMessage(noDiffMessageKey);
			}
		}
	}
