/*
 * Pairs an index with an integer value for an episode list panel. Its string form is the value
 * alone, so a list shows only the number.
 */
package com.miroria.app.mainframe;

class IntPair {
    final EpisodeListPanel panel;
    int index;
    int value;

    IntPair(EpisodeListPanel panel, int index, int value) {
        this.panel = panel;

        this.index = index;
        this.value = value;
    }

    public String toString() {
        return "" + value;
    }
}
