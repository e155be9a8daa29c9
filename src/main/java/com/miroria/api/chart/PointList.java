package com.miroria.api.chart;

import java.util.Vector;

/** A list of points belonging to one series. */
class PointList extends Vector<XYPoint> {

	/** The series index. */
	int seriesIndex;

	/** The graph data this point list belongs to. */
	final GraphData graphData;

	/**
	 * Constructor.
	 * @param graphData the graph data
	 * @param index the series index
	 */
	PointList(GraphData graphData, int index) {
		// The list starts empty, and index is stored as given with no range check. Vector
		// synchronizes each access.
		super();
		this.graphData = graphData;
		seriesIndex = index;
	}

}
