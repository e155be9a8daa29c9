package com.miroria.app.datascreen;

import com.miroria.api.data.IdGen;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.db.SqlString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Edits the text of the selected report tree node and stores it in the database.
 */
class NodeEditListener implements ActionListener {

	/** Creates the listener for the given reporter. */
	NodeEditListener(Reporter outer) {
		this.outer = outer;
	}

	/**
	 * Displays a dialog box and edits the node text accordingly.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		TreePath path = outer.tree.getSelectionPath();
		if (path == null) {
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		ReporterEntry nv = (ReporterEntry) node.getUserObject();
		/*
		 Modal editor dialog.
		*/
		IconPickerDialog editor = new IconPickerDialog();
		editor.text = nv.text;
		editor.content = nv.description;
		editor.setVisible(true);
		if (!editor.isCancelled()) {
			// Update user object and database
			try {
				Statement stat = AGlobal.getConnection().createStatement();
				if (!nv.selected) {
					// Existing entry: update its text
					stat.executeUpdate(strings[5] + SqlString.format(editor.text) + strings[7] + SqlString.format(editor.content) + strings[6] + nv.index);
				} else {
					// New entry: assign an id and insert it below its parent
					nv.index = IdGen.getNextId(strings[1]);
					assert nv.index > 0;
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
					ReporterEntry pv = (ReporterEntry) parent.getUserObject();

					stat.executeUpdate(strings[8] + nv.index + "" + pv.index + "" + parent.getIndex(node) + strings[2] + SqlString.format(editor.text) + strings[0] + SqlString.format(editor.content) + strings[0] + outer.reportId + strings[0] + Lang.getCurrentLocale().getLanguage() + strings[3]);
				}
				stat.close();
				AGlobal.getConnection().commit();
			} catch (Exception ex) {
				ErrorReport.process(ex, strings[4]);
				return;
			}
			nv.text = editor.text;
			nv.description = editor.content;
			DefaultTreeModel model = (DefaultTreeModel) outer.tree.getModel();
			model.nodeChanged(node);
		}
	}

	/**
	 * Enclosing reporter.
	 */
	final Reporter outer;
	/**
	 * Obfuscated string table.
	 */
	private static final String[] strings;

	static {
		// Decode obfuscated string constants
		String[] encoded = {"", "", "", "", "", "", "", "", ""};
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			char[] buffer = encoded[i].toCharArray();
			int n2 = 0;
			for (; n2 < buffer.length; ++n2) {
				buffer[n2] = (char) (buffer[n2] ^ ((n2 % 5 == 0) ? 21 :
								(n2 % 5 == 1) ? 120 :
										(n2 % 5 == 2) ? 26 :
												(n2 % 5 == 3) ? 39 : 72));
			}
			strings[i] = (new String(buffer)).intern();
		}
	}

}
