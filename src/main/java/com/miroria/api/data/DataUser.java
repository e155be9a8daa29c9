package com.miroria.api.data;

import com.miroria.api.calculator.Variable;

/**
 {@link DataUser} interface is used for objects that are interested
 in monitoring the {@link com.miroria.api.data.RecordTree} object.
 */
public interface DataUser {

    /**
     Called by a {@link com.miroria.api.data.RecordTree}
     object to notify the user that an item has been changed.
     */
    void dataChanged(String name, Variable var);

    /**
     Called by an {@link com.miroria.api.data.RecordTree}
     to notify that the data tree has been deleted.  The
     caller should remove all references to the {@link RecordTree}.
     */
    void remove(RecordTree removedItem);

}
