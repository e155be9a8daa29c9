/*
 * Stores chart series as a Vector of PointList objects, one per addSeries call, addressed by their
 * position in that Vector; points are added, read and cleared per series.
 */
package com.miroria.api.chart;

import java.util.Vector;

public class GraphData {
    protected Vector<PointList> series = new Vector();

    public GraphData() {
    }

    public void addSeries(int seriesIndex) {
        this.series.addElement(new PointList(this, seriesIndex));
    }

    /**
     * Returns the number passed to addSeries for the series at this position, which need not equal
     * the position.
     */
    public int getSymbol(int seriesIndex) {
        PointList seriesPts = this.series.elementAt(seriesIndex);
        return seriesPts.seriesIndex;
    }

    public void addPoint(int seriesIndex, XYPoint pt) {
        PointList seriesPts = this.series.elementAt(seriesIndex);
        seriesPts.addElement(pt);
    }

    public void removePoints(int seriesIndex) {
        PointList seriesPts = this.series.elementAt(seriesIndex);
        seriesPts.removeAllElements();
    }

    public XYPoint getPoint(int seriesIndex, int index) {
        // A series past the end gives null, while a negative series index throws from
        // Vector.elementAt.
        if (seriesIndex >= this.series.size()) {
            return null;
        } else {
            PointList seriesPts = this.series.elementAt(seriesIndex);
            return seriesPts.elementAt(index);
        }
    }

    public int getSeriesCount() {
        return this.series.size();
    }

    public int getSeriesLength(int seriesIndex) {
        if (Chart.toggled) {
            return this.series.elementAt(seriesIndex).size();
        }
        // Out-of-range series count as empty (0) unless Chart.toggled is set, in which case
        // elementAt is called directly.
        if (seriesIndex < this.series.size()) {
            PointList seriesPts = this.series.elementAt(seriesIndex);
            return seriesPts.size();
        } else {
            return 0;
        }
    }
}
