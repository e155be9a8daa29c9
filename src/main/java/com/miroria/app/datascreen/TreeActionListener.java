/*
 * Handles clicks from the record tree frame's buttons by comparing the event source with each
 * button field in turn. Three of the five branches read the ScoredLine of the selected tree node
 * and act only when its start is positive: one hands that id to the parent table and closes the
 * frame, one opens the record, and one counts referencing rows, asks for confirmation and runs one
 * of two updates. The other two pass 0 to openRecord or to the parent table's updateRow.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * For button actions of the RecordTreeFrame.
 */
class TreeActionListener implements ActionListener {
	
	/**
	 * Note: Implements ActionListener
	 */
	
	/**
	 * outer class
	 */
	final RecordTreeFrame frame;

	/**
	 * Constructor.
	 * 
	 * @param root the RecordTreeFrame
	 */
	TreeActionListener (RecordTreeFrame root) {
		frame = root;
	}

	/**
	 * Process button clicks.
	 * 
	 * @param event the ActionEvent
	 */
	@Override
	public void actionPerformed (ActionEvent event) {
		Object eventSource = event.getSource ();
		// With no selection the branch returns, and the node's user object must be a ScoredLine or
		// the cast throws.
		if (eventSource == frame.newButton) {
			TreePath path = frame.tree.getSelectionPath ();
			if (path == null) return;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent ();
			ScoredLine l = (ScoredLine) node.getUserObject ();
			if (l.start > 0) {
				frame.selectedId = l.start;
				// This repeats the outer test, since selectedId was just set to the positive
				// start.
				if (frame.selectedId > 0) {
					frame.parentTable.updateRow (frame.selectedId);
					try {
						// setClosed may be vetoed with an exception; it is swallowed so focus
						// still moves to the parent table.
						frame.setClosed (true);
					} catch (Exception e) {}
					frame.parentTable.requestFocus ();
				}
			}
		} else if (eventSource == frame.editButton) {
			TreePath path = frame.tree.getSelectionPath ();
			if (path == null) return;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent ();
			ScoredLine l = (ScoredLine) node.getUserObject ();
			if (l.start > 0) frame.openRecord (l.start);
		} else if (eventSource == frame.deleteButton) {
			// Unlike its neighbours, this branch needs no selection and always passes 0.
			frame.openRecord (0);
		} else if (eventSource == frame.reportButton) {
			TreePath path = frame.tree.getSelectionPath ();
			if (path == null) return;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent ();
			ScoredLine l = (ScoredLine) node.getUserObject ();
			if (l.start > 0) {
				try {
					// check for referencing records
					int referenceCount = 0;
					Statement s = AGlobal.getConnection ().createStatement ();
					// Each row of this query yields a column name and a child table; each pair
					// drives a second query, and every matching row adds one to referenceCount.
					ResultSet r = s.executeQuery (strings[9] + 
												  frame.tableName + "");
					while (r.next ()) {
						String name = r.getString (1);
						String childTable = r.getString (2);
						try {
							Statement st = AGlobal.getConnection ().createStatement ();
							ResultSet matches = st.executeQuery (strings[5] + 
																 childTable +
																 strings[4] +
																 name + strings[1] + 
																 childTable + 
																 "" + l.start);
							while (matches.next ())	{
								++referenceCount;
							}
							matches.close ();
							st.close ();
						} catch (SQLException e) {
							// A failing per-pair query is only logged, so that pair adds nothing
							// to the count and the loop continues.
							System.err.println (strings[8] + name + "" + childTable);
						}
					}
					r.close ();
					int result = JOptionPane.showConfirmDialog (
							AGlobal.getFrame (), 
							DataFrame.getResource ().getString (strings[6]),
							frame.getTitle (), JOptionPane.OK_CANCEL_OPTION);
					// An OK_CANCEL dialog returns OK_OPTION, which equals YES_OPTION, so this is
					// the test for OK.
					if (result == JOptionPane.YES_OPTION) {
						// The count picks the statement text: for example, 2 references use
						// strings 0 and 7, while 0 references use strings 3 and 2; either way the
						// node leaves the tree only when exactly one row changed.
						if (referenceCount > 0) {
							// the record is referenced elsewhere
							if (s.executeUpdate (strings[0] +
												 frame.tableName + strings[7] +
												 l.start) == 1) {
								DefaultTreeModel model = (DefaultTreeModel) frame.tree.getModel ();
								model.removeNodeFromParent (node);
							}
						} else {
							// the record is not referenced
							if (s.executeUpdate (strings[3] +
												 frame.tableName + strings[2] + 
												 l.start) == 1) {
								DefaultTreeModel model = (DefaultTreeModel) frame.tree.getModel ();
								model.removeNodeFromParent (node);
							}
						}
					}
					// The commit runs even when the user cancelled or no row changed.
					AGlobal.getConnection ().commit ();
					s.close ();
				} catch (Exception e) {
					ErrorReport.process (e, frame.getTitle ());
				}
			}
		} else if (eventSource == frame.refreshButton) {
			// Refresh passes 0 to updateRow and closes the frame as the first branch does.
			frame.parentTable.updateRow (0);
			try {
				frame.setClosed (true);
			} catch (Exception e) {}
			frame.parentTable.requestFocus ();
		}
	}
	
	// string constants for this class
	private static final String [] strings = decode (new String []{
		// 0-5
		"", "", "", "", "",
		"",
		// 6-9
		"",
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
		// Each character is XORed with a key chosen by its position modulo 5, and each result is
		// interned.
		String [] decoded = new String [encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char [] chars = encoded[i].toCharArray ();
			for (int j = 0; j < chars.length; j++) {
				int key;
				switch (j % 5) {
					case 0: key = 78; break;
					case 1: key = 112; break;
					case 2: key = 1; break;
					case 3: key = 5; break;
					default: key = 16; break;
				}
				chars[j] = (char) (chars[j] ^ key);
			}
			decoded[i] = new String (chars).intern ();
		}
		return decoded;
	}
}
