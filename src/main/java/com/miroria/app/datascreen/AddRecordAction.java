/*
 * Swing action that asks the summary's record tree to add a record under a fixed name. If that
 * succeeds, it selects the new record, refreshes the tree and rebuilds the summary view.
 * Everything it changes lives in the Summary passed to the constructor.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;

class AddRecordAction extends AbstractAction
{
	AddRecordAction(Summary summary, String text)
	{
		super(text);
		this.summary = summary;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A zero result from addRecord leaves everything untouched. Any other value runs the steps
		// below in order, so the tree is updated before the summary is rebuilt and repainted.
		if (summary.recordTree.addRecord(recordName) != 0)
		{
			summary.currentRecord = summary.recordTree.getCurrentRecord(recordName);
			summary.recordTree.setCurrentRecord(recordName,summary.currentRecord);
			JLabel label = new JLabel();
			label.setName("");
			DueDateDialog.isValidInput(label,summary.recordTree);
			summary.recordTree.updateTree();
			summary.addRecordButton.setVisible(false);
			summary.buildSummary();
			summary.repaint();
		}
	}

	/**
	 * Each character is XORed with one of five values chosen by its index modulo 5 (index 7 uses
	 * the case-2 value), and the resulting string is interned.
	 */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 86;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final Summary summary;

	private static final String recordName = decode("");
}
