package com.miroria.app.mainframe;

/**
 * Helper class. Stores a value and its associated index.
 */
class IndexedValue {
    IndexedValue(EpisodeSelectPanel episodePanel, int index, int value) {
        this.episodePanel = episodePanel;
        this.index = index;
        this.value = value;
    }

    public String toString() {
        return "" + this.value;
    }

    final EpisodeSelectPanel episodePanel;
    int index, value;
}
