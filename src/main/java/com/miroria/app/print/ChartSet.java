package com.miroria.app.print;

/** A named set of charts; its spec lists the charts as "chart[,parameter]" separated by ';'. */
public class ChartSet {
    final String id;
    final String chartSpec;

    public ChartSet(String id, String chartSpec) {
        this.id = id;
        this.chartSpec = chartSpec;
    }

    @Override
    public String toString() {
        return id;
    }
}
