/*
 * Checks ChartDataLoader's parsing helpers and the order in which setParameters applies its keys.
 * An empty list field gives null and text throws, invalid colours and fonts give null, and the
 * counts and the delimiter take effect before the values that depend on them, whatever the order
 * they are given in.
 */
package com.bridalix.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

import org.junit.Test;

public class ChartDataLoaderTest {

  @Test
  public void emptyFieldGivesNullAndTextThrows() {
    // The blank middle field becomes null while the other two are still parsed.
    assertArrayEquals(new Double[] {1.0, null, 3.5}, ChartDataLoader.getDoubleValues("1, ,3.5"));
    try {
      ChartDataLoader.getDoubleValues("1,x");
      throw new AssertionError("no NumberFormatException");
    } catch (NumberFormatException e) {
      // ChartApplet.loadParameters catches it
    }
  }

  @Test
  public void invalidColorAndFontGiveNull() {
    assertEquals(Color.red, ChartDataLoader.createColor("#ff0000"));
    // Only hex text is accepted, so the name "red" gives null.
    assertNull(ChartDataLoader.createColor("red"));
    ChartDataLoader loader = new ChartDataLoader();
    assertEquals(new Font("Arial", Font.BOLD, 12), loader.createFont("Arial", "bold", 12, Font.PLAIN));
    assertNull(loader.createFont("Arial", "fat", 12, Font.PLAIN));
    // A size of 0 gives null, like an unknown style word.
    assertNull(loader.createFont("Arial", "bold", 0, Font.PLAIN));
  }

  @Test
  public void countsComeBeforeValuesAndBadValuesAreSkipped() {
    ChartDataLoader loader = new ChartDataLoader();
    BarChart chart = new BarChart();
    loader.setChart(chart);
    Hashtable parameters = new Hashtable();
    // Puts the keys into a Hashtable, which has no fixed order, so the assertions below only pass
    // if setParameters imposes its own order.
    parameters.put("samplevalues_1", "4,,6");
    parameters.put("samplelabels", "a;b;c");
    parameters.put("labeldelimiter", ";");
    parameters.put("seriescount", "2");
    parameters.put("valuelabelstyle", "sideways");
    loader.setParameters(parameters);
    assertEquals(2, chart.getSeriesCount());
    // The empty middle field is stored as NaN.
    assertArrayEquals(new double[] {4, Double.NaN, 6}, chart.getSampleValues(1), 0);
    assertArrayEquals(new String[] {"a", "b", "c"}, chart.getSampleLabels());
    // The unknown style "sideways" leaves the style at Chart.OVER.
    assertEquals(Chart.OVER, chart.getValueLabelStyle());
  }
}
