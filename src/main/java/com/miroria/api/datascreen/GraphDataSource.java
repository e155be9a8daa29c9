package com.miroria.api.datascreen;

import com.miroria.api.chart.Chart;
import com.miroria.api.data.Unit;

/**
 * Defines the methods needed to add graph data sources to chartable items like radio buttons
 */

public interface GraphDataSource {

    /**
     * Returns the name of the item.
     *
     * @return String the name of the item.
     */

    String getSourceName();

    /**
     * Returns the item's value.
     *
     * @return <B>Object</B> the item's contents.
     *
     */
    Object getSourceValue();
    /**
     * Returns the key for this Graph Source (Optional)
     *
     * @return <B>String</B> the graph source id.
     *
     */
    String getSourceId();
    /**
     * Returns the measurement units for this Graph Source (Optional)
     *
     * @return <B>Unit</B> the measurement units.
     *
     */
    Unit getSourceUnits();

    Chart getChart();

    String getChartName();

}
