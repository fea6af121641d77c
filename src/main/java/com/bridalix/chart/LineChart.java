/*
 * Turns the sample values of a Chart into pixel points and draws them as lines, filled stacked
 * bands or 3D ribbons, with highlights and labels, and finds the sample under a mouse point.
 * Per-series and per-sample options live in one string-keyed table that is read back from the most
 * to the least specific key. Each paint runs calculateChartData first, which fills samplePoints
 * and plotValues; paintLine, the label painters and checkSelection then read those arrays, so they
 * reflect the last paint and hold nothing before the first. Stacking changes both the point values
 * and the axis extremes.
 */
package com.bridalix.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>A line chart: a line through the samples of each series, broken at missing values
 * (or drawn over them when the lines of the series are connected), with sample highlights,
 * stacked lines filled down to the series below, and ribbons in 3D.</p>
 * <p>Each paint fills samplePoints in calculateChartData, draws each series through paintLine
 * and builds every label through constructLabel, so that subclasses (ext.SplineChart,
 * ext.TimeLineChart) take over any of these steps.</p>
 */
public class LineChart extends Chart {

  /** <p>Sample highlight styles (setSampleHighlightStyle, parameter sampleHighlightStyle).</p> */
  public static final int CIRCLE = 0, CIRCLE_FILLED = 1, SQUARE = 2, SQUARE_FILLED = 3, DIAMOND = 4;

  /**
   * <p>The points of the samples in pixels, [series][sample] = {x, y}, set by
   * calculateChartData on each paint. In 3D the lines are drawn depth3dPoint.x left of x.</p>
   */
  protected int[][][] samplePoints;

  // the value each point stands for (the sum of the series up to it when stacked; NaN = no point)
  private double[][] plotValues;

  /**
   * Read by getPlotValue, the axis extremes and every drawing step, so a change shows from the
   * next paint.
   */
  private boolean stackedOn;
  // per series (and per sample) settings: "name_series_sample" -> value, -1 = all
  private Hashtable settings;

  public LineChart() {
    setLineDefaults();
  }

  private void setLineDefaults() {
    stackedOn = false;
    // A fresh table drops every per-series and per-sample setting; "stroke" and "image" get no
    // default, so get returns null for them: lines are solid and no images are shown.
    settings = new Hashtable();
    set("connected", -1, -1, Boolean.FALSE);
    set("width", -1, -1, new Integer(1));
    set("line", -1, -1, Boolean.TRUE);
    set("highlight", -1, -1, Boolean.FALSE);
    set("style", -1, -1, new Integer(CIRCLE));
    set("size", -1, -1, new Integer(6));
    // Cleared so that hasPoint is false and checkSelection returns null until the next paint fills
    // them.
    samplePoints = null;
    plotValues = null;
  }

  /** <p>Restores the line defaults, then the defaults of Chart.</p> */
  public void reset() {
    setLineDefaults();
    super.reset();
  }

  // sets a value for the series and sample (-1 = all), dropping the settings it covers
  private void set(String name, int series, int sample, Object value) {
    // Removes every key of this name that the new setting covers: series -1 matches all series and
    // sample -1 all samples. For example set("width", -1, -1, 1) also drops an earlier
    // "width_2_-1", so a setting for all series overrides the per-series ones, while set("width",
    // 2, -1, 3) leaves "width_-1_-1" as the fallback.
    for (Enumeration e = settings.keys(); e.hasMoreElements(); ) {
      String[] key = ((String)e.nextElement()).split("_");
      if (key[0].equals(name) && (series < 0 || key[1].equals("" + series))
          && (sample < 0 || key[2].equals("" + sample))) {
        settings.remove(key[0] + "_" + key[1] + "_" + key[2]);
      }
    }
    // A null value only clears; otherwise series and sample below -1 are stored as -1, meaning
    // all.
    if (value != null) {
      settings.put(name + "_" + Math.max(-1, series) + "_" + Math.max(-1, sample), value);
    }
    autoRepaint();
  }

