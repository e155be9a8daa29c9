package org.telralin;

import java.util.ArrayList;

/**
 * A list of item names, written as one comma separated line.
 */
class ItemList extends ArrayList<String> {

    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return String.join(", ", this);
    }
}
