package com.miroria.api.print.framework;

/**
 * A tab stop of a report: its distance from the left margin and its kind (the alignment of the text at the stop).
 */
public class PFTab {

    private final PFUnit position;
    private final char type;

    public PFTab(PFUnit position, char type) {
        this.position = position;
        this.type = type;
    }

    public PFUnit getPosition() {
        return position;
    }

    public char getType() {
        return type;
    }
}
