/*
 * Starts the time line and plotter charts from applet parameters through AppletHarness, paints
 * them, and checks where points land and which link a click opens. find tries every pixel of the
 * graph with checkSelection, so a sample is located by hit testing rather than by stored
 * coordinates. It fails the test when a sample has no hit area.
 */
package com.bridalix.chart.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridalix.chart.AppletHarness;
import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.ChartSample;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class ChartDataLoaderExtTest {

  /** The point of the graph where checkSelection gives that sample of series 0. */
  private static Point find(TimeLineChart chart, int sample) {
    Rectangle g = chart.graphBounds;
    // Both bounds are inclusive, so the right and bottom edges are tried as well.
    for (int x = g.x; x <= g.x + g.width; x++) {
      for (int y = g.y; y <= g.y + g.height; y++) {
        ChartSample s = chart.checkSelection(new Point(x, y));
        if (s != null && s.getSeries() == 0 && s.getIndex() == sample) {
          return new Point(x, y);
        }
      }
    }
    throw new AssertionError("sample " + sample + " not drawn");
  }

  @Test
  public void timeLineDrawsValuesAtTheirTimesAndOpensTimeUrl() throws Exception {
    AppletHarness harness = new AppletHarness("chart", "time_line", "timeFormatInput", "HH:mm",
        "lowerTime", "12:00", "upperTime", "13:00", "timeScale", "300",
        "timeplots_0", "12:00|3,12:15|7,12:40|5", "autoTimeLabelsOn", "true",
        "url_0_12:15", "http://example.com/t.html", "singleClickURLOn", "true");
    ChartApplet applet = (ChartApplet)harness.start(new TimeLineChartApplet(), 500, 300);
    try {
      TimeLineChart chart = (TimeLineChart)applet.chart;
      // 12:00 to 13:00 in steps of 300 s gives 3600 / 300 + 1 = 13 samples.
      assertEquals(13, chart.getSampleCount());
      AppletHarness.paint(chart);
      // 12:00, 12:15 and 12:40 are samples 0, 3 and 8. With values 3, 7 and 5, sample 3 sits
      // highest on screen and sample 0 lowest.
      Point p0 = find(chart, 0), p3 = find(chart, 3), p8 = find(chart, 8);
      assertTrue(p0.x < p3.x && p3.x < p8.x);
      assertTrue(p3.y < p8.y && p8.y < p0.y);
      assertEquals("12:15", chart.getSampleLabel(3));
      AppletHarness.click(chart, p3.x, p3.y);
      // url_0_12:15 names series 0 and the time as written, not the sample index.
      assertEquals(Arrays.asList("http://example.com/t.html _self"), harness.shown);
    } finally {
      harness.stop();
    }
  }

  @Test
  public void plotterSkipsPointWithoutYAndOpensSampleUrl() throws Exception {
    AppletHarness harness = new AppletHarness("chart", "plotter", "seriesCount", "2",
        "plots_0", "10|10,20|30,30|20,40|50,50|40", "plots_1", "15|60,25|70,7,35|80,45|90,55|95",
        "XUpperRange", "60", "YUpperRange", "100", "url_1_2", "http://example.com/p.html",
        "singleClickURLOn", "true", "labelDelimiter", ";", "seriesLabels", "Up, left;Down, right",
        "displayVersion", "true");
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 500, 300);
    try {
      PlotterChart chart = (PlotterChart)applet.plotterChart;
      // The lone "7" has no y, so five of the six entries of plots_1 remain.
      assertEquals(5, chart.getPlots(1).length);
      // With ";" as the delimiter, the commas stay inside each series label.
      assertEquals("Up, left", chart.getSeriesLabel(0));
      BufferedImage image = AppletHarness.paint(chart);
      assertEquals(Color.white.getRGB(), image.getRGB(499, 1));  // the version line's band
      Rectangle g = chart.getGraphBounds();
      // point 2 of series 1 is 35|80 once "7" is left out
      int x = g.x + (int)Math.round(g.width * 35 / 60.0);
      int y = g.y + g.height - (int)Math.round(g.height * 80 / 100.0);
      AppletHarness.click(chart, x, y);
      assertEquals(Arrays.asList("http://example.com/p.html _self"), harness.shown);
    } finally {
      harness.stop();
    }
  }
}
