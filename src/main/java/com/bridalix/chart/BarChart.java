/*
 * Draws one bar per series and visible sample inside the graph area that Chart lays out, then the
 * labels on the bars and the sample labels under them. paintChart walks the visible samples. For
 * each one it builds a Rectangle per series, stacking values into running positive and negative
 * tops kept per range, and hands the bars to paintBar in back-to-front order. paintBar records
 * every bar in paintedBars, so paintBarLabels and checkSelection always work on the bars of the
 * last paint. getMaxValue and getMinValue replace Chart's single-value extremes with stack sums,
 * so the automatic ranges fit whole stacks.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>A bar chart: a bar for each series and sample, vertical or horizontal, clustered,
 * overlapped or stacked, in 2D or 3D.</p>
 * <p>Bar types (setBarType, parameter barType): CLUSTERED = 0 (the series of a sample
 * side by side, or overlapped when multiSeriesOn is off), STACKED = 1 (the series of a sample
 * stacked in one bar, positive values upwards and negative values downwards from zero),
 * STACKED_PERCENT = 2 (stacked, each bar scaled to 100: a value is its percentage of the sum
 * of the absolute values of its sample).</p>
 */
public class BarChart extends Chart {

  public static final int CLUSTERED = 0;
  public static final int STACKED = 1;
  public static final int STACKED_PERCENT = 2;

  // fields get their defaults in setBarDefaults (constructor and reset)
  private boolean barLabelsOn;
  /**
   * Indexed by sample; a null entry, or a sample past the end of the array, falls back to the
   * formatted value.
   */
  private String[] barLabels;
  private int barLabelStyle;
  private Hashtable barLabelColors;  // sample -> colour
  private boolean multiColorOn;
  private boolean multiSeriesOn;
  private boolean barOutlineOn;
  private Color barOutlineColor;
  /**
   * Compared with Chart's HORIZONTAL; any other value paints vertical bars.
   */
  private int barAlignment;
  private int barType;
  /**
   * Always within 0..1 after setBarWidth; all bars of a sample share this fraction of the sample's
   * slot.
   */
  private double barWidth;

  // the bars of the last paint in painting order: {int[] {series, sample}, front Rectangle, outline Shape}
  private Vector paintedBars;

  /**
   * Chart's constructor has already run resetChart, so only the bar fields need defaults here.
   */
  public BarChart() {
    setBarDefaults();
  }

  private void setBarDefaults() {
    barLabelsOn = false;
    barLabels = null;
    barLabelStyle = CENTER;
    barLabelColors = new Hashtable();
    multiColorOn = false;
    multiSeriesOn = true;
    barOutlineOn = true;
    barOutlineColor = Color.black;
    barAlignment = VERTICAL;
    barType = CLUSTERED;
    barWidth = 0.6;
    // A fresh empty list means checkSelection finds no bar until the next paint.
    paintedBars = new Vector();
  }

  /** <p>Restores the bar defaults, then the defaults of Chart.</p> */
  public void reset() {
    // Bar fields come first, because super.reset ends with autoRepaint, and that repaint should
    // see the restored bar settings.
    setBarDefaults();
    super.reset();
  }

  /**
   * <p>Shows a label on each bar: the bar label of its sample (setBarLabels), or its value
   * when the sample has no bar label.</p>
   */
  public void setBarLabelsOn(boolean on) {
    barLabelsOn = on;
    autoRepaint();
  }

  /** <p>The texts of the bar labels, one for each sample.</p> */
  public void setBarLabels(String[] labels) {
    barLabels = labels;
    autoRepaint();
  }

  /** <p>The position of the bar labels on the bar: CENTER (default), OVER or UNDER.</p> */
  public void setBarLabelStyle(int style) {
    barLabelStyle = style;
    autoRepaint();
  }

  /** <p>The colour of the bar labels of a sample (default: the foreground).</p> */
  public void setBarLabelColor(int sample, Color color) {
    // paintBarLabels looks the colour up with a new Integer of the same value, which matches
    // because Integer keys compare by value.
    barLabelColors.put(new Integer(sample), color);
    autoRepaint();
  }

