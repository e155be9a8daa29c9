/*
 * Holds an axis's range, first tick and tick spacing, which subclasses adjust after construction,
 * and turns tick values into label text through formatLabel.
 */
package com.miroria.api.chart;

/**
 * Base class for axis scaling.
 * 
 */
abstract class AxisScale {
  public double min;
  public double max;
  public double start;
  public double step;

  final EmptyGraph graph;
  
  AxisScale(EmptyGraph graph, double min, double max, double start){
	  this.graph = graph;
	  this.min = min;
	  this.max = max;
	  this.start = start;
	  step = computeStep(min, max);
  }
  
  /**
   * The default step splits the span into ten, e.g. 0..50 gives 5. It runs from the base
   * constructor, so an override runs before subclass field initializers.
   */
  protected double computeStep(double min, double max) {
    return (max - min) / 10.0;
  }

  public abstract String formatLabel(double v);
}