  // the most specific value set for the series and sample
  private Object get(String name, int series, int sample) {
    // Tries four keys in turn: this series and sample, this series for all samples, all series for
    // this sample, then the global value; null when none is set.
    Object value = settings.get(name + "_" + series + "_" + sample);
    if (value == null) {
      value = settings.get(name + "_" + series + "_-1");
    }
    if (value == null) {
      value = settings.get(name + "_-1_" + sample);
    }
    return value != null ? value : settings.get(name + "_-1_-1");
  }

  private boolean getBoolean(String name, int series, int sample) {
    Object value = get(name, series, sample);
    // An unset name reads as false; a stored value must be a Boolean.
    return value != null && ((Boolean)value).booleanValue();
  }

  private int getInt(String name, int series) {
    Object value = get(name, series, -1);
    // Reads the series-wide value (sample -1), so per-sample entries are not consulted; unset
    // reads as 0.
    return value != null ? ((Integer)value).intValue() : 0;
  }

  /** <p>Lines drawn over missing values of the series (-1 = all) instead of broken there.</p> */
  public void setConnectedLinesOn(int series, boolean on) {
    set("connected", series, -1, Boolean.valueOf(on));
  }

  public boolean isConnectedLinesOn(int series) {
    return getBoolean("connected", series, -1);
  }

  /** <p>The line width of the series (-1 = all) in pixels; 0 draws no line. Default 1.</p> */
  public void setLineWidth(int series, int width) {
    set("width", series, -1, new Integer(Math.max(0, width)));
  }

  public int getLineWidth(int series) {
    return getInt("width", series);
  }

  /** <p>Dash pattern of the line of the series (-1 = all): pixels on, off, ...; null = solid.</p> */
  public void setLineStroke(int series, float[] dash) {
    set("stroke", series, -1, dash != null && dash.length > 0 ? (float[])dash.clone() : null);
  }

  /** <p>The line of the series (-1 = all) on or off; sample highlights and labels stay.</p> */
  public void setSeriesLineOn(int series, boolean on) {
    set("line", series, -1, Boolean.valueOf(on));
  }

  public boolean isSeriesLineOn(int series) {
    return getBoolean("line", series, -1);
  }

  /** <p>Each series drawn on top of the ones before it (values summed), filled down to them.</p> */
  public void setStackedOn(boolean on) {
    stackedOn = on;
    autoRepaint();
  }

  public boolean isStackedOn() {
    return stackedOn;
  }

  /** <p>Highlights all samples of the series (-1 = all).</p> */
  public void setSampleHighlightOn(int series, boolean on) {
    set("highlight", series, -1, Boolean.valueOf(on));
  }

  public boolean isSampleHighlightOn(int series) {
    return getBoolean("highlight", series, -1);
  }

  /** <p>True when the samples of the series are highlighted, or this one has a highlight image.</p> */
  public boolean isSampleHighlightOn(int series, int sample) {
    return getBoolean("highlight", series, sample) || get("image", series, sample) != null;
  }

  /** <p>CIRCLE (default), CIRCLE_FILLED, SQUARE, SQUARE_FILLED or DIAMOND for the series (-1 = all).</p> */
  public void setSampleHighlightStyle(int series, int style) {
    set("style", series, -1, new Integer(style));
  }

  /** <p>The size of the sample highlights of the series (-1 = all) in pixels; default 6.</p> */
  public void setSampleHighlightSize(int series, int size) {
    set("size", series, -1, new Integer(Math.max(0, size)));
  }

  /**
   * <p>Shows the image given to addImage under key at the sample (-1 = all samples) of the
   * series (-1 = all series) instead of the highlight; null key removes.</p>
   */
  public void setSampleHighlightImage(int series, int sample, String key) {
    set("image", series, sample, key);
  }

  protected double getMaxValue(int rangeIndex) {
    // When stacked the axis must fit the summed values, e.g. values 3 and 4 at one sample give a
    // top of 7.
    return stackedOn ? getStackedExtreme(rangeIndex, true) : super.getMaxValue(rangeIndex);
  }

