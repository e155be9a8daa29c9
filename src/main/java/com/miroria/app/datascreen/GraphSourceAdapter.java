/*
 * Exposes an action button's field name, units, chart and label through the GraphDataSource
 * interface; the source name and value are always null.
 */
package com.miroria.app.datascreen;

import com.miroria.api.chart.Chart;
import com.miroria.api.data.Unit;
import com.miroria.api.datascreen.GraphDataSource;

class GraphSourceAdapter implements GraphDataSource
{
	final ActionButton graphField;

	GraphSourceAdapter(ActionButton graphField)
	{
		this.graphField = graphField;
	}

	public String getSourceName()
	{
		return null;
	}

	public Object getSourceValue()
	{
		return null;
	}

	public String getSourceId()
	{
		return graphField.fieldName;
	}

	public Unit getSourceUnits()
	{
		return graphField.units;
	}

	public Chart getChart()
	{
		return graphField.chart;
	}

	public String getChartName()
	{
		return graphField.label;
	}
}
