package com.miroria.api.data;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ObstetricTextTest {

    /**
     * The history's table and field names are hidden (empty), so its entries are the records of
     * table "" and a group is added as one more record there.
     */
    @Test
    public void historyTakesTheEntriesOfTheGivenLevel() {
        RecordTree tree = new RecordTree();
        tree.addRecord("");
        tree.addRecord("");
        List<DataSet> entries = tree.select("");
        entries.get(0).setLevel(2);
        entries.get(1).setLevel(3);

        new ObstetricHistory(tree, new DataSet(0, 0, true), new DataSet(2, 5, true)).refresh();
        assertEquals(3, tree.getRecordCount(""));
    }
}
