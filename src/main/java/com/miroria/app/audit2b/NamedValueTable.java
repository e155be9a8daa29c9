/*
 * A Hashtable from String names to AnalyteStats that also keeps the chart panel passed at
 * construction.
 */
package com.miroria.app.audit2b;

import java.util.Hashtable;

class NamedValueTable extends Hashtable<String,AnalyteStats> {

	NamedValueTable(ImageCanvas chartPanel) {
		super();
		this.chartPanel = chartPanel;
	}

	private final ImageCanvas chartPanel;
}
