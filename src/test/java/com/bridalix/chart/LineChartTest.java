/*
 * Tests LineChart in two ways: through a ChartApplet that AppletHarness starts with applet
 * parameters, and directly through setters. Both ways paint into a BufferedImage and then read
 * pixels at the points held in samplePoints. samplePoints is indexed by series, then sample, then
 * 0 for x and 1 for y, and the tests read it only after a paint. The helpers run and inkHeight
 * count pixels of one colour in a small band around a point, so the checks do not depend on exact
 * pixel positions.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class LineChartTest {

  /** Pixels of the colour in the column x between y - 10 and y + 10. */
  private static int run(BufferedImage image, int x, int y, int rgb) {
    int n = 0;
    for (int i = y - 10; i <= y + 10; i++) {
      // Only the low 24 bits are compared, so the alpha byte that getRGB returns never matters.
      n += (image.getRGB(x, i) & 0xffffff) == (rgb & 0xffffff) ? 1 : 0;
    }
    return n;
  }

  @Test
  public void linePageDrawsConnectedWideLinesHighlightsAndClickOpensUrl() throws Exception {
    // "3,5,,6" leaves sample 2 of series 0 empty, and url_0_3 ties a link to series 0, sample 3.
    AppletHarness harness = new AppletHarness("chart", "line", "seriesCount", "2",
        "sampleValues_0", "3,5,,6,4,7", "sampleValues_1", "2,4,3,5,6,3", "connectedLinesOn", "true",
        "sampleHighlightOn", "true", "lineWidth", "3", "url_0_3", "http://example.com/line03.html",
        "singleClickURLOn", "true");
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 500, 320);
    try {
      LineChart chart = applet.lineChart;
      assertSame(chart, applet.chart);
      BufferedImage image = AppletHarness.paint(chart);
      int[][] p = chart.samplePoints[0];
      int blue = chart.getSampleColor(0).getRGB();
      // the line goes over the missing sample 2, three pixels wide
      assertTrue(run(image, p[2][0], (p[1][1] + p[3][1]) / 2, blue) >= 3);
      // a highlight circle (filled with the chart background) sits on each point
      assertEquals(chart.getChartBackground().getRGB(), image.getRGB(p[0][0], p[0][1]));
      // Three pixels above point 0 the circle's ring shows in the series colour.
      assertEquals(blue, image.getRGB(p[0][0], p[0][1] - 3));
      // The click lands 2 pixels right of and 1 above sample 3, so the hit test must accept points
      // near a sample, not only exactly on it.
      AppletHarness.click(chart, p[3][0] + 2, p[3][1] - 1);
      assertEquals(1, harness.shown.size());
      // startsWith is used because the harness records the URL followed by its target.
      assertTrue(harness.shown.get(0).toString().startsWith("http://example.com/line03.html"));
    } finally {
      harness.stop();
    }
  }

  /** Rows from y - 40 to y - 2, within 30 pixels of x, that hold a pixel of the colour. */
  private static int inkHeight(BufferedImage image, int x, int y, int rgb) {
    int rows = 0;
    // Rows stop at y - 2, so the line drawn at y itself is never counted as label ink.
    for (int i = y - 40; i < y - 1; i++) {
      boolean ink = false;
      // Each row is searched over 61 columns centred on x.
      for (int j = x - 30; j <= x + 30; j++) {
        ink |= image.getRGB(j, i) == rgb;
      }
      rows += ink ? 1 : 0;
    }
    return rows;
  }

  @Test
  public void targetLabelStandsAtTheSideItsPositionNamesAndSeriesLabelsTakeTheirFonts() throws Exception {
    // The target line "Goal,5,ff0000" is red at value 5. labelDelimiter ";" splits the series
    // labels and the fonts.
    AppletHarness harness = new AppletHarness("chart", "line", "seriesCount", "2", "sampleValues_0", "8,8,8",
        "sampleValues_1", "2,2,2", "range", "10", "targetValueLine_0", "Goal,5,ff0000",
        "targetLabelsPosition", "right", "seriesLabels", "HH;HH", "labelDelimiter", ";", "seriesLabelsOn", "true",
        "seriesLabelStyle", "over", "seriesLabelFont", "Serif,bold,20", "seriesLabelFont_0", "Serif,bold,36");
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 500, 400);
    try {
      LineChart chart = applet.lineChart;
      BufferedImage image = AppletHarness.paint(chart);
      Rectangle g = chart.graphBounds;
      int red = Color.red.getRGB();
      // With range 10, the value 5 sits halfway up the graph.
      int middle = g.x + g.width / 2, y = chart.getValueY(5, 0, g);
      // Because targetLabelsPosition is right, no red ink is expected 30 pixels in from the left
      // edge, but some is expected 30 pixels in from the right.
      assertEquals(0, inkHeight(image, g.x + 30, y, red));
      assertTrue(inkHeight(image, g.x + g.width - 30, y, red) > 5);
      // seriesLabelFont_0 for series 0, seriesLabelFont for series 1 (else the value label font, 11)
      int black = Color.black.getRGB();
      // The 36-point label above series 0 reaches more than 20 rows, while the 20-point one above
      // series 1 must stay between 10 and 20 rows.
      assertTrue(inkHeight(image, middle, chart.samplePoints[0][1][1], black) > 20);
      int height = inkHeight(image, middle, chart.samplePoints[1][1][1], black);
      assertTrue(height > 10 && height < 20);
    } finally {
      harness.stop();
    }
  }

  @Test
  public void missingValueBreaksLineAndStackedPointsSitAtTheSums() {
    // Without a harness, setSize gives the chart the size that the paint lays out in.
    LineChart chart = new LineChart();
    chart.setSeriesCount(2);
    chart.setSampleValues(0, new double[] {3, 5, Double.NaN, 6});
    chart.setSampleValues(1, new double[] {2, 4, 3, 5});
    chart.setSize(300, 200);
    BufferedImage image = AppletHarness.paint(chart);
    int[][] p = chart.samplePoints[0];
    int blue = chart.getSampleColor(0).getRGB();
    // Connected lines are off here, so no blue pixel lies in the 21 rows around the middle over
    // missing sample 2, while the segment between samples 0 and 1 is drawn.
    assertEquals(0, run(image, p[2][0], (p[1][1] + p[3][1]) / 2, blue));
    assertTrue(run(image, (p[0][0] + p[1][0]) / 2, (p[0][1] + p[1][1]) / 2, blue) > 0);

    chart.setStackedOn(true);
    // Stacked, the range must hold the largest sum, 5 + 6 = 11.
    assertTrue(chart.getRange(0) >= 11);  // room for the sums (unstacked: 6)
    AppletHarness.paint(chart);
    p = chart.samplePoints[1];
    // Series 1 points sit at the sums with series 0, within one pixel: 2 + 3 at sample 0 and 5 + 6
    // at sample 3.
    assertEquals(chart.getValueY(2 + 3, 0, chart.graphBounds), p[0][1], 1);
    assertEquals(chart.getValueY(5 + 6, 0, chart.graphBounds), p[3][1], 1);
    // no point where the series below has no value
    ChartSample found = chart.checkSelection(new Point(p[3][0], p[3][1]));
    assertEquals(1, found.getSeries());
    // Series 0 is NaN at sample 2, so series 1 has no point there either, and a click at the value
    // 3 hits nothing.
    assertNull(chart.checkSelection(new Point(p[2][0], chart.getValueY(3, 0, chart.graphBounds))));
  }
}
