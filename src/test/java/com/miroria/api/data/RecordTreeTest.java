/*
 * Drives a RecordTree that keeps several records per table under "table.field" keys. It tracks a
 * current record per table, marks itself modified, and undoes batched edits. The second argument
 * of get is null for the current record, an integer for that record, or a Variable that then
 * follows the field. Edits between startUpdate and endUpdate come back as one edit from
 * getLastEdit. The last test configures an in-memory H2 database through AProperties and AGlobal
 * before loading a row.
 */
package com.miroria.api.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miroria.api.calculator.Variable;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.sql.Statement;

import org.junit.Test;

public class RecordTreeTest {

    @Test
    public void keepsValuesPerRecordTracksChangesAndUndoes() {
        RecordTree tree = new RecordTree();
        // addRecord returns the new record's index, 0 and then 1, and the store that follows
        // writes into that new record, as the later reads of records 0 and 1 show.
        assertEquals(0, tree.addRecord("exam"));
        tree.store("exam.crl", 45.5, null);
        assertEquals(1, tree.addRecord("exam"));
        tree.store("exam.crl", 60, null);
        assertEquals(2, tree.getRecordCount("exam"));

        tree.setCurrentRecord("exam", 0);
        assertEquals(45.5, tree.get("exam.crl", null).toDouble(), 1e-9);
        assertEquals(60.0, tree.get("exam.crl", 1).toDouble(), 1e-9);
        assertTrue(tree.isModified());

        // a user of the field hears of the next change; the change is undone and redone
        Variable watcher = new Variable(tree.getCalculator());
        // Passing the Variable to get registers it with the field, so later stores and undos
        // update it.
        tree.get("exam.crl", watcher);
        tree.startUpdate();
        tree.store("exam.crl", 50, null);
        tree.store("exam.nt", "1.8", null);
        tree.endUpdate();
        assertEquals(50.0, watcher.toDouble(), 1e-9);

        // One undo reverts both stores made between startUpdate and endUpdate: crl goes back to
        // 45.5 and nt is emptied.
        tree.getLastEdit().undo();
        assertEquals(45.5, tree.get("exam.crl", null).toDouble(), 1e-9);
        assertEquals(45.5, watcher.toDouble(), 1e-9);
        // Type 0 is what a field with no value reads as here, after undo and after remove alike.
        assertEquals(0, tree.get("exam.nt", null).getType());
        tree.getLastEdit().redo();
        assertEquals(50.0, tree.get("exam.crl", null).toDouble(), 1e-9);
        assertEquals("1.8", tree.get("exam.nt", null).toString());

        // clearing a field, and a value stored as unchanged
        tree.remove("exam.nt", null);
        assertEquals(0, tree.get("exam.nt", null).getType());
        tree.setCurrentRecord("exam", 1);
        tree.store("exam.id_text", "A1", false);
        assertFalse(tree.get("exam.crl", 0).equals(tree.get("exam.crl", 1)));
        // An unknown field gives null, unlike a known but cleared field, which gives a value of
        // type 0.
        assertNull(tree.get("exam.missing", null));
    }

    @Test
    public void readOnlyTreeRefusesChanges() {
        RecordTree tree = new RecordTree();
        tree.store("patient.name", "Doe", null);
        tree.setReadOnly(true);
        // Under read-only, store returns false and the old value stays.
        assertFalse(tree.store("patient.name", "Roe", null));
        assertEquals("Doe", tree.get("patient.name", null).toString());
    }

    @Test
    public void aRecordJustLoadedIsNotModified() throws Exception {
        AProperties.setBatchMode(true);
        AProperties.set("database.driver", "org.h2.Driver");
        // In H2, DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is
        // open, so the table made here is still there when loadRecord connects.
        AProperties.set("database.url", "jdbc:h2:mem:recordtree;DB_CLOSE_DELAY=-1");
        AGlobal.setupConnection(0);
        try (Statement st = AGlobal.getConnection().createStatement()) {
            st.executeUpdate("CREATE TABLE scan (id INTEGER PRIMARY KEY, crl DOUBLE)");
            st.executeUpdate("INSERT INTO scan VALUES (7, 45.5)");
        }
        RecordTree tree = new RecordTree();
        assertTrue(tree.loadRecord("scan", 7));
        assertEquals(45.5, tree.get("scan.crl", null).toDouble(), 1e-9);
        // Filling a tree from the database does not count as a user change.
        assertFalse(tree.isModified());
    }
}
