/*
 * Adds a child entry to the reporter's tree. IconPickerDialog asks for a text and a content; on
 * cancel or empty text nothing happens. The parent is the selected node, or the root when nothing
 * is selected. A new id is taken from IdGen, one row is inserted and committed through the shared
 * connection, and only when that succeeds is a ReporterEntry node appended and the tree refreshed,
 * so a failed insert leaves the tree unchanged.
 */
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
 * Reporter: AddRecordAction
 **/
class AddReporterEntryAction implements ActionListener {

    /**
     * True when assertions are off for Reporter, so the id check below runs only with assertions
     * enabled.
     */
    static final boolean assertionsDisabled;
    final Reporter reporter;
    private static final String[] strings;

    static {
        // The six constants are decoded once at class load and shared by every action.
        String as[] = new String[6];
        as[0] = decode("");
        as[1] = decode("");
        as[2] = decode("");
        as[3] = decode("");
        as[4] = decode("");
        as[5] = decode("");
        strings = as;
        assertionsDisabled = !Reporter.class.desiredAssertionStatus();
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s)
    {
        // Each character is XORed with a key picked by its position modulo 5, so the key pattern
        // repeats every five characters; the result is interned.
        char ac[] = s.toCharArray();
        int length = ac.length;
        int k = 0;
        while (k < length)
        {
            int key;
            switch(k % 5)
            {
            case 0:
                key = 51;
                break;

            case 1:
                key = 51;
                break;

            case 2:
                key = 9;
                break;

            case 3:
                key = 91;
                break;

            default:
                key = 69;
                break;
            }
            ac[k] = (char)(ac[k] ^ key);
            k++;
        }
        return (new String(ac)).intern();
    }

    AddReporterEntryAction(final Reporter reporter)
    {
        this.reporter = reporter;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        DefaultMutableTreeNode dmtn;
        IconPickerDialog IconPickerDialog;
        TreePath treepath;
        ReporterEntry object1;
        Statement statement;
        ReporterEntry reporterentry;
        int j;
        IconPickerDialog = new IconPickerDialog();
        IconPickerDialog.setVisible(true);
        if(IconPickerDialog.isCancelled()) return;
        if(IconPickerDialog.text.length() <= 0) return;

        dmtn = (DefaultMutableTreeNode)reporter.tree.getModel().getRoot();
        treepath = reporter.tree.getSelectionPath();
        if(treepath != null)
            dmtn = (DefaultMutableTreeNode)treepath.getLastPathComponent();
        // A node whose user object is not a ReporterEntry instance (null) yields parent index 0,
        // both in the inserted row and in the new entry.
        object1 = (ReporterEntry)dmtn.getUserObject();
        try
        {
            j = IdGen.getNextId(strings[5]);
            if(!assertionsDisabled && j <= 0)
                throw new AssertionError();
             statement = AGlobal.getConnection().createStatement();
             // The new row's position is the parent's current child count, so it follows the
             // existing children. Text and content pass through SqlString.format, and the row also
             // carries the reporter's category and the current locale's language.
             statement.executeUpdate((new StringBuilder()).append(strings[1]).append(j).append("").append(object1 == null ? 0 : object1.index).append("").append(dmtn.getChildCount()).append(strings[3]).append(SqlString.format(IconPickerDialog.text)).append(strings[2]).append(SqlString.format(IconPickerDialog.content)).append(strings[2]).append(reporter.category).append(strings[2]).append(Lang.getCurrentLocale().getLanguage()).append(strings[0]).toString());

             statement.close();
             AGlobal.getConnection().commit();
        }
        catch(Exception exception)
        {
            // On any failure the error is reported and the tree is left untouched.
            ErrorReport.process(exception, strings[4]);
            return;
        }
        if(j <= 0) return;

        reporterentry = new ReporterEntry(reporter, j);
        reporterentry.parentIndex = object1 == null ? 0 : object1.index;
        reporterentry.text = IconPickerDialog.text;
        reporterentry.description = IconPickerDialog.content;
        dmtn.add(new DefaultMutableTreeNode(reporterentry));
        // With no selection the node went under the root, so row 0 is expanded; otherwise the
        // selected path is expanded so the new child is visible. nodeStructureChanged then makes
        // the model's listeners redraw the parent's subtree.
        if(treepath == null)
        {
            reporter.tree.expandRow(0);
            ((DefaultTreeModel)reporter.tree.getModel()).nodeStructureChanged(dmtn);
            return;
        }
        reporter.tree.expandPath(treepath);
        ((DefaultTreeModel)reporter.tree.getModel()).nodeStructureChanged(dmtn);
    }
}