  /** <p>Gives each sample its own colour (sample colours) instead of each series.</p> */
  public void setMultiColorOn(boolean on) {
    multiColorOn = on;
    autoRepaint();
  }

  /** <p>Series side by side (on, default) or overlapped (off) in the clustered type.</p> */
  public void setMultiSeriesOn(boolean on) {
    multiSeriesOn = on;
    autoRepaint();
  }

  public void setBarOutlineOn(boolean on) {
    barOutlineOn = on;
    autoRepaint();
  }

  public void setBarOutlineColor(Color color) {
    barOutlineColor = color;
    autoRepaint();
  }

  /** <p>VERTICAL (default) or HORIZONTAL bars.</p> */
  public void setBarAlignment(int alignment) {
    barAlignment = alignment;
    autoRepaint();
  }

  /** <p>CLUSTERED (0, default), STACKED (1) or STACKED_PERCENT (2).</p> */
  public void setBarType(int type) {
    barType = type;
    autoRepaint();
  }

  /** <p>The width of the bars of a sample as a fraction (0..1) of its slot; default 0.6.</p> */
  public void setBarWidth(double width) {
    // Clamped, so 1.5 becomes 1.0 (bars fill the slot) and -0.2 becomes 0.0.
    barWidth = Math.max(0.0, Math.min(1.0, width));
    autoRepaint();
  }

  /** <p>Samples in the legend when each sample has its own colour and there is one series.</p> */
  protected boolean isLegendBySample() {
    // With more than one series the legend lists the series, even when the bar colours go by
    // sample.
    return multiColorOn && getSeriesCount() == 1;
  }

  protected double getMaxValue(int rangeIndex) {
    if (barType == STACKED_PERCENT) {
      // Each sample's positive percentages add up to at most 100, so 100 always covers the tallest
      // stack.
      return 100;
    } else if (barType == STACKED) {
      // The tallest stack, not the largest single value: values 3 and 4 of one sample on the range
      // give 7.
      return getStackedSum(rangeIndex, true);
    }
    return super.getMaxValue(rangeIndex);
  }

  protected double getMinValue(int rangeIndex) {
    if (barType == STACKED_PERCENT) {
      // Any sample with a negative part on the range needs room down to -100; otherwise the scale
      // starts at 0.
      return getStackedSum(rangeIndex, false) < 0 ? -100 : 0;
    } else if (barType == STACKED) {
      return getStackedSum(rangeIndex, false);
    }
    return super.getMinValue(rangeIndex);
  }

  // the largest sum of the positive (or smallest sum of the negative) values of a sample on a range
  private double getStackedSum(int rangeIndex, boolean positive) {
    // Starting at 0 means the positive result is never below 0 and the negative result never above
    // it; a range holding only negative values has a positive extreme of 0.
    double extreme = 0;
    for (int i = 0; i < getSampleCount(); i++) {
      double sum = 0;
      for (int s = 0; s < getSeriesCount(); s++) {
        double v = getSampleValue(s, i);
        // Zero counts as positive, NaN (no value) is skipped, and only series assigned to this
        // range add to its sums.
        if (getSeriesRange(s) == rangeIndex && !Double.isNaN(v) && (v >= 0) == positive) {
          sum += v;
        }
      }
      extreme = positive ? Math.max(extreme, sum) : Math.min(extreme, sum);
    }
    return extreme;
  }

  /** <p>True for HORIZONTAL bars: Chart then lays the values along x and the samples down y.</p> */
  protected boolean isHorizontal() {
    return barAlignment == HORIZONTAL;
  }

  // pixel position of a value along the value axis, kept inside the graph
  private int getValuePosition(double value, int rangeIndex, Rectangle bounds) {
    // Clamping stops a bar at the graph edge when its value lies outside the current (for example
    // zoomed) scale.
    if (isHorizontal()) {
      int x = getValueX(value, rangeIndex, bounds);
      return Math.max(bounds.x, Math.min(bounds.x + bounds.width, x));
    }
    int y = getValueY(value, rangeIndex, bounds);
    return Math.max(bounds.y, Math.min(bounds.y + bounds.height, y));
  }

