package com.miroria.api.chart;

import java.util.Map;

/**
 * Source of chart specifications and conditions for a chart.
 */
public interface ChartSource {

    /**
     * Gets the chart specification for the chart with the
     * given id.
     * @param id identifier for chart to lookup
     * @return specification string for the chart
     */
    String getChartById(int id);

    /**
     * Gets the chart specification for the chart with the
     * given name.
     * @param name name associated with the chart to lookup
     * @return specification string for the chart
     */
    String getChartByName(String name);

    /**
     * Checks whether a chart with the given name exists.
     * @param name name associated with the chart
     * @return true if such a chart exists
     */
    boolean existsChartWithName(String name);

    /**
     * Gets all of the conditions/values associated with this
     * environment.
     * @return map containing keys=conditions names, and
     *   values=values for those conditions
     */
    Map<String, String> getConditions();
}
