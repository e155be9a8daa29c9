/*
 * Modal wizard dialog whose finish step exports a record tree rooted at one row to the audit
 * trail. It then deletes that row together with every dependent row the database reports,
 * depth-first. For a table name, one query lists child tables and a second lists the child ids
 * that refer to the given id; deleteRecords recurses on each child before removing the parent row.
 * SQL text, the root table name and the title key come from a static array decoded at class load.
 * Work is committed in two steps and rolled back on failure.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.WizardDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AuditTrail;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JFrame;

/**
 * Wizard dialog that deletes a record together with all records
 * depending on it. The record tree is exported to the audit trail
 * before it is deleted.
 */
class PatientMergeDialog extends WizardDialog {
    public PatientMergeDialog() {
        // The dialog is modal, owned by the application frame, and titled with the resource text
        // under keys[7].
        super(AGlobal.getFrame(), true,
                MiroriaFrame.getResource().getString(keys[7]));
        this.setFirstPanel(new EditorFormPanel(this));
        this.pack();
        this.enableButtons();
        // The dialog is centered on its parent. With the parent at x 100 and 800 wide and the
        // dialog 400 wide, x becomes 100 + (800 - 400) / 2 = 300, and y follows the same rule.
        // Integer division drops an odd half pixel.
        Rectangle rectangle = this.getParent().getBounds();
        Dimension size = this.getSize();
        this.setLocation(rectangle.x + (rectangle.width - size.width) / 2,
                rectangle.y + (rectangle.height - size.height) / 2);
        Lang.setOrientation(this);
    }

    /**
     * The export runs before any delete, so the audit copy holds the rows about to be removed. The
     * rollback below can undo only the changes made after the last successful commit.
     */
    public void finish() {
        try {
            RecordTree recordTree = new RecordTree();
            AuditTrail auditTrail = new AuditTrail();   // export to audittrail
            recordTree.BuildTree(keys[0], this.patientId);
            recordTree.export(auditTrail.getOutputStream());
            AGlobal.getConnection().commit();
            this.deleteRecords(keys[0], this.patientId);
            AGlobal.getConnection().commit();
            // The audit entry, marked 'D' with the root table name, is stored only after the
            // deletions are committed. If storing it fails, the deletions stay committed.
            auditTrail.store(this.patientId, 0, 'D', keys[0]);

        } catch (Exception e) {
            // Any failure, including one from the audit trail, triggers a rollback. A rollback
            // error is ignored so that the original exception is still reported.
            try {
                AGlobal.getConnection().rollback();
            } catch (SQLException se) {
                ;
            }
            ErrorReport.process(e, this.getTitle());
        }

        // super.finish is reached on both the success path and the failure path.
        super.finish();
    }

    /**
     * Deletes the row with the given id from the given table, after
     * recursively deleting the rows of all dependent tables.
     */
    private void deleteRecords(String tableName, int id) throws SQLException {
        boolean bypass = MiroriaFrame.bypass;
        Connection connection = AGlobal.getConnection();
        // keys[4] is a query that takes the parent table name and returns child table names in
        // column 1.
        PreparedStatement preparedStatement = connection.prepareStatement(PatientMergeDialog.keys[4]);
        preparedStatement.setString(1, tableName);
        ResultSet resultSet = preparedStatement.executeQuery();
        String sql;
        if (!bypass) {
            while (resultSet.next()) {
                String childTable = resultSet.getString(1);
                // The child-id query is built from fragments around the child and parent table
                // names. Its one parameter is the parent id, and column 1 of each result row is a
                // child id.
                String query = PatientMergeDialog.keys[2] + childTable + PatientMergeDialog.keys[3] + tableName + PatientMergeDialog.keys[5];
                PreparedStatement childStatement = connection.prepareStatement(query);
                childStatement.setInt(1, id);
                ResultSet childResultSet = childStatement.executeQuery();
                if (!bypass) {
                    while (childResultSet.next()) {
                        int childId = childResultSet.getInt(1);
                        // Recursion is depth-first: for parent row A with child row B, which has
                        // child row C, C is deleted before B and B before A. Each level opens its
                        // own statements on the shared connection.
                        deleteRecords(childTable, childId);
                        if (bypass) {
                            break;
                        }

                        if (!bypass) {
                            continue;
                        }
                    }

                    // Each child statement is closed once its rows are processed, before the next
                    // child table is queried.
                    childResultSet.close();
                    childStatement.close();
                }

                if (bypass) {
                    break;
                }
            }
        }

        resultSet.close();
        preparedStatement.close();
        // The parent row is deleted only after all its children. The id is appended to the SQL
        // text, and the statement is echoed to standard output.
        sql = PatientMergeDialog.keys[6] + tableName + PatientMergeDialog.keys[1] + id;
        System.out.println(sql);
        PreparedStatement deleteStatement = connection.prepareStatement(sql);
        deleteStatement.executeUpdate();
        deleteStatement.close();
    }

    /**
     * Root id used by finish. It is package-visible and starts at 0.
     */
    int patientId = 0;
    /**
     * Entry 0 is the root table name, entry 7 the title resource key, and entries 1 to 6 are SQL
     * fragments that deleteRecords joins.
     */
    private final static String[] keys = new String[8];

    // the strings are stored XOR-encoded
    static {

        // All eight entries are decoded with the same five masks, chosen by character position
        // modulo 5, before any instance exists.
        char[] c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 27;
                    break;
                case 1:
                    ch ^= 125;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                default:
                    ch ^= 28;
                    break;
            }
            c[i] = ch;
        }

        keys[0] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 27;
                    break;
                case 1:
                    ch ^= 125;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                default:
                    ch ^= 28;
                    break;
            }
            c[i] = ch;
        }

        keys[1] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 27;
                    break;
                case 1:
                    ch ^= 125;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                default:
                    ch ^= 28;
                    break;
            }
            c[i] = ch;
        }

        keys[2] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 27;
                    break;
                case 1:
                    ch ^= 125;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                default:
                    ch ^= 28;
                    break;
            }
            c[i] = ch;
        }

        keys[3] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 27;
                    break;
                case 1:
                    ch ^= 125;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                default:
                    ch ^= 28;
                    break;
            }
            c[i] = ch;
        }

        keys[4] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 27;
                    break;
                case 1:
                    ch ^= 125;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                default:
                    ch ^= 28;
                    break;
            }
            c[i] = ch;
        }

        keys[5] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 27;
                    break;
                case 1:
                    ch ^= 125;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                default:
                    ch ^= 28;
                    break;
            }
            c[i] = ch;
        }

        keys[6] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 27;
                    break;
                case 1:
                    ch ^= 125;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 1;
                    break;
                default:
                    ch ^= 28;
                    break;
            }
            c[i] = ch;
        }

        keys[7] = new String(c).intern();
    }
}
