/*
 * Starts ChartApplet through AppletHarness with a temporary document base and checks its services
 * end to end. These include data files reloaded on an interval, an overlay chart with its own
 * links, sample, default and label URLs with a target, legend and grid images, the refresh thread,
 * a chart class chosen by name and printing. Clicks are placed with barCentre, which finds a bar
 * through the chart's own selection test instead of fixed pixels. Each test stops its applet in
 * the @After method so that its threads end.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;

/** The applet services of ChartApplet, started as the viewer starts it. */
public class ChartAppletTest {

  /** A chart class given by chartClass; counts the repaints of the refresh thread. */
  public static class CountingBarChart extends BarChart {
    /**
     * volatile because the refresh thread increments it while the test thread reads it.
     */
    public volatile int repaints;
    public void repaint() {
      repaints++;
    }
  }

  private AppletHarness harness;
  private File dir;

  private ChartApplet start(String... params) throws Exception {
    // Each test gets its own directory, so files and links resolve against a fresh page location.
    dir = Files.createTempDirectory("chart").toFile();
    harness = new AppletHarness(params);
    harness.documentBase = new File(dir, "page.html").toURI().toURL();
    return (ChartApplet)harness.start(new ChartApplet(), 400, 300);
  }

  @After
  public void stop() {
    // Skips tests that never started an applet.
    if (harness != null && harness.applet != null) {
      harness.stop();
    }
  }

  private static void write(File file, String text) throws Exception {
    FileWriter w = new FileWriter(file);
    w.write(text);
    w.close();
  }

  /** Centre of bar `sample` of a one-series bar chart, from its selection. */
  private static int[] barCentre(Chart chart, int sample) {
    AppletHarness.paint(chart);
    Rectangle b = chart.graphBounds;
    // Scans the row 3 pixels above the graph's bottom for the first x where checkSelection reports
    // the sample; the returned point is 3 pixels further in, so it lies inside the bar.
    for (int x = b.x; x < b.x + b.width; x++) {
      ChartSample s = chart.checkSelection(new java.awt.Point(x, b.y + b.height - 3));
      if (s != null && s.getIndex() == sample) {
        return new int[] {x + 3, b.y + b.height - 3};
      }
    }
    throw new AssertionError("no bar " + sample);
  }