  protected double getMinValue(int rangeIndex) {
    return stackedOn ? getStackedExtreme(rangeIndex, false) : super.getMinValue(rangeIndex);
  }

  // the highest (or lowest) stacked value of the series on the range (NaN when none)
  private double getStackedExtreme(int rangeIndex, boolean max) {
    double extreme = Double.NaN;
    for (int s = 0; s < getSeriesCount(); s++) {
      // The range test sits in the loop condition, so series on other ranges add nothing; NaN
      // values are skipped, and NaN comes back when the range has no value at all.
      for (int i = 0; getSeriesRange(s) == rangeIndex && i < getSampleCount(); i++) {
        double v = getPlotValue(s, i);
        if (!Double.isNaN(v) && (Double.isNaN(extreme) || (max ? v > extreme : v < extreme))) {
          extreme = v;
        }
      }
    }
    return extreme;
  }

  // the value of the point: when stacked the sum of the series up to this one, NaN if one is missing
  private double getPlotValue(int series, int sample) {
    double value = 0;
    // Unstacked, the loop runs once for this series alone; stacked, it sums series 0 up to this
    // one. NaN spreads through the sum: values 2, NaN and 5 give NaN for the third series, so it
    // has no point there.
    for (int s = stackedOn ? 0 : series; s <= series; s++) {
      value += getSampleValue(s, sample);
    }
    return value;
  }

  private boolean hasPoint(int series, int sample) {
    // False before the first paint and for indexes beyond the arrays of the last paint, e.g. after
    // the sample count grew.
    return plotValues != null && series < plotValues.length && sample < plotValues[series].length
        && !Double.isNaN(plotValues[series][sample]);
  }

  // rounds half away from zero
  private static int round(double value) {
    // E.g. 2.5 gives 3 and -2.5 gives -3, where a plain cast gives 2 and -2.
    return (int)(value >= 0 ? value + 0.5 : value - 0.5);
  }

  /**
   * <p>Fills samplePoints: x spread evenly over dataArea (first sample at its left, last at its
   * right), y of the (stacked) value over the height of graph on the series' current range.
   * In 3D every point is lifted by the depth; unstacked series are shifted right by their share
   * of the depth and lowered by it.</p>
   */
  protected void calculateChartData(Rectangle graph, Rectangle dataArea) {
    int seriesCount = getSeriesCount();
    int count = getSampleCount();
    boolean draw3D = is3DModeOn();
    samplePoints = new int[seriesCount][count][2];
    plotValues = new double[seriesCount][count];
    // A single sample gets step 0 and sits at the left of dataArea; width 300 with 4 samples gives
    // step 100 and x offsets 0, 100, 200, 300.
    double step = count > 1 ? dataArea.width / (double)(count - 1) : 0;
    for (int s = 0; s < seriesCount; s++) {
      int range = getSeriesRange(s);
      double lower = getCurrentLowerRange(range);
      double upper = getCurrentRange(range);
      // Unstacked series s of n is moved by s/n of the depth so that the series stand one behind
      // another; stacked series share one plane. Depth 12 with 3 series moves series 2 by 8
      // pixels.
      double shiftX = draw3D && !stackedOn ? depth3dPoint.x / (double)seriesCount * s : 0;
      double shiftY = draw3D && !stackedOn ? depth3dPoint.y / (double)seriesCount * s : 0;
      for (int i = 0; i < count; i++) {
        double v = getPlotValue(s, i);
        plotValues[s][i] = v;
        // norm is the value's share of the current range, and an empty range puts every point at
        // the bottom. Range 0 to 100, value 25, graph.y 10 and height 200 give y = 10 + 200 - 50 =
        // 160.
        double norm = upper != lower ? (v - lower) / (upper - lower) : 0;
        samplePoints[s][i][0] = round(dataArea.x + i * step) + (int)Math.round(shiftX);
        // A missing value gets y 0, which is never drawn because hasPoint is false there.
        samplePoints[s][i][1] = Double.isNaN(v) ? 0 : round(graph.y + graph.height - norm * graph.height);
        if (draw3D) {
          // With depth 12 and a shiftY of 8 the point ends up 4 pixels higher.
          samplePoints[s][i][1] += (int)Math.round(shiftY) - depth3dPoint.y;
        }
      }
    }
  }

