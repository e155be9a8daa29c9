/*
 * Drag-and-drop tree of ReporterEntry nodes. Drops are allowed only while the reporter's reorder
 * box is ticked. A drop writes the new order through the shared AGlobal connection, commits, and
 * then stores the source's index as the target's position.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.tree.DNDTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.tree.DefaultMutableTreeNode;

class ReporterTree extends DNDTree
{
	public ReporterTree(Reporter reporter)
	{
		super();
		this.reporter = reporter;
		setRootVisible(true);
	}

	@Override
	public boolean canDrop(DefaultMutableTreeNode source, DefaultMutableTreeNode target)
	{
		// Source and target are not inspected, so the check box alone decides.
		return (reporter.reorderCheckBox.isSelected());
	}

	@Override
	public void onDrop(DefaultMutableTreeNode source, DefaultMutableTreeNode target)
	{
		ReporterEntry entry1 = (ReporterEntry) target.getUserObject();
		ReporterEntry entry2 = (ReporterEntry) source.getUserObject();
		// Nodes without a user object cannot be reordered, so the drop is ignored.
		if (entry1 == null || entry2 == null)
		{
			return;
		}
		try
		{
			Statement statement = AGlobal.getConnection().createStatement();
			// The update text joins the first fragment, the source index, the second fragment and
			// the target index. With indexes 3 and 5 this gives fragment 0 + "3" + fragment 1 +
			// "5".
			statement.executeUpdate(sqlStatements[0]
							+ entry2.index + sqlStatements[1] + entry1.index);
			statement.close();
			AGlobal.getConnection().commit();
			// This is reached only after the commit succeeds. On an SQLException the position is
			// unchanged and the error goes to ErrorReport with the third fragment.
			entry1.position = entry2.index;
		}
		catch (SQLException e)
		{
			ErrorReport.process(e,sqlStatements[2]);
		}
	}

	/**
	 * Each character is XORed with one of five values chosen by its index modulo 5, and the result
	 * is interned.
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
					key = 64;
					break;
				case 1:
					key = 19;
					break;
				case 2:
					key = 108;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final Reporter reporter;

	private static final String[] sqlStatements = {
	decode(""),
	decode(""),
	decode(""),
	};
}
