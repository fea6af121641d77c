/*
 * Draws the chart's data as a pie, optionally with a 3D side wall, slice labels, detached slices
 * and a selection, and turns the pie when the mouse is dragged. paintChart derives the slice
 * angles, label blocks, margins and ellipse from the current values and stores centre, radii and
 * slice angles in fields. getSliceAt and checkSelection read those fields, and so does the
 * rotation code, so hit testing and rotation only work after a paint and reflect the layout of the
 * last one. Mouse presses record a base angle, drags change the angle and repaint, and releases
 * end the rotation.
 */
package com.bridalix.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.util.BitSet;
import java.util.Hashtable;

/**
 * <p>A pie chart. With one series each sample is a slice; with more series each series is a
 * slice whose value is the sum of its samples (the item of a selected slice is then
 * ChartSample(series, -1, sum)). Missing and negative values get no slice.</p>
 * <p>The first slice starts at the angle (degrees counter-clockwise from 3 o'clock, as
 * Graphics.fillArc) and the others follow counter-clockwise. With a depth the pie is an
 * ellipse half as high as wide standing on a side wall of that many pixels.</p>
 * <p>Label positions (percentLabelStyle, and the sample, series and value label styles):
 * INSIDE = 0 (= CENTER) in the slice, OUTSIDE = 1 (= OVER) next to its rim, POINTING = 2
 * (= UNDER) further out with a line to the rim. Pie labels (the sample or series label) and
 * percent labels go to the percent label position.</p>
 */
public class PieChart extends Chart {

  /**
   * Positions run 0 to 2 without gaps because they also index LABEL_FONTS and labelColors, and the
   * paint loops go from INSIDE to POINTING.
   */
  public static final int INSIDE = 0;
  public static final int OUTSIDE = 1;
  public static final int POINTING = 2;
  /** <p>Selection styles: the selected slice is outlined (default) or drawn detached.</p> */
  public static final int SELECTION_OUTLINED = 0;
  public static final int SELECTION_DETACHED = 1;

  /**
   * Pixel spacing between the rim and a label; the pointer constants are the outward leg and the
   * horizontal elbow of a POINTING line.
   */
  private static final int GAP = 4;
  private static final int POINTER_LENGTH = 14;
  private static final int POINTER_ELBOW = 8;
  private static final String[] LABEL_FONTS = {"insideLabelFont", "outsideLabelFont", "pointingLabelFont"};

  // fields get their defaults in setPieDefaults
  private int angle;
  private int depth;
  private boolean percentLabelsOn;
  private int percentLabelStyle;
  private boolean pieLabelsOn;
  private int percentDecimalCount;
  private boolean sliceSeperatorOn;
  private Color sliceSeperatorColor;
  private int selectionStyle;
  private int detachedDistance;
  private boolean pieRotationOn;
  private BitSet detachedSlices;
  private Hashtable[] labelColors;  // [position]: slice (-1 = all slices) -> colour

  // the pie of the last paint: centre, radii and the slices in degrees (extent 0 = no slice)
  private double centerX, centerY, radiusX, radiusY;
  /**
   * Empty until the first paint, so getSliceAt finds no slice before then; both arrays are
   * replaced on every paint and share the length of the slice values.
   */
  private double[] sliceStart = new double[0];
  private double[] sliceExtent = new double[0];
  /**
   * Index of the slice under the last checked point, -1 for none.
   */
  private int selectedSlice;
  private boolean rotating;
  /**
   * The angle and the pointer angle at the mouse press; drags add the turn since the press to this
   * base.
   */
  private int rotationAngle;
  private double rotationPressAngle;

  public PieChart() {
    setPieDefaults();
  }

  private void setPieDefaults() {
    angle = 0;
    depth = 0;
    percentLabelsOn = false;
    percentLabelStyle = INSIDE;
    pieLabelsOn = false;
    percentDecimalCount = 0;
    sliceSeperatorOn = true;
    sliceSeperatorColor = Color.black;
    selectionStyle = SELECTION_OUTLINED;
    detachedDistance = 15;
    pieRotationOn = false;
    detachedSlices = new BitSet();
    labelColors = new Hashtable[] {new Hashtable(), new Hashtable(), new Hashtable()};
    // Zero radii tell getSliceAt and processMouseEvent that no pie has been laid out yet.
    radiusX = 0;
    radiusY = 0;
    selectedSlice = -1;
    rotating = false;
  }