  /**
   * start and width are along the sample axis in fractional pixels, while base and end are pixel
   * positions on the value axis. Each edge is rounded separately, so neighbouring side-by-side
   * bars share an edge without a gap. The a + 1 floor keeps at least one pixel: start 10.4 with
   * width 0.3 gives a = 10 and b = max(11, 11) = 11, one pixel wide.
   */
  private Rectangle createBar(double start, double width, int base, int end) {
    int a = (int)Math.round(start);
    int b = Math.max(a + 1, (int)Math.round(start + width));
    if (isHorizontal()) {
      // min and abs let the bar run either way from its base, so negative bars extend left or down
      // from zero.
      return new Rectangle(Math.min(base, end), a, Math.abs(end - base), b - a);
    }
    return new Rectangle(a, Math.min(base, end), b - a, Math.abs(end - base));
  }

  protected void paintChart(Graphics g, Rectangle bounds) {
    // A new Vector rather than clearing the old one; an early return still leaves no selectable
    // bars behind.
    paintedBars = new Vector();
    int seriesCount = getSeriesCount();
    int first = getFirstVisibleSample();
    int visible = getVisibleSamples();
    // No series or no visible samples: nothing is drawn, not even sample labels.
    if (seriesCount <= 0 || visible <= 0) {
      return;
    }
    boolean horizontal = isHorizontal();
    // Example: width 400 with 8 visible samples gives a slot of 50, a group of 30 at barWidth 0.6,
    // and with 3 series side by side, bars 10 wide.
    double slot = (horizontal ? bounds.height : bounds.width) / (double)visible;
    double groupWidth = slot * barWidth;
    boolean stacked = barType == STACKED || barType == STACKED_PERCENT;
    // Only the clustered type with multiSeriesOn and several series splits the group; otherwise
    // every bar spans the whole group and overlapping bars cover each other.
    boolean sideBySide = !stacked && multiSeriesOn && seriesCount > 1;
    double width = sideBySide ? groupWidth / seriesCount : groupWidth;

    // Highest range index used plus one, so the per-range stack arrays below can be indexed by
    // getSeriesRange.
    int rangeCount = 1;
    for (int s = 0; s < seriesCount; s++) {
      rangeCount = Math.max(rangeCount, getSeriesRange(s) + 1);
    }
    for (int k = 0; k < visible; k++) {
      // in 3D a bar's top and side faces go up and right: paint from the bottom and from the left
      int i = horizontal ? first + visible - 1 - k : first + k;
      double groupStart = getSampleX(i, bounds) - groupWidth / 2;
      // New arrays for each sample restart the stack tops at zero, and separate slots keep stacks
      // on different ranges apart.
      double[] positive = new double[rangeCount];
      double[] negative = new double[rangeCount];
      double[] total = new double[rangeCount];
      // The percentage base is the sum of absolute values per range: values 2, -1, 1 give a total
      // of 4.
      if (barType == STACKED_PERCENT) {
        for (int s = 0; s < seriesCount; s++) {
          double v = getSampleValue(s, i);
          if (!Double.isNaN(v)) {
            total[getSeriesRange(s)] += Math.abs(v);
          }
        }
      }
      Rectangle[] bars = new Rectangle[seriesCount];
      for (int s = 0; s < seriesCount; s++) {
        double v = getSampleValue(s, i);
        if (Double.isNaN(v)) {
          continue;  // no value, no bar
        }
        int range = getSeriesRange(s);
        double base = 0;
        if (stacked) {
          if (barType == STACKED_PERCENT) {
            // With total 4, the values 2, -1, 1 become 50, -25, 25. A total of 0 only happens when
            // every value is zero, and those stay 0.
            v = total[range] == 0 ? 0 : v * 100 / total[range];
          }
          // A segment starts on the top of the stack with its own sign. With positive[range] = 5
          // and v = 3, the base is 5 and the segment ends at 8. With v = -2 on an empty negative
          // stack, it runs from 0 to -2.
          base = v >= 0 ? positive[range] : negative[range];
          v += base;
          // Zero-height segments go to the positive stack, matching the >= 0 test used when
          // painting.
          if (v >= base) {
            positive[range] = v;
          } else {
            negative[range] = v;
          }
        }
        double start = sideBySide ? groupStart + s * width : groupStart;
        // Clustered bars keep base 0, so they grow from zero; getValuePosition keeps both ends
        // inside the graph.
        bars[s] = createBar(start, width, getValuePosition(base, range, bounds),
                            getValuePosition(v, range, bounds));
      }
      if (stacked) {
        // the bars further from the viewer first: the negative stack from its far end, then the positive one
        for (int s = seriesCount - 1; s >= 0; s--) {
          // The raw value has the same sign as the scaled one, because percentage scaling
          // multiplies by a positive factor.
          if (bars[s] != null && getSampleValue(s, i) < 0) {
            paintBar(g, s, i, bars[s]);
          }
        }
        // Positive segments go bottom-up from series 0, so in 3D each higher segment covers the
        // top face of the one below.
        for (int s = 0; s < seriesCount; s++) {
          if (bars[s] != null && getSampleValue(s, i) >= 0) {
            paintBar(g, s, i, bars[s]);
          }
        }
      } else {
        for (int n = 0; n < seriesCount; n++) {
          // Side-by-side horizontal bars of higher series lie lower on screen; painting them first
          // keeps the bottom-up order of the sample loop.
          int s = horizontal && sideBySide ? seriesCount - 1 - n : n;
          if (bars[s] != null) {
            paintBar(g, s, i, bars[s]);
          }
        }
      }
    }
    // Labels go after every bar so no bar covers them; they come from paintedBars and so match
    // exactly the bars painted in this call.
    paintBarLabels(g);
    paintSampleLabels(g, bounds, sideBySide, groupWidth, width);
  }

