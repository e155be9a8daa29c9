package com.miroria.app.datascreen;

import com.miroria.api.data.RecordTree;

/**
 * Common interface to the various research dialogs.
 **/
public interface RecordTreeAccess {
    /**
     * Set the record tree to be edited in this dialog.
     **/
    public abstract void setRecordTree(RecordTree recordTree);
}
