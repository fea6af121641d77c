/*
 * Tests PieChart's hit testing, link opening, drag rotation and percent rounding. startPie starts
 * a ChartApplet through AppletHarness and paints once, because graphBounds and the slice angles
 * are read after a paint. The helper at turns an angle and a radius around the graph centre into a
 * pixel, so slices can be addressed by angle. The tests expect values 10, 20, 30 and 40 to span
 * 36, 72, 108 and 144 degrees from 3 o'clock. Slice 2 therefore runs from 108 to 216 degrees, with
 * its middle at 162, and slice 0's middle is at 18.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import org.junit.After;
import org.junit.Test;

public class PieChartTest {
  private AppletHarness harness;

  @After
  public void stop() {
    if (harness != null) {
      harness.stop();
    }
  }

  private PieChart startPie(String... params) throws Exception {
    harness = new AppletHarness(params);
    ChartApplet applet = (ChartApplet)harness.start(new ChartApplet(), 400, 300);
    PieChart pie = applet.pieChart;
    AppletHarness.paint(pie);
    return pie;
  }

  // the point at distance r from the centre of the (flat) pie at degrees counter-clockwise from 3 o'clock
  private static Point at(PieChart pie, double degrees, double r) {
    Rectangle b = pie.graphBounds;
    double a = Math.toRadians(degrees);
    // y is subtracted because screen y grows downwards while the angle turns counter-clockwise.
    return new Point((int)Math.round(b.x + b.width / 2.0 + r * Math.cos(a)),
                     (int)Math.round(b.y + b.height / 2.0 - r * Math.sin(a)));
  }

  /** A click on the detached slice 2 (108..216 degrees) opens url_2; its old place is empty. */
  @Test
  public void clickOnSliceOpensItsUrl() throws Exception {
    PieChart pie = startPie("chart", "pie", "sampleValues", "10,20,30,40", "sampleLabels", "A,B,C,D",
        "percentLabelsOn", "true", "detachedSlices_2", "true",
        "url_2", "http://example.com/c", "singleClickURLOn", "true");
    // Three pixels out on slice 2's middle is where its tip was before it was pulled out, so
    // nothing is hit there.
    assertNull("slice 2 is pulled out", pie.checkSelection(at(pie, 162, 3)));
    Point p = at(pie, 162, 50);
    AppletHarness.click(pie, p.x, p.y);
    // After the click over a linked slice, the chart's new cursor must be the hand.
    assertSame(Chart.HAND_CURSOR, pie.new_cursor);
    assertEquals(1, harness.shown.size());
    // The harness records showDocument as the URL and the target; "_self" is the target expected
    // for single-click links.
    assertEquals("http://example.com/c _self", harness.shown.get(0));
  }

  /** pieRotationOn: a drag a quarter turn round the centre turns the slices with it. */
  @Test
  public void dragTurnsPie() throws Exception {
    PieChart pie = startPie("chart", "pie", "sampleValues", "10,20,30,40", "pieRotationOn", "true");
    Point from = at(pie, 0, 60);
    Point to = at(pie, 90, 60);
    long t = System.currentTimeMillis();
    // The press at 0 degrees and the drag to 90 degrees, both at radius 60, make a quarter turn
    // counter-clockwise.
    pie.dispatchEvent(new MouseEvent(pie, MouseEvent.MOUSE_PRESSED, t, 0, from.x, from.y, 1, false, MouseEvent.BUTTON1));
    pie.dispatchEvent(new MouseEvent(pie, MouseEvent.MOUSE_DRAGGED, t, 0, to.x, to.y, 0, false, MouseEvent.BUTTON1));
    pie.dispatchEvent(new MouseEvent(pie, MouseEvent.MOUSE_RELEASED, t, 0, to.x, to.y, 1, false, MouseEvent.BUTTON1));
    AppletHarness.paint(pie);
    // After the turn, slice 2's middle has moved from 162 to 252 degrees.
    assertEquals(2, pie.checkSelection(at(pie, 162 + 90, 60)).getIndex());
  }

  /** Rounded percents sum to 100: 1,1,1 gives 34,33,33 (plain rounding gives 99). */
  @Test
  public void percentsSumTo100() {
    // NaN and the negative value both get 0 and stay out of the total, so the three 1s share the
    // 100 percent.
    double[] p = PieChart.getPercents(new double[] {1, 1, Double.NaN, 1, -5}, 0);
    assertEquals(34, p[0], 0);
    assertEquals(33, p[1], 0);
    assertEquals(0, p[2], 0);
    assertEquals(33, p[3], 0);
    assertEquals(0, p[4], 0);
    // With one decimal, 1 and 2 give 33.3 and 66.7.
    assertEquals(66.7, PieChart.getPercents(new double[] {1, 2}, 1)[1], 1e-9);
  }

  /** A detached slice is hit where it is drawn, not where it was: its old tip is a gap. */
  @Test
  public void detachedSliceHitWhereDrawn() {
    PieChart pie = new PieChart();
    pie.setSize(400, 300);
    pie.setSampleValues(0, new double[] {10, 20, 30, 40});
    pie.setSliceDetached(2, true);
    pie.setDetachedDistance(20);
    AppletHarness.paint(pie);
    // Slice 2 is pulled out by 20 pixels, so at radius 8 on 162 degrees there is a gap, while at
    // radius 30 the moved slice is hit. Slice 0, at 18 degrees, still reaches the centre.
    assertNull(pie.checkSelection(at(pie, 162, 8)));
    assertEquals(2, pie.checkSelection(at(pie, 162, 30)).getIndex());
    assertEquals(0, pie.checkSelection(at(pie, 18, 8)).getIndex());
  }
}
