package com.miroria.app.mainframe;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.controls.WizardPanel;
import com.miroria.api.data.Lists;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.utils.Lang;

import java.awt.Dimension;
import java.sql.Date;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/* Next wizard panel: selection of the episodes to merge */

class EpisodeSelectPanel extends PatientWizardPanel
{

final MergeEpisodeWizard wizard;
ATable leftTable;
ATable rightTable;

EpisodeSelectPanel(MergeEpisodeWizard wizard)
	{
	super();
	this.wizard = wizard;
	leftTable = new ATable();
	rightTable = new ATable();

	add(describeEpisodeHeader(wizard.episodeId));
	
	add(new JLabel(" "));
	
	add(new JLabel(" "));

	
	populateTables();

	SelectionButtonListener listener = new SelectionButtonListener(this, wizard);
	leftTable.getSelectionModel().addListSelectionListener(listener);
	rightTable.getSelectionModel().addListSelectionListener(listener);
	Lang.setOrientation(this);
	}

//
// Build one table model from the episode records and show it in both tables
//
private void populateTables()
	{
	int i;
	int n;
	int mx;
	Date date;
	JScrollPane sp;
	// populate tables
	Variable v;
	RecordTree tree = new RecordTree();
	tree.BuildTree(strings[12], wizard.episodeId);
	// enable row selection in each table
	leftTable.setRowSelectionAllowed(true);
	rightTable.setRowSelectionAllowed(true);
	// initialize the shared table model
	DefaultTableModel model = new ReadOnlyTableModel(this);
	// set the table headers
	ATableHeader header = new ATableHeader();
	leftTable.setTableHeader(header);
	leftTable.setModel(model);
	header = new ATableHeader();
	rightTable.setTableHeader(header);
	rightTable.setModel(model);
		// set the columns
	model.addColumn("");
	model.addColumn(strings[13]);
	model.addColumn(strings[9]);
	model.addColumn(strings[6]);
	// set the model to both tables
	leftTable.setModel(model);
	rightTable.setModel(model);
	// populate the model with episode descriptions
	n = tree.getRecordCount(strings[2]);
	for (i=0; i<n; i++)
		{
		Vector vt = new Vector(3);
		tree.setCurrentRecord(strings[2], i);
		// add the record ID together with the row number
		int src = tree.getCurrentRecordId(strings[2]);
		int target = i + 1;
		IndexedValue id = new IndexedValue(this, src, target);
		vt.add(id);
		// add the date of this episode
		if ((v = tree.get(strings[11], i)) == null)
			vt.add(null);
		else
			{
			date = Date.valueOf(v.toString());
			vt.add(DateFormat.getDateInstance().format(date));
			}
		// add the case type of this episode
		if ((v = tree.get(strings[14], i)) == null)
			vt.add(null);
		else
			{
			int ct = v.toInt();
			String typename = CaseTypes.getLabel(ct);
			vt.add(typename);
			// add the informative text for this episode,
			// including the text of the related list items
			String text = describeEpisode(i, ct, tree);
			vt.add(text);
			
			}
		model.addRow(vt);
		}
	// single row selection and a narrow first column in both tables
	leftTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	TableColumn column = leftTable.getColumnModel().getColumn(0);
	column.setMaxWidth(40);
	rightTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	column = rightTable.getColumnModel().getColumn(0);
	column.setMaxWidth(40);
	// add the table header string, the scroll pane wrapper and the first table to the main panel
	mx = Math.min(n, 6);
	add(new JLabel(MiroriaFrame.getResource().getString(strings[10])));
	sp = new JScrollPane(leftTable);
	add(sp);
	Dimension dim = sp.getPreferredSize();
	dim.height = leftTable.getRowHeight()*mx+3;
	sp.setPreferredSize(dim);
	add(new JLabel(" "));
	add(new JLabel(MiroriaFrame.getResource().getString(strings[8])));
	sp = new JScrollPane(rightTable);
	add(sp);
	dim = sp.getPreferredSize();
	dim.height = rightTable.getRowHeight()*mx+3;
	sp.setPreferredSize(dim);
	}



// combine a string description for the episode record at the given row

String describeEpisode(int row, int ct, RecordTree tree)
	{
	int i, n;
	Variable v;
	StringBuffer buf = new StringBuffer();
	tree.setCurrentRecord(strings[2], row);
	if (ct == 1)
		{
		// add text of all items of the list
		n = tree.getRecordCount(strings[6]);
		for (i=0; i<n; i++)
		{
		tree.setCurrentRecord(strings[6], i);
		if (buf.length() > 0)
			buf.append(strings[0]);

		buf.append(Lists.getListText(strings[1], tree));
		// if there is just one item in the list, append the text of a second list
		if ((n == 1) && (buf.length() > 0))
			{
			String s = Lists.getListText(strings[5], tree);
			if((s.length() > 0))
				{
				buf.append(strings[0]);
				buf.append(s);
				}
			}
		}
		}
	else if (ct == 2)
		{
		// add the text of up to three variables, separated from each other
		if ((v = tree.get(strings[4], null)) != null)
			buf.append(v.toString());
		if ((v = tree.get(strings[7], null)) != null)
			{
			if (buf.length() > 0)
				buf.append(strings[0]);
			buf.append(v.toString());
			}
		if ((v = tree.get(strings[3], null)) != null)
			{
			if (buf.length() > 0)
				buf.append(strings[0]);
			buf.append(v.toString());
			}
		}
	return buf.toString();
	}

// this panel has no next panel

@Override
public boolean hasNextPanel()
	{
	return false;
	}

@Override
public boolean canFinish()
	{
	int lrow, rrow;
	IndexedValue left, right;
	String leftName, rightName;
	// initialize the episodes to merge
	wizard.sourceEpisode=wizard.targetEpisode=0;
	// both tables need a selection, on different rows, with the same case type
	lrow = leftTable.getSelectedRow();
	rrow = rightTable.getSelectedRow();
	if (lrow < 0) return false;
	if (rrow < 0) return false;
	if (lrow == rrow) return false;
	leftName = (String)leftTable.getModel().getValueAt(lrow, 2);
	rightName = (String)rightTable.getModel().getValueAt(rrow, 2);
	if ((leftName == null) || (rightName == null)) return false;
	if (!leftName.equals(rightName)) return false;
	// if everything is OK, obtain the IDs of the episodes to merge
	left = (IndexedValue) leftTable.getModel().getValueAt(lrow, 0);
	wizard.sourceEpisode = left.index;
	right = (IndexedValue) rightTable.getModel().getValueAt(rrow, 0);
	wizard.targetEpisode = right.index;
	return true;
	}

@Override
public WizardPanel getNextPanel()
	{
	return null;
	}


static private final String[] strings;

// decode the string table: each char is XORed with a five-value rolling key
static
{
String[] as = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
for (int i = 0; i < as.length; i++)
	{
	char[] ca = as[i].toCharArray();
	for (int j = 0; j < ca.length; j++)
		{
		int k;
		switch (j % 5)
			{
			case 0:	k = 35; break;
			case 1:	k = 8; break;
			case 2:	k = 92; break;
			case 3:	k = 109; break;
			default: k = 67;
			}
		ca[j] = (char)(ca[j] ^ k);
		}
	as[i] = new String(ca).intern();
	}
strings = as;
}

} // class EpisodeSelectPanel