  // the sample that Chart remembered from the last click on a bar
  private boolean isSelected(int series, int sample) {
    // Chart returns at most one selected object, a ChartSample, or null when nothing was clicked.
    Object[] selected = getSelectedObjects();
    ChartSample s = selected != null ? (ChartSample)selected[0] : null;
    return s != null && s.getSeries() == series && s.getIndex() == sample;
  }

  // front face, and in 3D the top and side faces shifted by depth3dPoint
  private void paintBar(Graphics g, int series, int sample, Rectangle r) {
    // A sample index picks the colour when multiColorOn is set, so all series of a sample share
    // it.
    Color color = getSampleColor(multiColorOn ? sample : series);
    boolean selected = isSelected(series, sample);
    if (selected) {
      color = color.brighter();
    }
    // depth3dPoint is (depth, depth) in 3D mode and (0, 0) otherwise, so the 3D faces below are
    // drawn only in 3D.
    int dx = depth3dPoint.x;
    int dy = depth3dPoint.y;
    Shape shape;
    if (dx != 0 || dy != 0) {
      int right = r.x + r.width;
      int bottom = r.y + r.height;
      // The top face is the front top edge shifted right by dx and up by dy; the side face does
      // the same with the right edge.
      Polygon top = new Polygon(new int[] {r.x, right, right + dx, r.x + dx},
                                new int[] {r.y, r.y, r.y - dy, r.y - dy}, 4);
      Polygon side = new Polygon(new int[] {right, right + dx, right + dx, right},
                                 new int[] {r.y, r.y - dy, bottom - dy, bottom}, 4);
      // Top and side faces are drawn before the front face, so the front face and its outline
      // overlap their shared edges.
      g.setColor(color.brighter());
      g.fillPolygon(top);
      g.setColor(color.darker());
      g.fillPolygon(side);
      if (barOutlineOn) {
        g.setColor(barOutlineColor);
        g.drawPolygon(top);
        g.drawPolygon(side);
      }
      // This hexagon is the outline of the whole 3D bar, so checkSelection also hits clicks on the
      // top and side faces.
      shape = new Polygon(new int[] {r.x, r.x, r.x + dx, right + dx, right + dx, right},
                          new int[] {bottom, r.y, r.y - dy, r.y - dy, bottom - dy, bottom}, 6);
    } else {
      // Widened by one pixel to take in the right and bottom edge that drawRect draws outside
      // width and height.
      shape = new Rectangle(r.x, r.y, r.width + 1, r.height + 1);
    }
    g.setColor(color);
    g.fillRect(r.x, r.y, r.width, r.height);
    // A selected bar always gets an outline, even with outlines off, plus a second rectangle
    // inside it for a thicker edge.
    if (barOutlineOn || selected) {
      g.setColor(barOutlineColor);
      g.drawRect(r.x, r.y, r.width, r.height);
      if (selected) {
        g.drawRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
      }
    }
    // Appended in painting order; checkSelection searches backwards so that the frontmost bar
    // wins.
    paintedBars.addElement(new Object[] {new int[] {series, sample}, r, shape});
  }

