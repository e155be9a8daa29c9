package com.miroria.app.stimulation;

class UndoEntry {

    final CycleGraphPanel panel;
    int day;
    int value;
    boolean flag;

    UndoEntry(final CycleGraphPanel panel, final int i, final int j, final boolean flag) {
        this.panel = panel;
        day = i;
        value = j;
        this.flag = flag;
    }
}
