/*
 * Plain holder binding a day, a size and a left flag to a cycle graph panel.
 */
package com.miroria.app.stimulation;

class UndoEntry {

    final CycleGraphPanel panel;
    int day;
    int size;
    boolean left;

    UndoEntry(final CycleGraphPanel panel, final int i, final int j, final boolean flag) {
        this.panel = panel;
        day = i;
        size = j;
        this.left = flag;
    }
}
