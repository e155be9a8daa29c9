package com.miroria.api.print.framework;

/**
 * Horizontal alignment of text in a paragraph or a table column.
 */
public enum PFAlignment {
    LEFT_JUSTIFIED(0), RIGHT_JUSTIFIED(1), CENTER_JUSTIFIED(2);

    private final int id;

    PFAlignment(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static PFAlignment getInstance(int id) {
        for (PFAlignment a : values())
            if (a.id == id)
                return a;
        return LEFT_JUSTIFIED;
    }

    /**
     * Finds the alignment of an HTML align attribute value (left, right, center); null if none matches.
     */
    public static PFAlignment getInstance(String name) {
        if (name == null)
            return null;
        String n = name.trim().toLowerCase();
        if (n.startsWith("left"))
            return LEFT_JUSTIFIED;
        if (n.startsWith("right"))
            return RIGHT_JUSTIFIED;
        if (n.startsWith("center") || n.startsWith("middle"))
            return CENTER_JUSTIFIED;
        return null;
    }
}
