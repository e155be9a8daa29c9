package com.miroria.api.chart;

import java.text.DateFormat;
import java.util.Date;

/**
 * Scaling for dates.  
 * 
 * All the date specific logic goes here, and is handled in a 
 * fairly simple manner.
 */
class DateScale extends AxisScale {
  final long dayMillis = 86400000L;
  final long weekMillis = 604800000L;
  
  DateFormat dateFormat;

  DateScale(EmptyGraph graph, double min, double max, double start) {
	super(graph, min, max, start);
    alignToWeeks();
  }

  /**
   * Align range and step to whole weeks. Assert step is positive.
   */
  private void alignToWeeks() {
    dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    boolean boundedBelow = true;

    if (Math.abs(max - min) < weekMillis) {
      min -= 4 * weekMillis;
      max += 4 * weekMillis;
      boundedBelow = false;
    }

    min = Math.floor(min / weekMillis) * weekMillis;
    max = Math.ceil(max / weekMillis) * weekMillis;
    min -= 3 * dayMillis;
    max += 3 * dayMillis;

    step = computeStep(min, max);

    step = Math.ceil(step / weekMillis) * weekMillis;

   
    if (boundedBelow) {
      min -= step;
      max += step;
    }

    start = min;

    assert (step > 0.00001);
  }

  @Override
  public String formatLabel(double v) {
	Date date = new Date((long) v);
	return dateFormat.format(date);
  }
}