  @Test
  public void dataUrlParametersCountAndAreReadAgain() throws Exception {
    File tmp = Files.createTempDirectory("chart").toFile();
    // Declares 4 samples but gives 3 values, so the count is taken from sampleCount and sample 1
    // reads 2.0.
    write(new File(tmp, "data.txt"), "sampleCount=4\nsampleValues=1,2,3\n");
    harness = new AppletHarness("data", "data.txt", "dataInterval", "1");
    harness.documentBase = new File(tmp, "page.html").toURI().toURL();
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 400, 300);
    assertEquals(4, applet.theChart.getSampleCount());
    assertEquals(2.0, applet.theChart.getSampleValue(0, 1), 0);
    // start begins the reload loop; the test then polls for up to 5 seconds until the rewritten
    // file's value 6.0 appears.
    applet.start();
    write(new File(tmp, "data.txt"), "sampleCount=4\nsampleValues=5,6,7\n");
    long end = System.currentTimeMillis() + 5000;
    while (applet.theChart.getSampleValue(0, 1) != 6.0 && System.currentTimeMillis() < end) {
      Thread.sleep(100);
    }
    assertEquals(6.0, applet.theChart.getSampleValue(0, 1), 0);
  }

  @Test
  public void overlayLineIsDrawnOverTheBarsAndOpensItsOwnLink() throws Exception {
    ChartApplet applet = start("sampleValues", "10,20,30", "overlay", "line",
        "overlay_sampleValues", "30,10,20", "overlay_url_1", "over.html", "singleClickURLOn", "true");
    LineChart overlay = (LineChart)applet.dataLoader.getOverlayDataLoader("overlay").getChart();
    BufferedImage image = AppletHarness.paint(applet.theChart);
    // Point {x, y} of series 0, sample 1 of the overlay; the overlay's colour there shows that it
    // is drawn over the bars.
    int[] p = overlay.samplePoints[0][1];
    assertEquals(overlay.getSampleColor(0).getRGB(), image.getRGB(p[0], p[1]));
    AppletHarness.click(applet.theChart, p[0], p[1]);
    assertEquals(1, harness.shown.size());
    // Without urlTarget the recorded target is "_self".
    assertTrue(harness.shown.get(0).toString().endsWith("over.html _self"));
  }

  @Test
  public void sampleLinkOpensAloneAndDefaultAndLabelLinksUseUrlTarget() throws Exception {
    ChartApplet applet = start("sampleValues", "10,20,30", "url_default", "all.html", "url_1", "one.html",
        "singleClickURLOn", "true", "urlTarget", "frame2", "label_0", "Docs,5,5", "labelURL_0", "docs.html");
    int[] bar = barCentre(applet.theChart, 1);
    AppletHarness.click(applet.theChart, bar[0], bar[1]);
    assertEquals(1, harness.shown.size());
    assertTrue(harness.shown.get(0).toString().endsWith("one.html frame2"));
    Rectangle b = applet.theChart.graphBounds;
    // The top right corner of the graph hits no bar, so url_default opens with the frame2 target.
    AppletHarness.click(applet.theChart, b.x + b.width - 2, b.y + 2);
    assertTrue(harness.shown.get(1).toString().endsWith("all.html frame2"));
    // Near the "Docs" label placed at 5,5, so labelURL_0 opens.
    AppletHarness.click(applet.theChart, 8, 8);
    assertTrue(harness.shown.get(2).toString().endsWith("docs.html frame2"));
  }

  @Test
  public void legendAndGridImagesAreDrawn() throws Exception {
    File tmp = Files.createTempDirectory("chart").toFile();
    BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    Graphics g = red.getGraphics();
    g.setColor(Color.red);
    g.fillRect(0, 0, 8, 8);
    ImageIO.write(red, "png", new File(tmp, "red.png"));
    BufferedImage green = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    g = green.getGraphics();
    g.setColor(Color.green);
    g.fillRect(0, 0, 8, 8);
    ImageIO.write(green, "png", new File(tmp, "green.png"));
    harness = new AppletHarness("sampleValues", "10,20", "seriesLabels", "A", "legendOn", "true",
        "legendImage_0", "red.png", "gridImage", "green.png");
    harness.documentBase = new File(tmp, "page.html").toURI().toURL();
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 400, 300);
    boolean redSeen = false, greenSeen = false;
    // Repaints up to 50 times, 100 ms apart, because the images load asynchronously.
    for (int i = 0; i < 50 && !(redSeen && greenSeen); i++) {
      BufferedImage image = AppletHarness.paint(applet.theChart);
      Rectangle b = applet.theChart.graphBounds;
      // Inside the graph's top right corner the grid image should show through.
      greenSeen = image.getRGB(b.x + b.width - 3, b.y + 3) == Color.green.getRGB();
      redSeen = false;
      // The legend lies to the right of the graph, so red is searched only in that area.
      for (int x = b.x + b.width; x < image.getWidth() && !redSeen; x++) {
        for (int y = 0; y < image.getHeight() && !redSeen; y++) {
          redSeen = image.getRGB(x, y) == Color.red.getRGB();
        }
      }
      Thread.sleep(100);
    }
    assertTrue("legend image", redSeen);
    assertTrue("grid image", greenSeen);
  }

  @Test
  public void automaticRefreshRepaintsUntilStopped() throws Exception {
    ChartApplet applet = start("chartClass", CountingBarChart.class.getName(), "automaticRefreshTime", "100");
    CountingBarChart chart = (CountingBarChart)applet.theChart;
    applet.start();
    // After 1.6 s at a 100 ms interval, more than two repaints are expected.
    Thread.sleep(1600);
    assertTrue(chart.repaints > 2);
    applet.stop();
    // Waits 300 ms so that any cycle already running can finish, then requires the count to stay
    // the same for 400 ms.
    Thread.sleep(300);
    int repaints = chart.repaints;
    Thread.sleep(400);
    assertEquals(repaints, chart.repaints);
  }

  @Test
  public void chartClassIsUsedWithDataAndLinksAndAWrongNameFallsBack() throws Exception {
    // chartClass_line names a missing class, so the line chart falls back to a plain LineChart
    // while the bar chart uses CountingBarChart.
    ChartApplet applet = start("chartClass", CountingBarChart.class.getName(), "chartClass_line", "no.such.Chart",
        "sampleValues", "10,20,30", "url_2", "two.html", "singleClickURLOn", "true");
    assertTrue(applet.theChart instanceof CountingBarChart);
    assertEquals(LineChart.class, applet.lineChart.getClass());
    assertEquals(30.0, applet.theChart.getSampleValue(0, 2), 0);
    int[] bar = barCentre(applet.theChart, 2);
    AppletHarness.click(applet.theChart, bar[0], bar[1]);
    assertTrue(harness.shown.get(0).toString().endsWith("two.html _self"));
  }

  @Test
  public void printDrawsTheChartShown() throws Exception {
    ChartApplet applet = start("sampleValues", "10,20,30", "printAsBitmap", "true");
    BufferedImage shown = AppletHarness.paint(applet.theChart);
    BufferedImage printed = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    applet.print(printed.getGraphics());
    int[] bar = barCentre(applet.theChart, 2);
    // Twenty pixels above the centre of the tallest bar is still inside it, so the printed and
    // shown pixels must match there.
    assertEquals(shown.getRGB(bar[0], bar[1] - 20), printed.getRGB(bar[0], bar[1] - 20));
    // Checks that the bar differs from the corner pixel at 5, 5.
    assertTrue(printed.getRGB(bar[0], bar[1] - 20) != printed.getRGB(5, 5));
  }
}
