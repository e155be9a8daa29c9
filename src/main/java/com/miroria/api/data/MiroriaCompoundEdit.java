/*
 * Exposes the compound edit's own list of child edits, not a copy.
 */
package com.miroria.api.data;

import java.util.Vector;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public class MiroriaCompoundEdit extends CompoundEdit {

    public Vector<UndoableEdit> getChanges() {
        return edits;
    }

}
