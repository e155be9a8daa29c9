/*
 * Moves the selected report-tree node one place down among its siblings, writes every sibling's
 * new one-based position to the database, and then tells the tree model that the parent's children
 * changed. Each update statement is built from two static strings set up once at class load, with
 * the position and the entry's index placed between them. Database errors go to ErrorReport, and
 * the tree refresh runs in either case.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

class MoveNodeDownListener
    implements ActionListener
{
    final Reporter reporter;

    MoveNodeDownListener (Reporter reporter)
    {
        this.reporter = reporter;
    }

    @Override
    public void actionPerformed (ActionEvent event)
    {
        final TreePath selectionPath = reporter.reportTree.getSelectionPath();
        // With nothing selected there is no node to move.
        if (selectionPath == null)
            return;
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
        final DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
        // insert first detaches the node from this parent, so inserting at its old index plus one
        // puts it after its next sibling: with children A, B, C and A selected, removing A leaves
        // B, C, and inserting at 1 gives B, A, C.
        parent.insert (node, 1 + parent.getIndex (node));
        try
        {
            final Statement statement = AGlobal.getConnection().createStatement();
            // Every sibling is rewritten, not only the two that traded places, so the stored
            // positions run 1 to n in the new child order.
            for (int i = 0; i < parent.getChildCount(); i++)
            {
                final DefaultMutableTreeNode child = (DefaultMutableTreeNode) parent.getChildAt (i);
                final ReporterEntry entry = (ReporterEntry) child.getUserObject();
                statement.executeUpdate (encodedStrings[1] + (i + 1) + encodedStrings[0] + entry.index);
            }
            statement.close();
            // The commit is reached only when every update succeeded; a failure jumps to the catch
            // without committing.
            AGlobal.getConnection().commit();
        }
        catch (final Exception exception)
        { ErrorReport.process (exception); }
        ((DefaultTreeModel) reporter.reportTree.getModel()).nodeStructureChanged (parent);
    }

    /**
     * Filled once by the static initialiser; element 1 is the text before the position and element
     * 0 the text between the position and the entry index.
     */
    private static final String [] encodedStrings;

    static
    {
        final String [] strings = new String [2];
        strings [0] = decode ("");
        strings [1] = decode ("");
        encodedStrings = strings;
    }

    // XOR-decodes a string with a repeating five-value key
    private static String decode (final String text)
    {
        final char [] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            final int key;
            switch (i % 5)
            {
                case 0: key = 7; break;
                case 1: key = 31; break;
                case 2: key = 48; break;
                case 3: key = 101; break;
                default: key = 85; break;
            }
            chars [i] = (char) (chars [i] ^ key);
        }
        return (new String (chars)).intern();
    }
}
