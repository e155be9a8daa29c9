package com.miroria.app.print.source;

import com.miroria.api.utils.AResource;

/**
 * <p/>A class to cache chart information entries while
 * the charts of a chart set are collected.
 */
class ChartNode {

    final SQLSource source;
    int id = 0;
    int parentId = 0;
    String condition = null;

    /**
     * Creates a chart entry.
     */
    ChartNode(
            SQLSource source,
            int id,
            int parentId,
            String condition
    ) {
        final boolean flipped = SQLSource.flipped;
        this.source = source;
        this.id = id;
        this.parentId = parentId;
        this.condition = condition;
        if (flipped) {
            AResource.verbose = !AResource.verbose;
        }
    }
}
