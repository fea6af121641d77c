/*
 * Holds the grid of values by series and sample, with its labels and colours; resize and clear
 * keep the arrays and the two counts in step.
 */
package com.bridalix.chart;

import java.awt.Color;

/**
 * <p>The sample data shared by the bar, line and pie chart of one applet: the values
 * [series][sample] (NaN = missing), sample labels, series labels and sample colours.</p>
 */
public class ChartData {
  int seriesCount = 1;
  int sampleCount = 0;
  double[][] values = new double[1][0];
  String[] sampleLabels = new String[0];
  String[] seriesLabels = new String[1];
  Color[] sampleColors;

  /** <p>Resizes the data, keeping the values that still fit; new values are NaN.</p> */
  void resize(int series, int samples) {
    // At least one series always remains; resizing 2x5 to 3x4 keeps the first four values of each
    // old row and fills the third row with NaN.
    series = Math.max(series, 1);
    samples = Math.max(samples, 0);
    double[][] v = new double[series][samples];
    for (int i = 0; i < series; i++) {
      java.util.Arrays.fill(v[i], Double.NaN);
      if (i < values.length) {
        System.arraycopy(values[i], 0, v[i], 0, Math.min(samples, values[i].length));
      }
    }
    values = v;
    sampleLabels = java.util.Arrays.copyOf(sampleLabels, samples);
    seriesLabels = java.util.Arrays.copyOf(seriesLabels, series);
    seriesCount = series;
    sampleCount = samples;
  }

  /** <p>Clears all content (one series, no samples).</p> */
  void clear() {
    // Emptying the labels first makes resize copy them to one null entry, so no old series label
    // survives.
    seriesLabels = new String[0];
    sampleColors = null;
    resize(1, 0);
  }
}
