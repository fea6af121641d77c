/*
 * Holds the series, index and raw value of one chart sample, as built by checkSelection; the value
 * is kept only to tell whether the sample has one.
 */
package com.bridalix.chart;

/**
 * <p>One sample of a chart: its series, its index and whether it has a value.
 * It is the item of the ItemEvents that the charts send.</p>
 */
public class ChartSample {
  private int series;
  private int index;
  private double value;

  /**
   * Stores the arguments unchecked; a NaN value makes hasValue false.
   */
  public ChartSample(int series, int index, double value) {
    this.series = series;
    this.index = index;
    this.value = value;
  }

  public int getSeries() {
    return series;
  }

  public int getIndex() {
    return index;
  }

  /** <p>True when the sample holds a value (not NaN).</p> */
  public boolean hasValue() {
    return !Double.isNaN(value);
  }
}
