/*
 * Checks the bar chart through rendered pixels and synthetic clicks. findBars scans the painted
 * image column by column for one series colour and groups adjacent columns into bars, and the test
 * compares their heights with the values scaled by the graph's pixels per unit. Click sequences
 * check that a URL opens only on a quick double click on the linked bar. Two further tests check
 * that a bad sampleCount is reported without losing the bars, and that stacked bars stack positive
 * values upward and negative values downward.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class BarChartTest {

  /** The bars of one colour inside the graph, left to right: {left, right, top, bottom} pixels. */
  private static List<int[]> findBars(BufferedImage image, Rectangle graph, int rgb) {
    List<int[]> bars = new ArrayList<int[]>();
    int[] bar = null;
    // Both loops include the right and bottom edges of graphBounds.
    for (int x = graph.x; x <= graph.x + graph.width; x++) {
      int top = -1;
      int bottom = -1;
      for (int y = graph.y; y <= graph.y + graph.height; y++) {
        // Masking drops the alpha byte so that only the RGB values are compared.
        if ((image.getRGB(x, y) & 0xffffff) == (rgb & 0xffffff)) {
          top = top < 0 ? y : top;
          bottom = y;
        }
      }
      // A column without the colour ends the current bar, so the next coloured column starts a new
      // one.
      if (top < 0) {
        bar = null;
      } else if (bar == null) {
        bar = new int[] {x, x, top, bottom};
        bars.add(bar);
      } else {
        bar[1] = x;
        bar[2] = Math.min(bar[2], top);
        bar[3] = Math.max(bar[3], bottom);
      }
    }
    return bars;
  }

  @Test
  public void barHeightsFollowValuesAndClickOpensUrl() throws Exception {
    AppletHarness harness = new AppletHarness("seriesCount", "2", "sampleValues_0", "10,20,30,40",
        "sampleValues_1", "40,30,20,10", "sampleLabels", "Q1,Q2,Q3,Q4", "seriesLabels", "One,Two",
        "legendOn", "true", "chartTitle", "Sales", "url_1_2", "http://example.com/bar12.html");
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 500, 320);
    try {
      BarChart chart = applet.barChart;
      assertSame(chart, applet.chart);
      BufferedImage image = AppletHarness.paint(chart);
      Rectangle graph = chart.graphBounds;
      // For example, a graph 200 pixels high showing 0 to 50 gives 4 pixels per unit, so a value
      // of 30 should fill about 120 pixels.
      double pixelsPerUnit = graph.height / (chart.getCurrentRange(0) - chart.getCurrentLowerRange(0));
      double[][] values = {{10, 20, 30, 40}, {40, 30, 20, 10}};
      List<int[]>[] bars = new List[2];
      for (int s = 0; s < 2; s++) {
        bars[s] = findBars(image, graph, chart.getSampleColor(s).getRGB());
        assertEquals(4, bars[s].size());
        for (int i = 0; i < 4; i++) {
          int[] bar = bars[s].get(i);
          // the fill is the bar less its outline's bottom row
          assertEquals(values[s][i] * pixelsPerUnit, bar[3] - bar[2] + 2, 2);
        }
      }
      // a url opens on a double click: two quick clicks on the same bar
      int[] bar02 = bars[0].get(2);
      // Two quick clicks on series 0, sample 2, which has no url, must open nothing.
      AppletHarness.click(chart, (bar02[0] + bar02[1]) / 2, (bar02[2] + bar02[3]) / 2);
      AppletHarness.click(chart, (bar02[0] + bar02[1]) / 2, (bar02[2] + bar02[3]) / 2);
      assertEquals(0, harness.shown.size());  // no URL for series 0
      int[] bar12 = bars[1].get(2);
      // Series 1, sample 2 matches url_1_2: the first click opens nothing and the second, as a
      // double click, opens the page.
      AppletHarness.click(chart, (bar12[0] + bar12[1]) / 2, (bar12[2] + bar12[3]) / 2);
      assertEquals(0, harness.shown.size());
      AppletHarness.click(chart, (bar12[0] + bar12[1]) / 2, (bar12[2] + bar12[3]) / 2);
      assertEquals(1, harness.shown.size());
      assertTrue(harness.shown.get(0).toString().startsWith("http://example.com/bar12.html"));
      // Clicks spaced 400 ms apart must not count as a double click, so no second page opens.
      for (int i = 0; i < 2; i++) {
        Thread.sleep(400);
        AppletHarness.click(chart, (bar12[0] + bar12[1]) / 2, (bar12[2] + bar12[3]) / 2);
      }
      assertEquals(1, harness.shown.size());
    } finally {
      harness.stop();
    }
  }

  @Test
  public void invalidSampleCountIsReportedAndTheBarsStillDraw() throws Exception {
    java.io.PrintStream out = System.out;
    java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
    // System.out is redirected so that the loader's "Invalid" message can be checked; the finally
    // block restores it.
    System.setOut(new java.io.PrintStream(printed, true));
    AppletHarness harness = new AppletHarness("sampleCount", "abc", "sampleValues", "10,20,30");
    try {
      ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 400, 300);
      BufferedImage image = AppletHarness.paint(applet.barChart);
      assertTrue(printed.toString().contains("Invalid sampleCount: abc"));
      // Three bars are still drawn, so the count comes from the three values once "abc" is
      // rejected.
      assertEquals(3, findBars(image, applet.barChart.graphBounds, applet.barChart.getSampleColor(0).getRGB()).size());
    } finally {
      System.setOut(out);
      harness.stop();
    }
  }

  private static int seriesAt(BarChart chart, int sample, double value) {
    Rectangle graph = chart.graphBounds;
    // Asks checkSelection what lies at the sample's x and the value's y on axis 0, and returns -1
    // for empty space.
    ChartSample found = chart.checkSelection(new Point(chart.getSampleX(sample, graph), chart.getValueY(value, 0, graph)));
    return found == null ? -1 : found.getSeries();
  }

  @Test
  public void stackedBarsAddUpAndNegativesStackDownwards() {
    BarChart chart = new BarChart();
    chart.setSeriesCount(2);
    chart.setSampleValues(0, new double[] {10, -10});
    chart.setSampleValues(1, new double[] {20, -5});
    chart.setBarType(BarChart.STACKED);
    // Stacked bars need room for 10 + 20 = 30 above zero and -10 + -5 = -15 below it.
    assertTrue(chart.getRange(0) >= 30);  // room for the sums (clustered: the values, 20)
    assertTrue(chart.getLowerRange(0) <= -15);
    chart.setSize(300, 200);
    AppletHarness.paint(chart);
    // For sample 0, series 0 covers 0 to 10, series 1 covers 10 to 30, and nothing is at 35. For
    // sample 1, series 0 covers 0 to -10, series 1 covers -10 to -15, and nothing is at 5.
    assertEquals(0, seriesAt(chart, 0, 5));
    assertEquals(1, seriesAt(chart, 0, 25));
    assertEquals(-1, seriesAt(chart, 0, 35));
    assertEquals(0, seriesAt(chart, 1, -5));
    assertEquals(1, seriesAt(chart, 1, -12));
    assertEquals(-1, seriesAt(chart, 1, 5));
  }
}