  /**
   * <p>Paints the data: samplePoints from calculateChartData (graph moved by the depth in 3D,
   * so that the lines lie on the front of the graph), each series through paintLine, then the
   * CENTER, OVER and UNDER labels at the points and the BELOW labels under the samples.</p>
   */
  protected void paintChart(Graphics g, Rectangle bounds) {
    int count = getSampleCount();
    int dx = depth3dPoint.x;
    int dy = depth3dPoint.y;
    int left = getSampleX(0, bounds);
    // dataArea spans from the first sample's x to the last's, moved right by the depth; readers of
    // samplePoints subtract it again.
    Rectangle dataArea = new Rectangle(left + dx, bounds.y, getSampleX(count - 1, bounds) - left, bounds.height);
    Rectangle graph = new Rectangle(bounds.x + dx, bounds.y + dy, bounds.width, bounds.height);
    calculateChartData(graph, dataArea);
    // calculateChartData runs even with no samples, so the arrays of an earlier paint are replaced
    // by empty ones.
    if (count <= 0) {
      return;
    }
    Object[] selected = getSelectedObjects();
    // Only the first selected object counts; its whole series is drawn darker with a shadow, and
    // its line is drawn even when switched off.
    int selectedSeries = selected != null ? ((ChartSample)selected[0]).getSeries() : -1;
    Shape clip = g.getClip();
    for (int k = 0; k < getSeriesCount(); k++) {
      // stacked from the top down, so no band covers the line and highlights of the one below it
      int s = stackedOn ? getSeriesCount() - 1 - k : k;
      paintLine(g, s, graph, dataArea, getSampleColor(s), s == selectedSeries);
      // Restores the clip of g after each series in case paintLine, or an override of it, changed
      // it.
      g.setClip(clip);
    }
    paintValueLabels(g);
    paintSampleLabels(g, bounds);
  }

  /**
   * <p>Draws one series: straight lines between its points (broken at missing values unless
   * connected), filled down to the series below when stacked, ribbons through paint3DLine in 3D,
   * and the sample highlights through paintSampleHighlight.</p>
   */
  protected void paintLine(Graphics g, int series, Rectangle graph, Rectangle dataArea, Color color, boolean selected) {
    int dx = depth3dPoint.x;
    int dy = depth3dPoint.y;
    int count = samplePoints[series].length;
    // the front of the graph: bounds as given to paintChart
    Rectangle front = new Rectangle(graph.x - dx, graph.y - dy, graph.width, graph.height);
    int bottom = front.y + front.height;
    Graphics g2 = g.create();
    // The clip reaches up by the depth and right by the depth plus one pixel, so ribbons fit but
    // lines stop at the plot edges; clipping a copy leaves g free for the highlights.
    g2.clipRect(front.x, front.y - dy, front.width + dx + 1, front.height + dy + 1);
    // the points of a run joined by lines; a missing value ends a run unless lines are connected
    int[] xs = new int[count];
    int[] ys = new int[count];
    int[] lower = new int[count];
    int n = 0;
    // Runs one past the last sample so the final run is always flushed. A missing point is skipped
    // when lines are connected and ends the run otherwise; paintRun ignores runs of fewer than two
    // points.
    for (int i = 0; i <= count; i++) {
      if (i < count && hasPoint(series, i)) {
        xs[n] = samplePoints[series][i][0] - dx;
        ys[n] = samplePoints[series][i][1];
        // A stacked band's lower edge is the line of the series before it at the same sample; the
        // first series and unstacked series reach down to the bottom of the front.
        lower[n] = stackedOn && series > 0 ? samplePoints[series - 1][i][1] : bottom;
        n++;
      } else if (i == count || !isConnectedLinesOn(series)) {
        paintRun(g2, series, xs, ys, lower, n, color, selected);
        n = 0;
      }
    }
    g2.dispose();
    for (int i = 0; i < count; i++) {
      if (hasPoint(series, i) && isSampleHighlightOn(series, i)) {
        int x = samplePoints[series][i][0] - dx;
        int y = samplePoints[series][i][1];
        // Highlights are drawn on g without the clip, so points outside the front face, such as
        // values beyond the current range, are skipped; one extra pixel is allowed at the right.
        if (x >= front.x && x <= front.x + front.width + 1 && y >= front.y && y <= bottom) {
          paintSampleHighlight(g, series, i, x, y, color);
        }
      }
    }
  }