  /** <p>Restores the pie defaults, then the defaults of Chart.</p> */
  public void reset() {
    setPieDefaults();
    super.reset();
  }

  /** <p>The start of the first slice in degrees counter-clockwise from 3 o'clock.</p> */
  public void setAngle(int degrees) {
    angle = degrees;
    autoRepaint();
  }

  /** <p>The height of the side wall in pixels; above 0 the pie is drawn in 3D.</p> */
  public void setDepth(int depth) {
    this.depth = Math.max(0, depth);
    autoRepaint();
  }

  public void setPercentLabelsOn(boolean on) {
    percentLabelsOn = on;
    autoRepaint();
  }

  /** <p>INSIDE (default), OUTSIDE or POINTING: where the percent and pie labels go.</p> */
  public void setPercentLabelStyle(int style) {
    percentLabelStyle = style;
    autoRepaint();
  }

  /** <p>Shows the sample label of each slice (series label with more series).</p> */
  public void setPieLabelsOn(boolean on) {
    pieLabelsOn = on;
    autoRepaint();
  }

  public void setPercentDecimalCount(int count) {
    // Clamped to 0..6, so for example 9 becomes 6 and -2 becomes 0.
    percentDecimalCount = Math.max(0, Math.min(6, count));
    autoRepaint();
  }

  public void setSliceSeperatorOn(boolean on) {
    sliceSeperatorOn = on;
    autoRepaint();
  }

  public void setSliceSeperatorColor(Color color) {
    sliceSeperatorColor = color;
    autoRepaint();
  }

  /** <p>SELECTION_OUTLINED (default) or SELECTION_DETACHED.</p> */
  public void setSelectionStyle(int style) {
    selectionStyle = style;
    autoRepaint();
  }

  /** <p>How far (pixels) detached slices are pulled out along their middle angle.</p> */
  public void setDetachedDistance(int distance) {
    // Negative distances become 0, which leaves detached slices in place.
    detachedDistance = Math.max(0, distance);
    autoRepaint();
  }

  /** <p>Dragging the mouse over the chart turns the pie.</p> */
  public void setPieRotationOn(boolean on) {
    pieRotationOn = on;
    autoRepaint();
  }

  public void setSliceDetached(int slice, boolean detached) {
    detachedSlices.set(slice, detached);
    autoRepaint();
  }

  /** <p>The colour of the INSIDE labels of a slice (-1 = all slices).</p> */
  public void setInsideLabelColor(int slice, Color color) {
    setLabelColor(INSIDE, slice, color);
  }

  /** <p>The colour of the OUTSIDE labels of a slice (-1 = all slices).</p> */
  public void setOutsideLabelColor(int slice, Color color) {
    setLabelColor(OUTSIDE, slice, color);
  }

  /** <p>The colour of the POINTING labels and their lines of a slice (-1 = all slices).</p> */
  public void setPointingLabelColor(int slice, Color color) {
    setLabelColor(POINTING, slice, color);
  }

  private void setLabelColor(int position, int slice, Color color) {
    // Setting the all-slices colour first drops every per-slice entry, so it overrides colours set
    // earlier for single slices.
    if (slice < 0) {
      labelColors[position].clear();
    }
    labelColors[position].put(new Integer(slice), color);
    autoRepaint();
  }

  private Color getLabelColor(int position, int slice) {
    // Lookup order is the slice's own entry, then the -1 entry, then fg().
    Color color = (Color)labelColors[position].get(new Integer(slice));
    color = color != null ? color : (Color)labelColors[position].get(new Integer(-1));
    return color != null ? color : fg();
  }

  /** <p>The pie has no grid, axes or range labels.</p> */
  protected boolean hasGrid() {
    return false;
  }

  /** <p>The legend lists the samples when there is one series.</p> */
  protected boolean isLegendBySample() {
    return getSeriesCount() == 1;
  }

