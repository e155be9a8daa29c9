package com.miroria.app.audit2;

import com.miroria.api.chart.Chart;

/** Entry of the chart list: a reference chart of the panel's value type. */
class ChartComboItem
{
    final Audit2DistributionPanel panel;
    final Chart chart;
    final String name;

    ChartComboItem(Audit2DistributionPanel panel, Chart chart, String name)
    {
        this.panel = panel;
        this.chart = chart;
        this.name = name;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