  // the lines (stacked fill, 3D ribbons) through the n points of one run
  private void paintRun(Graphics g, int series, int[] xs, int[] ys, int[] lower, int n, Color color, boolean selected) {
    int width = getLineWidth(series);
    // Nothing is drawn for a single point, a zero width, or a line switched off on an unselected
    // series.
    if (n < 2 || !(isSeriesLineOn(series) || selected) || width <= 0) {
      return;
    }
    boolean draw3D = depth3dPoint.x != 0 || depth3dPoint.y != 0;
    if (draw3D) {
      for (int k = 0; k + 1 < n; k++) {
        if (stackedOn) {
          // The top face is drawn only for the last series and the side face only after the run's
          // last segment; the front of the band is filled after them, so it lies over them.
          paint3DLine(g, xs[k], ys[k], xs[k + 1], ys[k + 1], lower[k + 1], color.darker(),
                      series == getSeriesCount() - 1, k + 2 == n, selected);
          g.setColor(selected ? color.darker() : color);
          g.fillPolygon(new int[] {xs[k], xs[k + 1], xs[k + 1], xs[k]},
                        new int[] {ys[k], ys[k + 1], lower[k + 1], lower[k]}, 4);
        } else {
          // Unstacked 3D lines are only the ribbon top, with no side face and no polyline.
          paint3DLine(g, xs[k], ys[k], xs[k + 1], ys[k + 1], 0, selected ? color.darker() : color, true, false, selected);
        }
      }
      return;
    }
    if (stackedOn && isSeriesLineOn(series)) {
      // The polygon goes forward along the line and back along the lower edge: for n 3 it is x0,
      // x1, x2, x2, x1, x0 over y0, y1, y2, l2, l1, l0.
      int[] px = new int[2 * n];
      int[] py = new int[2 * n];
      for (int k = 0; k < n; k++) {
        px[k] = xs[k];
        py[k] = ys[k];
        px[2 * n - 1 - k] = xs[k];
        py[2 * n - 1 - k] = lower[k];
      }
      g.setColor(selected ? color.darker() : color);
      g.fillPolygon(px, py, 2 * n);
    }
    if (selected) {
      // shadow under the selected line
      int offset = width / 2 + 1;
      int[] shadow = new int[n];
      for (int k = 0; k < n; k++) {
        shadow[k] = ys[k] + offset;
      }
      g.setColor(color.darker().darker());
      paintPolyline(g, series, xs, shadow, n);
    }
    // On a stacked band the line is darker than the fill so it stays visible.
    g.setColor(stackedOn ? color.darker() : color);
    paintPolyline(g, series, xs, ys, n);
  }

