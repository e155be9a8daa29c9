package com.miroria.api.data;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * A change of one item of a record: the item before and after it. Undo and redo hand it back
 * to the record (its owner) that made it.
 */
public class ChangeRecord extends AbstractUndoableEdit {

  private final ChangeOwner owner;
  private final String key;
  Object action;
  Object before;
  Object after;

  public ChangeRecord(ChangeOwner owner, String key) {
    this.owner = owner;
    this.key = key;
  }

  /** Records what was changed: the item before (null when new) and after. */
  public void addAction(Object action, DataItem before, DataItem after) {
    this.action = action;
    this.before = before;
    this.after = after;
  }

  public String getKey() {
    return key;
  }

  public void undo() {
    super.undo();
    owner.undo(this);
  }

  public void redo() {
    super.redo();
    owner.redo(this);
  }
}
