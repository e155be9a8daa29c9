package com.miroria.api.framework.xml.transaction;

import java.util.ArrayList;

/** A set of named values: the attributes of a query or the fields of one patient record. */
public class AttributeSet extends ArrayList<NamedValue> {

    private static final long serialVersionUID = 1L;

    /** Sets the value of the name, replacing an earlier value of it. */
    public void setAttribute(String name, Object value) {
        for (int i = 0; i < size(); i++) {
            if (get(i).getName().equals(name)) {
                set(i, new NamedValue(name, value));
                return;
            }
        }
        add(new NamedValue(name, value));
    }
}