  // the value of each slice: the samples of series 0, or with more series the series sums
  private double[] getSliceValues() {
    int seriesCount = getSeriesCount();
    // With no series the pie has no slices and paintChart returns early.
    if (seriesCount < 1) {
      return new double[0];
    }
    if (seriesCount == 1) {
      // A single series is returned as it is, negative values included; later steps skip them
      // because they test for values above 0.
      return getSampleValues(0);
    }
    double[] sums = new double[seriesCount];
    for (int s = 0; s < seriesCount; s++) {
      double[] values = getSampleValues(s);
      for (int i = 0; i < values.length; i++) {
        // Only positive samples count, so a series whose samples are all missing or negative sums
        // to 0 and gets no slice.
        if (values[i] > 0) {
          sums[s] += values[i];
        }
      }
    }
    return sums;
  }

  /**
   * <p>The percentage of each value (0 for missing or negative ones) rounded to decimals so
   * that they sum to 100: the values furthest from being rounded up take the rounding.</p>
   */
  static double[] getPercents(double[] values, int decimals) {
    double[] percents = new double[values.length];
    double total = 0;
    for (int i = 0; i < values.length; i++) {
      if (values[i] > 0) {
        total += values[i];
      }
    }
    // With no positive value every percentage stays 0, which avoids dividing by a zero total.
    if (total <= 0) {
      return percents;
    }
    double scale = Math.pow(10, decimals);
    // Percentages are counted in units of 10^-decimals, so 100% is 100 units with 0 decimals or
    // 1000 with 1 decimal.
    long units = Math.round(100 * scale);
    long[] counts = new long[values.length];
    double[] rests = new double[values.length];
    long sum = 0;
    for (int i = 0; i < values.length; i++) {
      // A rest of -1 marks a value that may not take a rounding unit: missing or negative values,
      // and values that have already taken one.
      rests[i] = -1;
      if (values[i] > 0) {
        double exact = values[i] / total * 100 * scale;
        counts[i] = (long)Math.floor(exact);
        rests[i] = exact - counts[i];
        sum += counts[i];
      }
    }
    // Each pass gives one unit to the value with the largest fractional rest, and ties go to the
    // lowest index. For 1, 1, 1 with 0 decimals the counts are 33 each with a sum of 99, and index
    // 0 rises to 34, giving 34, 33, 33.
    for (; sum < units; sum++) {
      int largest = -1;
      for (int i = 0; i < values.length; i++) {
        if (rests[i] >= 0 && (largest < 0 || rests[i] > rests[largest])) {
          largest = i;
        }
      }
      // Stops the loop if no value is left to take a unit.
      if (largest < 0) {
        break;
      }
      counts[largest]++;
      rests[largest] = -1;
    }
    for (int i = 0; i < values.length; i++) {
      percents[i] = counts[i] / scale;
    }
    return percents;
  }

  // the text at a position of a slice apart from the pie label: value, sample and series labels, percent
  private String getLabelText(int slice, int position, double[] values, double[] percents) {
    String text = "";
    // With one series constructLabel builds the text. With more series a value label is built here
    // and appears only at the position chosen by the value label style.
    if (getSeriesCount() == 1) {
      text = constructLabel(0, slice, true, position);
    } else if (isValueLabelsOn(slice) && getValueLabelStyle() == position) {
      // A prefix or postfix for this slice is used when present, otherwise the one for all slices.
      String prefix = getLabel("valueLabelPrefix_" + slice);
      String postfix = getLabel("valueLabelPostfix_" + slice);
      prefix = prefix != null ? prefix : getLabel("valueLabelPrefix");
      postfix = postfix != null ? postfix : getLabel("valueLabelPostfix");
      text = (prefix != null ? prefix : "") + formatNumber(values[slice], getSampleDecimalCount(slice))
          + (postfix != null ? postfix : "");
    }
    if (percentLabelsOn && position == percentLabelStyle) {
      String percent = formatNumber(percents[slice], percentDecimalCount) + "%";
      // The percent goes on its own line under any other text at the same position.
      text = text.length() == 0 ? percent : text + "\n" + percent;
    }
    return text;
  }

