/*
 * Modal dialog over the main frame listing the .log files of the user directory by name; View
 * reads the selected file into a new LogDialog and shows it. initialize must run before the dialog
 * is shown: it fills the list, keeps the file array in step with the names, preselects the last
 * entry and sizes the dialog, returning false when there is nothing to list.
 */
package com.miroria.app.setup;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The logs of the administrator tab: lists the log files of the user
 * directory; the one chosen is shown in a LogDialog.
 */
class ParentDialog extends JDialog
{
	final JList<String> fileList = new JList<String>();
	/**
	 * Kept in the same order as the list entries, so a list index picks its file directly.
	 */
	private File[] files = new File[0];

	ParentDialog()
	{
		super(AGlobal.getFrame(), "Logs", true);
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JButton viewButton = new JButton("View");
		viewButton.addActionListener(event -> showSelected());
		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(event -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(viewButton);
		buttons.add(closeButton);
		JScrollPane scroller = new JScrollPane(fileList);
		scroller.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().add(scroller, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** Lists the log files; false when there are none to show. */
	boolean initialize()
	{
		// The suffix test ignores case, so app.LOG is listed too; listFiles returns null when the
		// directory cannot be read.
		File[] found = new File(AGlobal.getUserDir()).listFiles((dir, name) -> name.toLowerCase().endsWith(".log"));
		if(found == null || found.length == 0)
		{
			return false;
		}
		// Sorted by path, so the preselected last entry is the last file in that order.
		Arrays.sort(found);
		files = found;
		String[] names = new String[found.length];
		for(int index = 0; index < found.length; index++)
		{
			names[index] = found[index].getName();
		}
		fileList.setListData(names);
		fileList.setSelectedIndex(names.length - 1);
		pack();
		setLocationRelativeTo(getOwner());
		return true;
	}

	private void showSelected()
	{
		int index = fileList.getSelectedIndex();
		// The index is -1 when nothing is selected.
		if(index < 0)
		{
			return;
		}
		try
		{
			LogDialog log = new LogDialog(this);
			// Reads the whole file in the platform default charset; a read or decoding error goes
			// to ErrorReport and the log window is not shown.
			for(String line: Files.readAllLines(files[index].toPath(), Charset.defaultCharset()))
			{
				log.appendText(line);
			}
			log.setVisible(true);
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex);
		}
	}
}
