/*
 * Checks Chart's own rules without drawing: how value lists are split, how the automatic range is
 * rounded to nice numbers and can be overridden, and how constructLabel joins the series, sample
 * and value text.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Chart's own rules: value lists, automatic ranges, label text. */
public class ChartTest {

  @Test
  public void stringValuesKeepEmptyFields() {
    // Fields are trimmed but empty ones stay as empty strings, so ",5,, 7 " gives four entries.
    // The "|" case expects a literal split rather than a regex one, and a null list gives null.
    assertArrayEquals(new String[] {"", "5", "", "7"}, Chart.getStringValues(",5,, 7 ", ","));
    assertArrayEquals(new String[] {"a", "b"}, Chart.getStringValues("a | b", "|"));
    assertNull(Chart.getStringValues(null, ","));
  }

  @Test
  public void automaticRangeFollowsDataToNiceNumbers() {
    Chart chart = new Chart();
    // NaN is left out, so the maximum 47 rounds up to 50 and the minimum -13 rounds down to -15.
    chart.setSampleValues(0, new double[] {12, 47, Double.NaN, -13});
    assertEquals(50, chart.getRange(0), 0);
    assertEquals(-15, chart.getLowerRange(0), 0);
    // A fixed range of 20 replaces the automatic one until setRangeAdjusted turns following the
    // data back on, which gives 50 again.
    chart.setRange(0, 20);
    assertEquals(20, chart.getCurrentRange(0), 0);
    chart.setRangeAdjusted(0, true);
    assertEquals(50, chart.getRange(0), 0);
    // reset drops every sample, and the range falls back to 10.
    chart.reset();
    assertEquals(0, chart.getSampleCount());
    assertEquals(10, chart.getRange(0), 0);
  }

  @Test
  public void constructLabelJoinsSeriesSampleAndValue() {
    Chart chart = new Chart();
    chart.setSeriesCount(2);
    chart.setSampleValues(1, new double[] {1234.5});
    chart.setSeriesLabels(new String[] {"A", "B"});
    chart.setSampleLabels(new String[] {"Jan"});
    chart.setSeriesLabelsOn(true);
    chart.setSampleLabelsOn(true);
    chart.setValueLabelsOn(1, true);
    chart.setValueLabelStyle(Chart.BELOW);
    chart.setSampleDecimalCount(-1, 1);
    chart.setLabel("valueLabelPrefix", "$");
    chart.setLabel("valueLabelPostfix_1", " k");
    // A BELOW label for series 1 joins series, sample and value with " : ". The value gets the
    // shared prefix, the series-1 postfix, a thousands comma and one decimal.
    assertEquals("B : Jan : $1,234.5 k", chart.constructLabel(1, 0, true, Chart.BELOW));
    // For series 0, whose value labels are off, called with false, only the sample label is left.
    assertEquals("Jan", chart.constructLabel(0, 0, false, Chart.BELOW));
    chart.setThousandsDelimiter("off");
    chart.setValueLabelStyle(Chart.OVER);
    // With the delimiter off and the OVER style, only the value with its prefix and postfix is
    // expected.
    assertEquals("$1234.5 k", chart.constructLabel(1, 0, true, Chart.OVER));
  }
}