  private String getPieText(int slice, int position) {
    // Pie labels appear only at the percent label position, like the percent labels.
    if (!pieLabelsOn || position != percentLabelStyle) {
      return "";
    }
    String text = getSeriesCount() == 1 ? getSampleLabel(slice) : getSeriesLabel(slice);
    return text != null ? text : "";
  }

  // the size of a label: the pie label (font "pieLabelFont") over the other text
  private Dimension getBlockSize(Graphics g, String pieText, String text, int position) {
    g.setFont(getFont("pieLabelFont"));
    Dimension a = getLabelSize(g, pieText, 0);
    g.setFont(getFont(LABEL_FONTS[position]));
    Dimension b = getLabelSize(g, text, 0);
    // The pie label sits on top of the other text, so the block is as wide as the wider of the two
    // and as high as both together.
    return new Dimension(Math.max(a.width, b.width), a.height + b.height);
  }

  private void paintBlock(Graphics g, String pieText, String text, int position, int x, int y, int width) {
    g.setFont(getFont("pieLabelFont"));
    // Both lines are centred on the middle of the block, and the second starts below the first by
    // the pie label's height.
    paintLabel(g, pieText, x + width / 2, y, 0, 0);
    int h = getLabelSize(g, pieText, 0).height;
    g.setFont(getFont(LABEL_FONTS[position]));
    paintLabel(g, text, x + width / 2, y + h, 0, 0);
  }

  private double getMiddle(int slice) {
    return Math.toRadians(sliceStart[slice] + sliceExtent[slice] / 2);
  }

  // the centre of the slice's ellipse, pulled out along its middle angle when the slice is
  // detached or (withSelection) selected with the detached selection style
  private double[] getSliceCenter(int slice, boolean withSelection) {
    boolean detached = detachedSlices.get(slice)
        || withSelection && selectionStyle == SELECTION_DETACHED && slice == selectedSlice;
    double distance = detached ? detachedDistance : 0;
    double m = getMiddle(slice);
    // The pull is scaled by the ratio of the radii so it follows the ellipse; with radii 100 and
    // 50, a slice whose middle is at 90 degrees moves up by half the distance.
    double ratio = radiusX > 0 ? radiusY / radiusX : 1;
    return new double[] {centerX + distance * Math.cos(m), centerY - distance * ratio * Math.sin(m)};
  }

