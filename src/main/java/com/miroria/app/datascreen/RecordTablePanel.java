package com.miroria.app.datascreen;

import com.miroria.api.data.RecordTree;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Panel with the exam table.
 */
class RecordTablePanel extends JPanel {

	/**
	 * column names
	 */
	protected String[] columnNames = {
			DataFrame.getResource().getString(strings[2]),
			DataFrame.getResource().getString(strings[1]),
			DataFrame.getResource().getString(strings[0]) };

	/**
	 * the current list state
	 */
	ArrayList <ExamRow> examList = new ArrayList<> ();

	/**
	 * outer class
	 */
	final QuickValidateDialog dialog;

	/**
	 * Constructor.
	 * 
	 *  @param target parent dialog
	 *  @param exams the record tree
	 *  @param checkedExams the checked exams
	 */
	public RecordTablePanel (QuickValidateDialog target, RecordTree exams,
							 HashSet checkedExams) {
		super ();
		dialog = target;
		((FlowLayout) getLayout ()).setVgap (30);
		JTable table = new HeaderTooltipTable (this,
				new ExamTableModel (this, exams, checkedExams), dialog);
		table.setPreferredScrollableViewportSize (new Dimension (300, 250));
		table.setFillsViewportHeight (true);
		table.setRowSelectionAllowed (false);
		table.setCellSelectionEnabled (false);
		table.setColumnSelectionAllowed (false);

		// center the text in the third column
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer ();
		renderer.setHorizontalAlignment (SwingConstants.CENTER);
		table.getColumnModel ().getColumn (2).setCellRenderer (renderer);

		add (new JScrollPane (table));
	}
	
	/**
	 * Get the current list state.
	 * 
	 * @return an ArrayList, each element an ExamRow
	 */
	public ArrayList<ExamRow> getExamListState() { return examList; }

	// string constants
	private static final String [] strings = decode (new String []{
		// 0-2
		"",
		"",
		""
		});

	/**
	 * Decode the string constants by a repeating XOR.
	 * 
	 * @param encoded the encoded strings
	 * @return the decoded strings
	 */
	private static String [] decode (String [] encoded) {
		String [] decoded = new String [encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char [] chars = encoded[i].toCharArray ();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
					case 0: key = 53; break;
					case 1: key = 77; break;
					case 2: key = 111; break;
					case 3: key = 52; break;
					default: key = 78; break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}
			decoded[i] = new String (chars).intern ();
		}
		return decoded;
	}
}
