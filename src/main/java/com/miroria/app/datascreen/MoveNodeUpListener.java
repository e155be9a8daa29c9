package com.miroria.app.datascreen;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class MoveNodeUpListener implements ActionListener {
	final Reporter reporter;

	// Encoded SQL fragments.
	private static final String[] STRINGS = { decode(""), decode("") };

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 57; break;
				case 1: key = 21; break;
				case 2: key = 20; break;
				case 3: key = 121; break;
				default: key = 16; break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	MoveNodeUpListener(Reporter reporter) {
		this.reporter = reporter;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		TreePath tpath = reporter.tree.getSelectionPath();
		if (tpath == null) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tpath.getLastPathComponent();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		// Move the node one position up within its parent.
		parent.insert(node, parent.getIndex(node) - 1);
		try {
			// Create a statement.
			Statement stmt = AGlobal.getConnection().createStatement();
			// Update the database to reflect the move up.
			for (int x = 0; x < parent.getChildCount(); x++) {
				// Get the node user object for element x.
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt(x);
					ReporterEntry data = (ReporterEntry) child.getUserObject();
					// Execute a database update to change the index number.
					stmt.executeUpdate(STRINGS[1] + (x + 1) + STRINGS[0] + data.index);
				}
			// Close the statement.
			stmt.close();
			// Commit the changes.
			AGlobal.getConnection().commit();
		} catch (Exception e) { ErrorReport.process(e); }
		// Notify the tree model.
		DefaultTreeModel model = (DefaultTreeModel) reporter.tree.getModel();
		model.nodeStructureChanged(parent);
	}
}
