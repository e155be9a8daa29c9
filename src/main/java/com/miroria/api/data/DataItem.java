/*
 * Holds one Variable together with changed and deleted flags and a set of DataUser listeners.
 * update and delete modify the held variable and set the changed flag, while updateUsers pushes
 * the current variable to every registered user except the one that triggered the call.
 */
package com.miroria.api.data;

import com.miroria.api.calculator.Variable;
import com.miroria.api.utils.ErrorReport;

import java.util.HashSet;
import java.util.Iterator;

/**
 {@link DataItem} contains an individual data value.
 */
@SuppressWarnings("CloneableClassInSecureContext")
public class DataItem implements Cloneable {

    Variable variable;
    protected boolean changed;
    protected boolean deleted;
    /**
     * Starts with capacity one; because it is a set, registering the same user twice keeps a
     * single entry.
     */
    HashSet<DataUser> users = new HashSet<DataUser>(1);
    /**
     * Nesting counter for updateUsers; notifications go out only at depth one, so a callback that
     * calls updateUsers again does nothing.
     */
    int updateDepth = 0;

    /** {@inheritDoc} */
    public DataItem clone() {
        return new DataItem(this);
    }

    /**
     * Creates a new <code>DataItem</code> holding the supplied
     * {@link Variable}.
     *
     * @param variable the variable held by the <code>DataItem</code>
     */
    public DataItem(Variable variable) {
        this(variable, false);
    }

    public DataItem(Variable variable, boolean changed) {
        this.variable = variable;
        this.changed = changed;
        deleted = false;
    }

    /**
     * Copies get a cloned variable and the same flags, but an empty user set and a zero update
     * depth, since only the field initialisers supply those.
     */
    public DataItem(DataItem originalDataItem) {
        variable = (Variable)originalDataItem.variable.clone();
        changed = originalDataItem.changed;
        deleted = originalDataItem.deleted;
    }

    /**
     * Returns true only when newVariable differs from the held value; every call also clears the
     * deleted flag, even when nothing else changes.
     */
    public boolean update(Variable newVariable) {

        boolean isUndeleted = deleted;
        if (isUndeleted) deleted = false;
        boolean b = variable.equals(newVariable);
        if (!b) {
            variable.Assign(newVariable);
            changed = true;
        }
        return !b;
    }

    /**
     * Mark the variable for automatic deletion.
     *
     * @return always <code>true</code>
     */
    public boolean delete() {
        final boolean isDeleted = deleted;
        if (!isDeleted) {
            // A variable whose type is 0 is left untouched and unmarked, so deleting it changes no
            // flags.
            final boolean hasType = variable.getType() != 0;
            if (hasType) {
                changed = true;
                deleted = true;
                variable.Assign();
            }
        }
        return true;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void updateUsers(DataUser source, String name) {
        try {
            // Example: a user's dataChanged calls updateUsers again, the counter reaches 2 and the
            // inner call returns at once; the finally block brings it back to 0 so the next outer
            // call runs normally.
            if (++updateDepth <= 1) {
                if (source != null && !users.contains(source)) users.add(source);
                Iterator<DataUser> iterator = users.iterator();
                while (iterator.hasNext()) {
                    DataUser user = iterator.next();
                    // The source is skipped so the object that reported the change is not told
                    // about it again.
                    if (user != source) user.dataChanged(name, variable);
                }
            }
        }
        catch (Exception e) {
            // An exception from any listener is reported here and ends the loop, so later users
            // are not notified in this call.
            ErrorReport.process(e);
        }
        finally {
            --updateDepth;
        }
    }

    /**
     * Remove this provided {@link DataUser} from the <code>DataItem</code>
     *
     * @param user The {@link DataUser} to be removed
     */
    public void removeUser(DataUser user) {
        if (user != null) {
            users.remove(user);
        }
    }

    /** {@inheritDoc} */
    public boolean equals(Object obj) {
        // Compares the flags and the variable only; users and update depth play no part.
        if (!(obj instanceof DataItem)) return false;
        DataItem item = (DataItem)obj;
        if (item.changed != changed) return false;
        if (item.deleted != deleted) return false;
        boolean b = item.variable.equals(variable);
        return b;
    }
}