  private void paintPolyline(Graphics g, int series, int[] xs, int[] ys, int n) {
    if (g instanceof Graphics2D) {
      float[] dash = (float[])get("stroke", series, -1);
      Graphics2D g2 = (Graphics2D)g;
      java.awt.Stroke stroke = g2.getStroke();
      // Butt caps when dashed, so caps do not close the gaps; round caps otherwise. The old stroke
      // is put back afterwards, and without Graphics2D width and dash are ignored.
      g2.setStroke(new BasicStroke(getLineWidth(series), dash != null ? BasicStroke.CAP_BUTT : BasicStroke.CAP_ROUND,
                                   BasicStroke.JOIN_ROUND, 10f, dash, 0f));
      g2.drawPolyline(xs, ys, n);
      g2.setStroke(stroke);
    } else {
      g.drawPolyline(xs, ys, n);
    }
  }

  /**
   * <p>Draws the 3D ribbon of a line segment: the top face from the segment back by
   * depth3dPoint (up and right) when drawEnd, and when drawSide the side face at its right end
   * from y1 down to bottomY (the lower edge of a stacked band).</p>
   */
  public void paint3DLine(Graphics g, int x0, int y0, int x1, int y1, int bottomY, Color color,
                          boolean drawEnd, boolean drawSide, boolean selected) {
    int dx = depth3dPoint.x;
    int dy = depth3dPoint.y;
    // Outlines are black on a selected series, else darker than the fill.
    Color edge = selected ? Color.black : color.darker();
    // The side face needs height, so it is skipped when the lower edge is not below the segment's
    // end.
    if (drawSide && bottomY > y1) {
      int[] px = {x1, x1 + dx, x1 + dx, x1};
      int[] py = {y1, y1 - dy, bottomY - dy, bottomY};
      g.setColor(color.darker());
      g.fillPolygon(px, py, 4);
      g.setColor(edge);
      g.drawPolygon(px, py, 4);
    }
    if (drawEnd) {
      // The top face is the parallelogram from the segment to a copy moved right by dx and up by
      // dy.
      int[] px = {x0, x1, x1 + dx, x0 + dx};
      int[] py = {y0, y1, y1 - dy, y0 - dy};
      g.setColor(color);
      g.fillPolygon(px, py, 4);
      g.setColor(edge);
      g.drawPolygon(px, py, 4);
    }
  }

  /**
   * <p>Draws the highlight of a sample centred at x, y: its image (setSampleHighlightImage)
   * when there is one, else the style of the series in its size.</p>
   */
  public void paintSampleHighlight(Graphics g, int series, int sample, int x, int y, Color color) {
    Image image = getImage((String)get("image", series, sample));
    // An image whose width is not yet known falls back to the drawn highlight until it has loaded;
    // a loaded image is centred on the point.
    if (image != null && image.getWidth(this) > 0) {
      g.drawImage(image, x - image.getWidth(this) / 2, y - image.getHeight(this) / 2, this);
      return;
    }
    int size = getInt("size", series);
    // Size 6 gives r 3 and a diamond through (x, y-3), (x+3, y), (x, y+3) and (x-3, y).
    int r = size / 2;
    int style = getInt("style", series);
    int[] px = {x, x + r, x, x - r};
    int[] py = {y - r, y, y + r, y};
    // Hollow styles are filled with the chart background so the line does not show through; filled
    // styles use the series colour and get no outline, as does a style outside the constants,
    // which draws a background circle.
    g.setColor(style == CIRCLE_FILLED || style == SQUARE_FILLED ? color : getChartBackground());
    if (style == SQUARE || style == SQUARE_FILLED) {
      g.fillRect(x - r, y - r, size, size);
    } else if (style == DIAMOND) {
      g.fillPolygon(px, py, 4);
    } else {
      g.fillOval(x - r, y - r, size, size);
    }
    g.setColor(color);
    if (style == SQUARE) {
      g.drawRect(x - r, y - r, size, size);
    } else if (style == DIAMOND) {
      g.drawPolygon(px, py, 4);
    } else if (style == CIRCLE) {
      g.drawOval(x - r, y - r, size, size);
    }
  }

  // the drawn point of a sample (left by the depth in 3D), null when it has none
  private Point getPoint(int series, int sample) {
    return hasPoint(series, sample)
        ? new Point(samplePoints[series][sample][0] - depth3dPoint.x, samplePoints[series][sample][1]) : null;
  }

