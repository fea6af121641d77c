/*
 * Drives PlotterChart without an applet. Most tests set data through setters, paint at 300 by 200
 * through AppletHarness.paint, and compare the whole pixel arrays of two charts, so two ways of
 * giving the same data must give identical images. count tallies the pixels of one colour in a
 * rectangle, and mouse sends a button-1 event with a click count of 1 straight to the chart. Some
 * tests change state shared across the JVM, namely the angled-label cache size and the
 * java.version property, and put it back in finally blocks.
 */
package com.bridalix.chart.ext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bridalix.chart.AppletHarness;
import com.bridalix.chart.Chart;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import org.junit.Test;

/**
 * <p>PlotterChart painted into an image or driven through its public calls: reset, point sizes,
 * selection, hidden series, layout and zoom, reversed ranges, images made without a peer, the
 * rotated-label cache, the version line.</p>
 */
public class PlotterChartTest {

  private static BufferedImage paint(PlotterChart chart) {
    chart.setSize(300, 200);
    return AppletHarness.paint(chart);
  }

  private static int[] pixels(PlotterChart chart) {
    // Reading with a scan width of 300 gives the pixels row by row in one array, ready for
    // assertArrayEquals.
    return paint(chart).getRGB(0, 0, 300, 200, null, 0, 300);
  }

