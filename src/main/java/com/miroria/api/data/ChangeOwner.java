/*
 * Declares undo and redo operations, each taking a ChangeRecord argument.
 */
package com.miroria.api.data;

public interface ChangeOwner {

    void undo(ChangeRecord change);

    void redo(ChangeRecord change);
}