  /** <p>The CENTER, OVER and UNDER labels at the points.</p> */
  private void paintValueLabels(Graphics g) {
    int[] positions = {CENTER, OVER, UNDER};
    int angle = getLabelAngle("valueLabelAngle");
    for (int s = 0; s < getSeriesCount(); s++) {
      // Labels keep clear of both line and highlight: width 1 and size 6 give max(1, 3) + 2 = 5
      // pixels.
      int gap = Math.max(getLineWidth(s), getInt("size", s) / 2) + 2;
      g.setColor(getValueLabelColor(s));
      // Only visible samples are labelled, and samples without a point get no label.
      for (int i = getFirstVisibleSample(); i < getFirstVisibleSample() + getVisibleSamples(); i++) {
        Point p = getPoint(s, i);
        for (int k = 0; p != null && k < positions.length; k++) {
          String text = constructLabel(s, i, true, positions[k]);
          g.setFont(getLabelFont(s, true, positions[k], "valueLabelFont"));
          Dimension size = getLabelSize(g, text, angle);
          // OVER puts the label's bottom a gap above the point, UNDER its top a gap below, CENTER
          // its middle on it; all are centred horizontally.
          int y = positions[k] == OVER ? p.y - gap - size.height
              : positions[k] == UNDER ? p.y + gap : p.y - size.height / 2;
          paintLabel(g, text, p.x - size.width / 2, y, -1, angle);
        }
      }
    }
  }

  /** <p>The BELOW labels under the samples.</p> */
  private void paintSampleLabels(Graphics g, Rectangle bounds) {
    int angle = getLabelAngle("sampleLabelAngle");
    g.setFont(getFont("sampleLabelFont"));
    int lastEnd = Integer.MIN_VALUE;
    for (int i = getFirstVisibleSample(); i < getFirstVisibleSample() + getVisibleSamples(); i++) {
      String text = constructLabel(0, i, false, BELOW);
      // Positions come from series 0, so with no series nothing is labelled.
      if (text == null || text.length() == 0 || samplePoints.length == 0) {
        continue;
      }
      Dimension size = getLabelSize(g, text, angle);
      int x = samplePoints[0][i][0] - depth3dPoint.x - size.width / 2;
      // lastEnd moves only for drawn labels: after one ending at 140, a label starting at 141 is
      // dropped.
      if (isAutoLabelSpacingOn() && x < lastEnd + 2) {
        continue;  // would overlap the previous label
      }
      lastEnd = x + size.width;
      g.setColor(getSampleLabelColor(i));
      // Labels sit 4 pixels below the plot bounds.
      paintLabel(g, text, x, bounds.y + bounds.height + 4, -1, angle);
    }
  }

  /** <p>The sample whose point is nearest to p within a few pixels, else null.</p> */
  public ChartSample checkSelection(Point p) {
    if (samplePoints == null) {
      return null;
    }
    ChartSample nearest = null;
    int best = Integer.MAX_VALUE;
    for (int s = 0; s < Math.min(samplePoints.length, getSeriesCount()); s++) {
      // Hit radius is half the highlight size plus one, at least 4: size 6 gives 4 and size 12
      // gives 7. Distances stay squared, so no square root is taken.
      int radius = Math.max(4, getInt("size", s) / 2 + 1);
      for (int i = getFirstVisibleSample(); i < getFirstVisibleSample() + getVisibleSamples(); i++) {
        Point q = getPoint(s, i);
        // A sample with no point gets distance best, which fails the strict less-than, so it is
        // never chosen; ties keep the earlier series and sample.
        int distance = q != null ? (q.x - p.x) * (q.x - p.x) + (q.y - p.y) * (q.y - p.y) : best;
        if (distance <= radius * radius && distance < best) {
          best = distance;
          // The sample carries the raw value, not the stacked sum.
          nearest = new ChartSample(s, i, getSampleValue(s, i));
        }
      }
    }
    return nearest;
  }
}