  /** Counts the pixels of the area that are not of the given colour (or are, when same is true). */
  private static int count(BufferedImage image, Rectangle area, Color color, boolean same) {
    int n = 0;
    for (int y = area.y; y < area.y + area.height; y++) {
      for (int x = area.x; x < area.x + area.width; x++) {
        // Alpha is masked off, and the match is compared with same, so one loop counts either
        // matches or mismatches.
        if (((image.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) == same) n++;
      }
    }
    return n;
  }

  private static void mouse(PlotterChart chart, int id, int x, int y) {
    chart.dispatchEvent(new MouseEvent(chart, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void resetChartIsLikeANewOne() {
    PlotterChart chart = new PlotterChart();
    chart.setXLowerRange(-50);
    chart.setXCurrentLowerRange(-10);
    chart.setXRangeDecimalCount(2);
    chart.setLocale(Locale.GERMANY);
    // formatNumber runs once under the German locale before reset. The final check expects the
    // reset chart to format 1234.5 exactly as a new chart does.
    chart.formatNumber(1, 1);
    chart.reset();
    PlotterChart fresh = new PlotterChart();
    assertEquals(fresh.getXLowerRange(), chart.getXLowerRange(), 0);
    assertEquals(fresh.getXCurrentLowerRange(), chart.getXCurrentLowerRange(), 0);
    assertEquals(fresh.getXRangeDecimalCount(), chart.getXRangeDecimalCount());
    assertEquals(fresh.getChartForeground(), chart.getChartForeground());
    assertEquals(fresh.formatNumber(1234.5, 1), chart.formatNumber(1234.5, 1));
  }

  @Test
  public void pointSizesFollowTheirPoints() {
    PlotterChart sorted = new PlotterChart();
    // Plots are sorted by x, and the sizes follow their points. The one size, 9, belongs to {3,
    // 30} and moves with it to index 2, while points without a size get 0.
    sorted.setPlots(0, new double[][] {{3, 30}, {1, 10}, {2, 20}}, new int[] {9});
    PlotterChart expected = new PlotterChart();
    expected.setPlots(0, new double[][] {{1, 10}, {2, 20}, {3, 30}}, new int[] {0, 0, 9});
    assertArrayEquals(pixels(expected), pixels(sorted));
    // A size beyond the last point, such as 6 here, must change nothing.
    sorted.setPlots(0, new double[][] {{1, 1}, {2, 2}}, new int[] {4, 5, 6});
    PlotterChart shorter = new PlotterChart();
    shorter.setPlots(0, new double[][] {{1, 1}, {2, 2}}, new int[] {4, 5});
    assertArrayEquals(pixels(shorter), pixels(sorted));

    PlotterChart appended = new PlotterChart();
    appended.setPlots(0, new double[][] {{1, 1}, {2, 2}, {3, 3}});
    // The second setPlots replaces the three points, and setPlot then adds {5, 5} with size 12.
    appended.setPlots(0, new double[][] {{1, 1}});
    appended.setPlot(0, 5, 5, 12);
    expected.setPlots(0, new double[][] {{1, 1}, {5, 5}}, new int[] {0, 12});
    assertArrayEquals(pixels(expected), pixels(appended));

    PlotterChart unsorted = new PlotterChart();
    // With sorting off, getPlots shows setPlot putting the new point first, yet the image must
    // equal the sorted data with the sizes still on their points.
    unsorted.setPlotSortingOn(0, false);
    unsorted.setPlots(0, new double[][] {{5, 5}, {1, 1}}, new int[] {7, 0});
    unsorted.setPlot(0, 3, 3, 12);
    assertArrayEquals(new double[][] {{3, 3}, {5, 5}, {1, 1}}, unsorted.getPlots(0));
    expected.setPlots(0, new double[][] {{1, 1}, {3, 3}, {5, 5}}, new int[] {0, 12, 7});
    assertArrayEquals(pixels(expected), pixels(unsorted));
  }

  @Test
  public void lineCrossingAReversedRangeFromEdgeToEdgeIsDrawn() {
    PlotterChart chart = new PlotterChart();
    chart.setXLowerRange(100);
    chart.setXUpperRange(0);
    // The x range runs backwards from 100 to 0, and both points lie outside it. More than 100
    // pixels of the series colour show that the segment is still drawn across the graph.
    chart.setPlots(0, new double[][] {{-100, 20}, {200, 80}});
    chart.setConnectedLinesOn(0, true);
    BufferedImage image = paint(chart);
    assertTrue(count(image, chart.getGraphBounds(), chart.getSeriesColor(0), true) > 100);
  }

  @Test
  public void imagesAreMadeWithoutAPeerMoreThanOnce() {
    PlotterChart chart = new PlotterChart();
    // The second call must give an image as well.
    assertNotNull(chart.createImage_oldstyle(10, 10));
    assertNotNull(chart.createImage_oldstyle(10, 10));
    // a runtime without BufferedImage takes the same way
    String version = System.getProperty("java.version");
    // The property is global to the JVM, so it is restored in finally even when an assertion
    // fails.
    System.setProperty("java.version", "1.1.8");
    try {
      chart = new PlotterChart();
      assertNotNull(chart.createImage(10, 10));
      assertNotNull(chart.createImage(10, 10));
    } finally {
      System.setProperty("java.version", version);
    }
  }

  @Test
  public void selectionIsClearedByDeselectAndByRemovingItsSeries() {
    PlotterChart chart = new PlotterChart(3);
    chart.setSelection(0, -1, true);
    chart.setSelection(0, -1, false);
    assertFalse(chart.isSelected(0));
    chart.setSelection(2, -1, true);
    // Series 2 is removed while selected; after the next paint, isSelected(2) must be false.
    chart.setSeriesCount(2);
    paint(chart);
    assertFalse(chart.isSelected(2));
  }

  @Test
  public void hiddenSeriesIsNeitherHitNorLabelled() {
    PlotterChart chart = new PlotterChart(2);
    chart.setPlots(1, new double[][] {{50, 50}});
    chart.setPlotLabelsOn(true);
    chart.setPlotLabels(1, new String[] {"HIDDEN"});
    // With the bottom range labels off, the strip below the graph, 10 pixels in from each side,
    // must hold only background unless a plot label is drawn there.
    chart.setRangeOn(PlotterChart.BOTTOM, false);
    chart.setSeriesOn(1, false);
    BufferedImage image = paint(chart);
    Rectangle graph = chart.getGraphBounds();
    Rectangle below = new Rectangle(graph.x + 10, graph.y + graph.height + 1, graph.width - 20, 199 - graph.y - graph.height);
    assertEquals(0, count(image, below, chart.getBackground(), false));
    // The release over the graph's centre must not select hidden series 1.
    mouse(chart, MouseEvent.MOUSE_RELEASED, graph.x + graph.width / 2, graph.y + graph.height / 2);
    assertFalse(chart.isSelected(1));
  }

  @Test
  public void layoutKeepsRangeLabelsInsideAndDragZooms() throws InterruptedException {
    PlotterChart chart = new PlotterChart();
    chart.setFont("plotLabelFont", new Font("Arial", Font.PLAIN, 30));
    chart.setXRangeLabel(50, "Label");
    chart.setXRangeLabelsColor(Color.red);
    chart.setSize(300, 200);
    // The image is 60 rows taller than the chart, so anything drawn past its 200-pixel height
    // would show. The 30-point red range label must land only above row 200.
    BufferedImage image = new BufferedImage(300, 260, BufferedImage.TYPE_INT_RGB);
    chart.render(image.getGraphics(), false);
    assertTrue(count(image, new Rectangle(0, 0, 300, 200), Color.red, true) > 0);
    assertEquals(0, count(image, new Rectangle(0, 200, 300, 60), Color.red, true));

    chart.setZoomOn(true);
    Rectangle graph = chart.getGraphBounds();
    int x = graph.x + graph.width / 2, y = graph.y + graph.height / 2;
    mouse(chart, MouseEvent.MOUSE_PRESSED, x, y);
    mouse(chart, MouseEvent.MOUSE_DRAGGED, x + 50, y + 40);
    Thread.sleep(150);
    mouse(chart, MouseEvent.MOUSE_RELEASED, x + 50, y + 40);
    // After the drag zoom, the left graph inset is expected to read -1 and the lower x range to
    // have moved above 0.
    assertEquals(-1, chart.getGraphInsets().left);
    assertTrue(chart.getXCurrentLowerRange() > 0);
  }

  @Test
  public void angledLabelCacheStaysWithinItsSize() {
    PlotterChart chart = new PlotterChart();
    chart.setXRangeLabels(new double[] {20, 50, 80}, new String[] {"AA", "BB", "CC"});
    chart.setLabelAngle("xRangeLabelAngle", 90);
    // The cache size is static, so every chart shares it; it is set back to 100 in finally.
    Chart.setLabelAngleCacheSize(2);
    try {
      paint(chart);
      // Three angled labels through a cache of size 2 leave two entries. fifo_remove gives the
      // oldest key and value, which must agree with the map's entry for that key.
      assertEquals(2, Chart.getfifo_count());
      assertEquals(2, Chart.getAngledLabelCache().size());
      Object[] oldest = Chart.fifo_remove();
      assertEquals(Chart.getAngledLabelCache().get(oldest[0]), oldest[1]);
      // With size 0, a repaint leaves the map empty.
      Chart.setLabelAngleCacheSize(0);
      paint(chart);
      assertEquals(0, Chart.getAngledLabelCache().size());
    } finally {
      Chart.setLabelAngleCacheSize(100);
    }
  }

  @Test
  public void mainPrintsTheVersion() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      // main writes to System.out, which is swapped for a buffer and restored. Its first line,
      // split at any line break, must end with a space and the version.
      PlotterChart.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().split("\\R")[0].endsWith(" " + PlotterChart.getVersion()));
  }
}
