/*
 * Tests the time line chart of the ext package and the spline chart. clickPlot starts a
 * TimeLineChartApplet with the given parameters and paints it. It then clicks at a stored sample
 * point of series 0 and returns the first document the harness was asked to show, or null,
 * stopping the harness in every case. The remaining tests call TimeLineChart setters directly, or
 * count pixels of the series colour in a painted spline.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridalix.chart.ext.TimeLineChart;
import com.bridalix.chart.ext.TimeLineChartApplet;
import java.awt.image.BufferedImage;
import org.junit.Test;

/** Time line labels, links, bad plots and reset; the spline's curve and its stacked 3D bands. */
public class TimeLineChartTest {

  /**
   * The chart drawn is theChart, but the points come from lineChart's samplePoints, so both must
   * hold the same layout after the paint.
   */
  private static String clickPlot(int sample, String... params) throws Exception {
    AppletHarness harness = new AppletHarness(params);
    ChartApplet applet = (ChartApplet)harness.start(new TimeLineChartApplet(), 400, 300);
    try {
      AppletHarness.paint(applet.theChart);
      int[] p = applet.lineChart.samplePoints[0][sample];
      AppletHarness.click(applet.theChart, p[0], p[1]);
      return harness.shown.isEmpty() ? null : (String)harness.shown.get(0);
    } finally {
      harness.stop();
    }
  }

  @Test
  public void linksAreFoundByTheTimeLabelAsWritten() throws Exception {
    // A step of 86400 s starting on 31-Dec-2003 makes sample 1 fall on 01-Jan-2004. Its link is
    // looked up under that date written in the input format.
    String shown = clickPlot(1, "timeFormatInputLocale", "en,us", "timeFormatInput", "dd-MMM-yyyy",
        "lowerTime", "31-Dec-2003", "upperTime", "03-Jan-2004", "timeScale", "86400",
        "timeplots_0", "01-Jan-2004|5", "url_01-Jan-2004", "jan.html", "singleClickURLOn", "true");
    assertTrue(shown, shown.endsWith("jan.html _self"));
    // Without an input format, times are plain numbers, and url_1000 is matched by the plot's time
    // text "1000".
    shown = clickPlot(1, "lowerTime", "0", "upperTime", "10000", "timeplots_0", "1000|5,2000|6",
        "url_1000", "a.html", "singleClickURLOn", "true");
    assertTrue(shown, shown.endsWith("a.html _self"));
  }

  @Test
  public void timeLabelsRoundAsThePlotsAndSeparateOnlyPrintedLabels() {
    TimeLineChart chart = new TimeLineChart();
    chart.setTimeFormatInput("HH:mm:ss");
    chart.setTimeFormatOut("HH:mm");
    chart.setLowerTime("00:00:00");
    chart.setUpperTime("00:02:00");
    // A 0.7 s step from 00:00:00 puts sample 90 at 63 s, the time of the 00:01:03 plot.
    chart.setTimeScale(0.7);
    chart.setSeriesLabels(new String[] {"S0"});
    chart.setTimePlots(0, new String[] {"00:01:03|5"});
    // The label made by sample keeps the input format, seconds included.
    assertEquals("00:01:03", chart.createTimeLabelBySample(90));
    chart.setSeriesLabelsOn(true);
    chart.setSeriesLabelStyle(Chart.BELOW);
    chart.setTimeLabels(new String[] {"00:00:07"});
    // constructLabel uses the output format, so sample 90 reads 00:01. Sample 10, at 7 s where a
    // time label is set, expects only "S0" with no separator.
    assertEquals("S0 : 00:01", ((Chart)chart).constructLabel(0, 90, true, Chart.BELOW));
    assertEquals("S0", ((Chart)chart).constructLabel(0, 10, true, Chart.BELOW));
  }

  @Test
  public void plotsThatDoNotParseAndWhatCameBeforeAResetAreLeftOut() {
    TimeLineChart chart = new TimeLineChart();
    chart.setTimeFormatOut("s");
    chart.setUpperTime("30000");
    chart.setTimeScale(1);
    // The plot "x" cannot be parsed, so it is left out, and sample 0 has no value.
    chart.setTimePlots(0, new String[] {"10000|4", "x|18"});
    assertTrue(Double.isNaN(chart.getSampleValue(0, 0)));
    chart.reset();
    chart.setTimeScale(1);
    // After reset, the times are back at their defaults, which with a 1 s step give a single
    // sample.
    assertEquals(1, chart.getSampleCount());
    chart.setUpperTime("30000");
    chart.setTimeScale(1);
    chart.setTimePlots(0, new String[] {"20000|5"});
    // Plain numbers count milliseconds here: 20000 with a 1 s step is sample 20, printed as "20"
    // under the format "s". Sample 10 held a plot only before the reset, so its label is empty.
    assertEquals("", ((Chart)chart).constructLabel(0, 10, true, Chart.BELOW));
    assertEquals("20", ((Chart)chart).constructLabel(0, 20, true, Chart.BELOW));
  }

  @Test
  public void splineCurvesOverTheChordBetweenTwoEqualSamples() throws Exception {
    AppletHarness harness = new AppletHarness("chart", "spline", "sampleValues", "10,40,40,10", "range", "50");
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 400, 300);
    BufferedImage image = AppletHarness.paint(applet.theChart);
    int[][] p = applet.lineChart.samplePoints[0];
    // Samples 1 and 2 are both 40, so the straight chord between them lies at p[1][1]. The scan
    // goes down from the top, and top keeps the chord's y until the first pixel of the series
    // colour ends the loop.
    int x = (p[1][0] + p[2][0]) / 2, top = p[1][1];
    for (int y = 0; y < image.getHeight() && top == p[1][1]; y++) {
      top = image.getRGB(x, y) == applet.theChart.getSampleColor(0).getRGB() ? y : top;
    }
    harness.stop();
    // The curve must rise more than 3 pixels above the chord.
    assertTrue("curve top " + top + ", chord " + p[1][1], top < p[1][1] - 3);
  }

  @Test
  public void stackedSplineIn3DPaintsNoBandForAZeroSeries() throws Exception {
    AppletHarness harness = new AppletHarness("chart", "spline", "seriesCount", "2", "sampleValues_0", "40,40,40", "range", "50",
        "sampleValues_1", "0,0,0", "stackedOn", "true", "3dModeOn", "true", "seriesLineOff", "true,false");
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 400, 300);
    BufferedImage image = AppletHarness.paint(applet.theChart);
    // Series 1 is all zero, so stacked on series 0 its band spans no height; only a few stray
    // pixels of its colour are tolerated.
    int band = applet.theChart.getSampleColor(1).getRGB(), count = 0;
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        count += image.getRGB(x, y) == band ? 1 : 0;
      }
    }
    harness.stop();
    assertTrue("band pixels: " + count, count < 50);
  }
}