  // the CENTER, OVER and UNDER labels and the bar labels of the painted bars
  private void paintBarLabels(Graphics g) {
    // Every bar is offered all three positions; constructLabel gives empty text where nothing is
    // styled, and paintLabel draws nothing for empty text.
    int[] positions = {CENTER, OVER, UNDER};
    for (int n = 0; n < paintedBars.size(); n++) {
      Object[] bar = (Object[])paintedBars.elementAt(n);
      int series = ((int[])bar[0])[0];
      int sample = ((int[])bar[0])[1];
      Rectangle r = (Rectangle)bar[1];
      // The sign of the raw value decides which side of the bar OVER and UNDER use.
      boolean negative = getSampleValue(series, sample) < 0;
      g.setColor(getValueLabelColor(series));
      for (int p = 0; p < positions.length; p++) {
        String text = constructLabel(series, sample, true, positions[p]);
        g.setFont(getLabelFont(series, true, positions[p], "valueLabelFont"));
        paintLabelAt(g, text, r, negative, positions[p], getLabelAngle("valueLabelAngle"));
      }
      if (barLabelsOn) {
        String text = null;
        // A bar label array shorter than the sample count falls back to the value for the
        // remaining samples.
        if (barLabels != null && sample < barLabels.length) {
          text = barLabels[sample];
        }
        if (text == null) {
          // Formatted with the decimal count of the bar's series.
          text = formatNumber(getSampleValue(series, sample), getSampleDecimalCount(series));
        }
        Color color = (Color)barLabelColors.get(new Integer(sample));
        g.setFont(getFont("barLabelFont"));
        g.setColor(color != null ? color : fg());
        paintLabelAt(g, text, r, negative, barLabelStyle, getLabelAngle("barLabelAngle"));
      }
    }
  }

  /**
   * <p>Paints a label at a position of the bar: CENTER in the middle, OVER beyond its value
   * end (above a positive vertical bar, right of a positive horizontal one), UNDER inside the
   * bar next to its value end.</p>
   */
  private void paintLabelAt(Graphics g, String text, Rectangle r, boolean negative, int position, int angle) {
    Dimension size = getLabelSize(g, text, angle);
    int dx = depth3dPoint.x;
    int dy = depth3dPoint.y;
    int x;
    int y;
    if (isHorizontal()) {
      // Horizontal bars centre the label across the bar's thickness; only the x position depends
      // on the style.
      y = r.y + (r.height - size.height) / 2;
      if (position == OVER) {
        // OVER puts the label 3 px past the value end. For a positive bar this is past the 3D side
        // face (dx), raised by half the depth so it lines up with the slanted face.
        x = negative ? r.x - size.width - 3 : r.x + r.width + dx + 3;
        y -= negative ? 0 : dy / 2;
      } else if (position == UNDER) {
        x = negative ? r.x + 3 : r.x + r.width - size.width - 3;
      } else {
        x = r.x + (r.width - size.width) / 2;
      }
    } else {
      x = r.x + (r.width - size.width) / 2;
      if (position == OVER) {
        // For a vertical positive bar, OVER sits 2 px above the 3D top face (dy); for a negative
        // bar it sits 2 px below the bottom.
        y = negative ? r.y + r.height + 2 : r.y - dy - size.height - 2;
        x += negative ? 0 : dx / 2;
      } else if (position == UNDER) {
        // UNDER stays 2 px inside the value end: at the bottom of a negative bar, at the top of a
        // positive one.
        y = negative ? r.y + r.height - size.height - 2 : r.y + 2;
      } else {
        y = r.y + (r.height - size.height) / 2;
      }
    }
    // Alignment -1 because x is already the left edge of the label box.
    paintLabel(g, text, x, y, -1, angle);
  }