  protected void paintChart(Graphics g, Rectangle bounds) {
    double[] values = getSliceValues();
    int n = values.length;
    double total = 0;
    for (int i = 0; i < n; i++) {
      if (values[i] > 0) {
        total += values[i];
      }
    }
    // The arrays are reset before the early return, so an empty chart leaves no stale slices for
    // hit testing.
    sliceStart = new double[n];
    sliceExtent = new double[n];
    radiusX = 0;
    radiusY = 0;
    if (total <= 0) {
      return;
    }
    double a = angle;
    for (int i = 0; i < n; i++) {
      // Every slice gets a start, but only positive values move the angle on; a missing value has
      // a zero extent at the start of the next slice.
      sliceStart[i] = a;
      if (values[i] > 0) {
        sliceExtent[i] = 360 * values[i] / total;
        a += sliceExtent[i];
      }
    }
    double[] percents = getPercents(values, percentDecimalCount);
    String[][] pieTexts = new String[3][n];
    String[][] texts = new String[3][n];
    Dimension[][] sizes = new Dimension[3][n];
    int roomX = 0;
    int roomY = 0;
    // In the detached selection style any slice may be pulled out when selected, so the margin for
    // detaching is reserved up front.
    boolean anyDetached = selectionStyle == SELECTION_DETACHED;
    for (int i = 0; i < n; i++) {
      if (sliceExtent[i] <= 0) {
        continue;
      }
      anyDetached |= detachedSlices.get(i);
      for (int p = INSIDE; p <= POINTING; p++) {
        pieTexts[p][i] = getPieText(i, p);
        texts[p][i] = getLabelText(i, p, values, percents);
        sizes[p][i] = getBlockSize(g, pieTexts[p][i], texts[p][i], p);
        // INSIDE labels sit within the pie and need no margin. A block whose width is 0 gets no
        // room and is not painted.
        if (p != INSIDE && sizes[p][i].width > 0) {
          int pointer = p == POINTING ? POINTER_LENGTH : 0;
          // A POINTING label needs its width plus the gap, the pointer leg and the elbow on each
          // side; vertically it needs its height, the gap and the leg.
          roomX = Math.max(roomX, sizes[p][i].width + GAP + pointer + (p == POINTING ? POINTER_ELBOW : 0));
          roomY = Math.max(roomY, sizes[p][i].height + GAP + pointer);
        }
      }
    }
    int detached = anyDetached ? detachedDistance : 0;
    // In 3D the ellipse is half as high as wide. For bounds 400 by 300 with depth 20 and no
    // margins: width 400 and height 280, so radiusX = min(200, 280) = 200 and radiusY = 100.
    double ratio = depth > 0 ? 0.5 : 1.0;
    double width = bounds.width - 2 * (roomX + detached);
    double height = bounds.height - depth - 2 * (roomY + detached);
    radiusX = Math.max(1, Math.min(width / 2, height / (2 * ratio)));
    radiusY = radiusX * ratio;
    centerX = bounds.x + bounds.width / 2.0;
    // The centre is raised by half the depth so that the top and the wall together fill the
    // height.
    centerY = bounds.y + (bounds.height - depth) / 2.0;

    Graphics2D g2 = (Graphics2D)g;
    Object antialias = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
    Stroke stroke = g2.getStroke();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // The wall is painted first so that the slice tops drawn next cover its upper edge.
    if (depth > 0) {
      paintWall(g2, n);
    }
    for (int i = 0; i < n; i++) {
      if (sliceExtent[i] > 0) {
        g2.setColor(getSampleColor(i));
        g2.fill(getArc(i, 0, Arc2D.PIE));
      }
    }
    if (sliceSeperatorOn) {
      g2.setColor(sliceSeperatorColor);
      for (int i = 0; i < n; i++) {
        // A slice covering the whole circle has no edges to separate.
        if (sliceExtent[i] > 0 && sliceExtent[i] < 360) {
          double[] c = getSliceCenter(i, true);
          drawRadius(g2, c, sliceStart[i]);
          drawRadius(g2, c, sliceStart[i] + sliceExtent[i]);
        }
      }
    }
    if (selectionStyle == SELECTION_OUTLINED && selectedSlice >= 0 && selectedSlice < n
        && sliceExtent[selectedSlice] > 0) {
      g2.setColor(getChartForeground());
      g2.setStroke(new BasicStroke(2));
      g2.draw(getArc(selectedSlice, 0, Arc2D.PIE));
      // The stroke is restored at once so the labels are drawn with the original stroke.
      g2.setStroke(stroke);
    }
    for (int i = 0; i < n; i++) {
      if (sliceExtent[i] > 0) {
        for (int p = INSIDE; p <= POINTING; p++) {
          if (sizes[p][i].width > 0) {
            paintSliceLabel(g2, i, p, pieTexts[p][i], texts[p][i], sizes[p][i]);
          }
        }
      }
    }
    // The antialiasing hint is put back; when it was unset the default value is used.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialias != null ? antialias
        : RenderingHints.VALUE_ANTIALIAS_DEFAULT);
  }

  // the slice's arc moved down by shift pixels
  private Arc2D getArc(int slice, int shift, int type) {
    double[] c = getSliceCenter(slice, true);
    return new Arc2D.Double(c[0] - radiusX, c[1] - radiusY + shift, 2 * radiusX, 2 * radiusY,
                            sliceStart[slice], sliceExtent[slice], type);
  }

  private void drawRadius(Graphics2D g, double[] c, double degrees) {
    double r = Math.toRadians(degrees);
    g.draw(new java.awt.geom.Line2D.Double(c[0], c[1], c[0] + radiusX * Math.cos(r), c[1] - radiusY * Math.sin(r)));
  }

  // the side wall: the slices stacked from depth up to 1 pixel under the top, darker
  private void paintWall(Graphics2D g, int n) {
    // Layers are filled from the lowest shift upward, so each higher layer covers the one below
    // and the top drawn later covers all of them.
    for (int shift = depth; shift > 0; shift--) {
      for (int i = 0; i < n; i++) {
        if (sliceExtent[i] > 0) {
          g.setColor(getSampleColor(i).darker());
          g.fill(getArc(i, shift, Arc2D.PIE));
        }
      }
    }
    if (!sliceSeperatorOn) {
      return;
    }
    g.setColor(sliceSeperatorColor);
    for (int i = 0; i < n; i++) {
      if (sliceExtent[i] <= 0) {
        continue;
      }
      double[] c = getSliceCenter(i, true);
      // The start is normalised to 0..360 so the front-half ranges below can be compared with it.
      double start = ((sliceStart[i] % 360) + 360) % 360;
      // the front half of the bottom rim (180..360 degrees) and the edges in it
      for (int m = -360; m <= 360; m += 360) {
        double lo = Math.max(start, 180 + m);
        double hi = Math.min(start + sliceExtent[i], 360 + m);
        if (hi > lo) {
          g.draw(new Arc2D.Double(c[0] - radiusX, c[1] - radiusY + depth, 2 * radiusX, 2 * radiusY,
                                  lo, hi - lo, Arc2D.OPEN));
        }
      }
      double[] edges = {start, start + sliceExtent[i]};
      for (int e = 0; e < edges.length; e++) {
        double r = Math.toRadians(edges[e]);
        // Only edges in the front half (negative sine) are visible, so only they get a vertical
        // line down the wall.
        if (Math.sin(r) < 0) {
          double x = c[0] + radiusX * Math.cos(r);
          double y = c[1] - radiusY * Math.sin(r);
          g.draw(new java.awt.geom.Line2D.Double(x, y, x, y + depth));
        }
      }
    }
  }

  private void paintSliceLabel(Graphics2D g, int slice, int position, String pieText, String text, Dimension size) {
    double m = getMiddle(slice);
    double cos = Math.cos(m);
    double sin = Math.sin(m);
    double[] c = getSliceCenter(slice, true);
    g.setColor(getLabelColor(position, slice));
    int x;
    int y;
    if (position == INSIDE) {
      // INSIDE blocks are centred at 0.6 of the radius along the slice's middle angle.
      x = (int)Math.round(c[0] + 0.6 * radiusX * cos - size.width / 2.0);
      y = (int)Math.round(c[1] - 0.6 * radiusY * sin - size.height / 2.0);
    } else {
      // rim point, under the wall in the front half
      double px = c[0] + radiusX * cos;
      // In the front half the rim seen on screen is the bottom of the wall, so the point moves
      // down by the depth.
      double py = c[1] - radiusY * sin + (sin < 0 ? depth : 0);
      if (position == OUTSIDE) {
        double ax = px + GAP * cos;
        double ay = py - GAP * sin;
        // The block is shifted by half its size along the direction it faces, so it never covers
        // the rim: at cos 1 its left edge sits on the anchor, at cos -1 its right edge does, and
        // at sin 1 its bottom edge does.
        x = (int)Math.round(ax - size.width / 2.0 + cos * size.width / 2.0);
        y = (int)Math.round(ay - size.height / 2.0 - sin * size.height / 2.0);
      } else {
        double ex = px + POINTER_LENGTH * cos;
        double ey = py - POINTER_LENGTH * sin;
        // The elbow turns toward the side of the pie the slice faces, and the text starts 2 pixels
        // past its end, or ends 2 pixels before it on the left.
        double ex2 = ex + (cos >= 0 ? POINTER_ELBOW : -POINTER_ELBOW);
        g.draw(new java.awt.geom.Line2D.Double(px, py, ex, ey));
        g.draw(new java.awt.geom.Line2D.Double(ex, ey, ex2, ey));
        x = (int)Math.round(cos >= 0 ? ex2 + 2 : ex2 - 2 - size.width);
        y = (int)Math.round(ey - size.height / 2.0);
      }
    }
    paintBlock(g, pieText, text, position, x, y, size.width);
  }

  // whether p lies on the top of the slice (or its side wall) where getSliceCenter puts it
  private boolean isInSlice(Point p, int slice, boolean withSelection) {
    double[] c = getSliceCenter(slice, withSelection);
    double x = p.x - c[0];
    double y = p.y - c[1];
    // The point is scaled into unit-circle coordinates, with y flipped so that angles run
    // counter-clockwise like the arcs.
    double u = x / radiusX;
    double v = -y / radiusY;
    double a;
    if (u * u + v * v <= 1) {
      a = Math.atan2(v, u);
    } else if (depth > 0 && Math.abs(u) <= 1) {
      double rim = Math.sqrt(1 - u * u);
      // Outside the top ellipse the point can still be on the wall: within the pie's width and
      // between the front rim and the rim one depth lower.
      if (y < rim * radiusY || y > rim * radiusY + depth) {
        return false;
      }
      // A point on the wall belongs to the angle of the front rim point above it.
      a = Math.atan2(-rim, u);
    } else {
      return false;
    }
    // The angle is measured from the slice start modulo 360, so slices that wrap past 0 still
    // match.
    double d = ((Math.toDegrees(a) - sliceStart[slice]) % 360 + 360) % 360;
    return d <= sliceExtent[slice];
  }

  private int getSliceAt(Point p) {
    if (radiusX <= 0) {
      return -1;
    }
    // Slices are tried in index order, and a point on a shared edge goes to the lower index.
    for (int i = 0; i < sliceExtent.length; i++) {
      if (sliceExtent[i] > 0 && isInSlice(p, i, true)) {
        return i;
      }
    }
    // a slice detached by the selection is still hit where it was, so that it does not flicker
    for (int i = 0; i < sliceExtent.length; i++) {
      if (sliceExtent[i] > 0 && isInSlice(p, i, false)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * <p>The sample of the slice under the point (its ChartSample(series, -1, sum) with more
   * series), also remembered as the selected slice; null when no slice is there.</p>
   */
  public ChartSample checkSelection(Point p) {
    int slice = getSliceAt(p);
    double[] values = getSliceValues();
    ChartSample found = null;
    // The data may have fewer slices than at the last paint, so a stale index is dropped before
    // the values are read.
    if (slice >= values.length) {
      slice = -1;  // the data changed since the last paint
    }
    if (slice >= 0) {
      found = getSeriesCount() == 1 ? new ChartSample(0, slice, values[slice])
          : new ChartSample(slice, -1, values[slice]);
    }
    // A repaint is requested only when the selection changes.
    if (slice != selectedSlice) {
      selectedSlice = slice;
      repaint();
    }
    return found;
  }

  // angle (degrees) of a point seen from the centre of the pie
  private double getPointAngle(int x, int y) {
    // The offsets are divided by the radii so that an angle on the ellipse matches the slice
    // angles; callers make sure radiusX is above 0.
    return Math.toDegrees(Math.atan2(-(y - centerY) / radiusY, (x - centerX) / radiusX));
  }

  protected void processMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      // Rotation only starts once a pie has been painted, because the angle math needs nonzero
      // radii.
      rotating = pieRotationOn && radiusX > 0;
      if (rotating) {
        rotationAngle = angle;
        rotationPressAngle = getPointAngle(e.getX(), e.getY());
      }
    } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      rotating = false;
    }
    super.processMouseEvent(e);
  }

  protected void processMouseMotionEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_DRAGGED && rotating && pieRotationOn) {
      // The new angle is the base angle plus the turn since the press, normalised to 0..359. For
      // example, a base of 30 with the pointer moving from 90 to 45 degrees gives -15, which
      // becomes 345.
      int turned = rotationAngle + (int)Math.round(getPointAngle(e.getX(), e.getY()) - rotationPressAngle);
      turned = ((turned % 360) + 360) % 360;
      // A repaint happens only when the whole-degree angle actually changes.
      if (turned != angle) {
        angle = turned;
        repaint();
      }
    }
    super.processMouseMotionEvent(e);
  }
}