  /**
   * <p>The BELOW labels: one under each slot (left of it for horizontal bars), or one under each
   * bar of the slot when the series side by side have labels of their own (series labels).</p>
   */
  private void paintSampleLabels(Graphics g, Rectangle bounds, boolean sideBySide, double groupWidth, double width) {
    int seriesCount = getSeriesCount();
    int first = getFirstVisibleSample();
    int angle = getLabelAngle("sampleLabelAngle");
    boolean horizontal = isHorizontal();
    int lastEnd = Integer.MIN_VALUE;
    for (int i = first; i < first + getVisibleSamples(); i++) {
      // Each series gets its own text only when bars stand side by side; otherwise one text per
      // slot.
      String[] texts = new String[sideBySide ? seriesCount : 1];
      boolean same = true;
      for (int s = 0; s < texts.length; s++) {
        // Series labels take part only when they can belong to one bar: bars side by side, or a
        // single series.
        texts[s] = constructLabel(s, i, sideBySide || seriesCount == 1, BELOW);
        // When every text is the same, one label is drawn centred on the slot instead of a copy
        // under each bar.
        same &= texts[s].equals(texts[0]);
      }
      int centre = getSampleX(i, bounds);
      for (int s = 0; s < (same ? 1 : texts.length); s++) {
        if (texts[s].length() == 0) {
          continue;
        }
        if (!same) {
          // Centre of bar s: slot centre 100, group 30 and bar width 10 give 90 for series 0 and
          // 100 for series 1.
          centre = (int)Math.round(getSampleX(i, bounds) - groupWidth / 2 + (s + 0.5) * width);
        }
        g.setFont(getLabelFont(s, sideBySide || seriesCount == 1, BELOW, "sampleLabelFont"));
        Dimension size = getLabelSize(g, texts[s], angle);
        // Horizontal charts right-align labels 4 px left of the graph; vertical charts centre them
        // 4 px below it.
        int x = horizontal ? bounds.x - size.width - 4 : centre - size.width / 2;
        int y = horizontal ? centre - size.height / 2 : bounds.y + bounds.height + 4;
        // Labels come in increasing position order, so a label starting within 2 px of the last
        // drawn label's end is skipped. lastEnd moves only when a label is actually drawn.
        if (isAutoLabelSpacingOn() && (horizontal ? y : x) < lastEnd + 2) {
          continue;  // would overlap the previous label
        }
        lastEnd = horizontal ? y + size.height : x + size.width;
        g.setColor(getSampleLabelColor(i));
        paintLabel(g, texts[s], x, y, -1, angle);
      }
    }
  }

  /** <p>The sample of the bar under the point, null when no bar is there.</p> */
  public ChartSample checkSelection(Point p) {
    // paintChart replaces paintedBars instead of clearing it, so this local reference keeps one
    // whole list even if a paint happens during the search.
    Vector bars = paintedBars;
    // the last painted bar is in front
    for (int n = bars.size() - 1; n >= 0; n--) {
      Object[] bar = (Object[])bars.elementAt(n);
      int[] index = (int[])bar[0];
      // The index check matters because the data may have shrunk since the paint, and
      // getSampleValue throws on an index out of range.
      if (((Shape)bar[2]).contains(p) && index[0] < getSeriesCount() && index[1] < getSampleCount()) {
        return new ChartSample(index[0], index[1], getSampleValue(index[0], index[1]));
      }
    }
    return null;
  }
}
