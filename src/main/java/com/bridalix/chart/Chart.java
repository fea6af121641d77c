/*
 * An AWT component that holds the chart data and every shared setting (labels, legend, grid,
 * ranges, zoom, overlays) and paints the frame of the chart, leaving the data itself to paintChart
 * in subclasses. Setters only store state and call autoRepaint. paint builds the layout in a fixed
 * order: the title and legend take room from the area, then layoutGrid shrinks the graph bounds
 * for labels and range scales and picks each range's shown step. After that, paintGrid, paintChart
 * and the overlays, the controls, the free labels and the floating labels are drawn. The mouse
 * handlers read the rectangles saved by the last paint (graphBounds, scroller, adjusters, zoom
 * box, legend boxes), so interaction follows what was last drawn. The static part keeps a
 * rotated-label image cache with a FIFO queue shared by all charts.
 */
package com.bridalix.chart;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * <p>The base of the bar, line and pie charts: a lightweight component holding the shared
 * ChartData, the labels, legend, grid, ranges, images and selection, and painting the frame
 * of the chart (title, legend, grid, range labels) around the data that subclasses draw in
 * paintChart.</p>
 */
public class Chart extends Component implements ItemSelectable {
  public static final int LEFT = 0, RIGHT = 1, TOP = 2, BOTTOM = 3;
  /**
   * These values overlap LEFT/RIGHT/TOP/BOTTOM and HORIZONTAL/VERTICAL (CENTER and LEFT are both
   * 0), so a value means whatever the receiving method expects.
   */
  public static final int CENTER = 0, OVER = 1, UNDER = 2, BELOW = 3, FLOATING = 4,
      BELOW_AND_FLOATING = 5, SIDE = 6;
  public static final int HORIZONTAL = 0, VERTICAL = 1;
  public static final int TARGET_LINE_NO_LABEL = 0, TARGET_LINE_ID_LABEL = 1,
      TARGET_LINE_VALUE_LABEL = 2, TARGET_LINE_ID_AND_VALUE_LABEL = 3;
  /**
   * processMouseMotionEvent switches between these and a resize cursor shown over the range
   * adjusters.
   */
  public static Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR),
      HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);

  /**
   * getSampleColor cycles through these by index modulo their count when no sample colour is set.
   */
  private static final Color[] PALETTE = {
    new Color(0x3366cc), new Color(0xdc3912), new Color(0xff9900), new Color(0x109618),
    new Color(0x990099), new Color(0x0099c6), new Color(0xdd4477), new Color(0x66aa00),
    new Color(0xb82e2e), new Color(0x316395)
  };

  /** <p>The graph area in pixels, set on paint.</p> */
  public Rectangle graphBounds;
  /** <p>The last cursor given to setCursor.</p> */
  public Cursor new_cursor;
  /** <p>Free-label id ("label_N") to url.</p> */
  public Hashtable labelURLs = new Hashtable();
  /** <p>True after a press that started a zoom drag.</p> */
  public boolean zoomedOnMousePress;

  /** <p>(depth, depth) when 3D mode is on, else (0, 0).</p> */
  protected Point depth3dPoint = new Point(0, 0);
  protected int lastSelectedLine = -1;

  /**
   * Replaced whole by setChartData and emptied in place by reset; all value and label access goes
   * through it.
   */
  private ChartData data = new ChartData();
  private boolean automaticRepaintOn = true;
  private Vector itemListeners = new Vector();
  /**
   * Set by a click on a sample; read by getSelectedObjects and the sample label selection colour.
   */
  private ChartSample selectedSample;
  private Color sampleLabelSelectionColor;

  /**
   * labels, labelAngles and fonts are keyed by the normalised id from id(). images is filled once
   * here and keeps its keys as given, so resetChart never clears it.
   */
  private Hashtable labels, labelAngles, fonts, images = new Hashtable();
  private String title;
  private Locale locale;
  private String thousandsDelimiter;
  /**
   * Built lazily by formatNumber and dropped by setLocale and setThousandsDelimiter so that the
   * next call rebuilds it.
   */
  private NumberFormat numberFormat;

  private boolean sampleLabelsOn, seriesLabelsOn, valueLabelsOn;
  private int sampleLabelStyle, seriesLabelStyle, valueLabelStyle;
  /**
   * All keyed by Integer series or sample index, with a chart-wide default used when a key is
   * absent.
   */
  private Hashtable sampleLabelColors, seriesLabelColors, valueLabelColors, valueLabelsOnSeries,
      sampleDecimalCounts, seriesRanges;
  private int sampleDecimalCount;

  private boolean legendOn, legendReverseOn, floatingOnLegendOn;
  private int legendPosition, legendColumns;
  private String[] legendLabels;
  private Color[] legendColors;
  private Hashtable legendImages;
  /**
   * One cell per legend item from the last paint, indexed by item rather than by slot; null when
   * no legend was drawn.
   */
  private Rectangle[] legendBoxes;

  /**
   * Order top, left, bottom, right, as setGraphInsets stores it.
   */
  private int[] graphInsets;
  private boolean gridAdjustmentOn;
  private Color chartBackground, chartForeground;

  private boolean defaultGridLinesOn, valueLinesOn;
  private Color defaultGridLinesColor, gridLinesColor, valueLinesColor;
  private double[] gridLines;
  private Color[] gridLineColors;
  private int maxValueLineCount;
  private String gridImage;

  /**
   * Range objects by index; range() grows the list on demand, and resetChart always creates index
   * 0.
   */
  private Vector ranges;
  private int rangeAdjusterPosition;

  private double sampleAxisLower, sampleAxisUpper;
  private boolean sampleAxisRangeOn;
  /**
   * visibleSamples 0 shows all samples; firstVisibleSample is clamped on every read by
   * getFirstVisibleSample.
   */
  private int visibleSamples, firstVisibleSample;
  private boolean sampleScrollerOn, autoLabelSpacingOn;

  private boolean zoomOn;
  /**
   * Key to {Double value, Color, Integer style}.
   */
  private Hashtable targetLines;
  private int targetLabelsPosition;
  /**
   * freeLabels maps a normalised id to {text, Point}; freeLabelBounds holds the text box measured
   * on the last paint.
   */
  private Hashtable freeLabels;
  private Hashtable freeLabelBounds;

  private boolean threeDModeOn;
  private int depth3d;
  private boolean printAsBitmapOn;

  // layout of the last paint and mouse state
  private static final Cursor ADJUST_CURSOR = new Cursor(Cursor.N_RESIZE_CURSOR);
  private Rectangle scrollerBar, scrollerThumb, zoomBox;
  private Rectangle[] rangeAreas, adjusterAreas;
  private int[] rangeAxisLabelAt;
  private Point sampleAxisLabelAt;
  private Point mouse;
  /**
   * -1 means no zoom drag, no range adjuster being dragged and no legend item under the mouse.
   */
  private int zoomStart = -1, zoomEnd, adjustingRange = -1, legendHover = -1;
  private ChartSample floatingSample;

  // charts drawn over this one (overlays) and, in an overlay, the chart it is drawn on
  private Vector overlays = new Vector();
  /**
   * Set only on a chart added as an overlay; getCurrentRange and getCurrentLowerRange fall back to
   * it.
   */
  private Chart overlayBase;

  /** <p>Per range settings (index 0 = "range").</p> */
  private static class Range {
    double upper = Double.NaN, lower = Double.NaN, current = Double.NaN,
        currentLower = Double.NaN, step = Double.NaN;
    double shownStep;
    boolean on = true, labelsOn = true, adjusted, adjusterOn;
    Color color;
    int position = -1, decimals = -1;
  }

  /**
   * enableEvents delivers mouse events to processMouseEvent and processMouseMotionEvent even when
   * no listener is registered.
   */
  public Chart() {
    resetChart();
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
  }

  /** <p>Restores every default and clears the content of the shared ChartData.</p> */
  public void reset() {
    resetChart();
    autoRepaint();
  }

  private void resetChart() {
    // Empties the existing ChartData object rather than replacing it, so anyone else holding it
    // sees the cleared data.
    data.clear();
    labels = new Hashtable();
    labelAngles = new Hashtable();
    fonts = new Hashtable();
    title = null;
    locale = null;
    thousandsDelimiter = null;
    numberFormat = null;
    sampleLabelsOn = true;
    seriesLabelsOn = false;
    valueLabelsOn = false;
    sampleLabelStyle = BELOW;
    seriesLabelStyle = BELOW;
    valueLabelStyle = OVER;
    sampleLabelColors = new Hashtable();
    seriesLabelColors = new Hashtable();
    valueLabelColors = new Hashtable();
    valueLabelsOnSeries = new Hashtable();
    sampleDecimalCounts = new Hashtable();
    seriesRanges = new Hashtable();
    sampleDecimalCount = 0;
    legendOn = false;
    legendReverseOn = false;
    floatingOnLegendOn = true;
    legendPosition = RIGHT;
    legendColumns = 0;
    legendLabels = null;
    legendColors = null;
    legendImages = new Hashtable();
    legendBoxes = null;
    rangeAreas = new Rectangle[0];
    adjusterAreas = new Rectangle[0];
    scrollerBar = null;
    zoomBox = null;
    graphInsets = new int[4];
    gridAdjustmentOn = false;
    chartBackground = Color.white;
    chartForeground = Color.black;
    defaultGridLinesOn = false;
    valueLinesOn = true;
    defaultGridLinesColor = Color.lightGray;
    gridLinesColor = Color.lightGray;
    valueLinesColor = Color.lightGray;
    gridLines = null;
    gridLineColors = null;
    maxValueLineCount = 10;
    gridImage = null;
    ranges = new Vector();
    // Recreates range 0, which range() places on the LEFT.
    range(0);
    rangeAdjusterPosition = RIGHT;
    sampleAxisRangeOn = false;
    visibleSamples = 0;
    firstVisibleSample = 0;
    sampleScrollerOn = false;
    autoLabelSpacingOn = false;
    zoomOn = false;
    targetLines = new Hashtable();
    targetLabelsPosition = LEFT;
    freeLabels = new Hashtable();
    freeLabelBounds = new Hashtable();
    threeDModeOn = false;
    depth3d = 10;
    // Matches threeDModeOn, which is now false; depth3d is back at 10 for the next set3DModeOn.
    depth3dPoint = new Point(0, 0);
    printAsBitmapOn = false;
    selectedSample = null;
    sampleLabelSelectionColor = null;
    // Overlays are detached so they stop falling back to this chart's ranges.
    for (int i = 0; i < overlays.size(); i++) {
      ((Chart)overlays.elementAt(i)).overlayBase = null;
    }
    overlays = new Vector();
  }

  /**
   * <p>Adds a chart drawn over this one, in the same graph area and on this chart's current
   * ranges where it has none of its own; a click asks it (last added first) for a sample
   * before this chart.</p>
   */
  public void addOverlayChart(Chart overlay) {
    // paint draws each overlay's paintChart into this chart's graph bounds; the overlay's own
    // paint is not used for that.
    overlay.overlayBase = this;
    overlays.addElement(overlay);
    autoRepaint();
  }

  // ---------------------------------------------------------------- repaint

  public void setAutomaticRepaintOn(boolean on) {
    automaticRepaintOn = on;
  }

  /** <p>Repaints when automatic repaint is on.</p> */
  protected void autoRepaint() {
    // With automatic repaint off, setters only store state and the caller must call repaint.
    if (automaticRepaintOn) {
      repaint();
    }
  }

  // ---------------------------------------------------------------- data

  public ChartData getChartData() {
    return data;
  }

  public void setChartData(ChartData chartData) {
    data = chartData;
    autoRepaint();
  }

  public void setSeriesCount(int count) {
    // Keeps the current sample count and changes only the number of series.
    data.resize(count, data.sampleCount);
    autoRepaint();
  }

  public int getSeriesCount() {
    return data.seriesCount;
  }

  public void setSampleCount(int count) {
    data.resize(data.seriesCount, count);
    autoRepaint();
  }

  public int getSampleCount() {
    return data.sampleCount;
  }

  private void checkSeries(int series) {
    if (series < 0 || series >= data.seriesCount) {
      throw new IllegalArgumentException("Invalid series index: " + series);
    }
  }

  private void checkSample(int sample) {
    if (sample < 0 || sample >= data.sampleCount) {
      throw new IllegalArgumentException("Invalid sample index: " + sample);
    }
  }

  public void setSampleValues(int series, double[] values) {
    checkSeries(series);
    // A longer array grows the sample count for every series; a shorter one leaves the later
    // samples NaN (no value). Example: 5 samples and 3 values leave samples 3 and 4 without a
    // value.
    if (values.length > data.sampleCount) {
      data.resize(data.seriesCount, values.length);
    }
    for (int i = 0; i < data.sampleCount; i++) {
      data.values[series][i] = i < values.length ? values[i] : Double.NaN;
    }
    autoRepaint();
  }

  /** <p>A copy of the values of the series.</p> */
  public double[] getSampleValues(int series) {
    checkSeries(series);
    // A copy, so changes by the caller do not reach the chart.
    return data.values[series].clone();
  }

  public void setSampleValue(int series, int sample, double value) {
    checkSeries(series);
    checkSample(sample);
    data.values[series][sample] = value;
    autoRepaint();
  }

  public double getSampleValue(int series, int sample) {
    // Throws IllegalArgumentException for a bad index, so callers such as checkSelection check the
    // bounds first.
    checkSeries(series);
    checkSample(sample);
    return data.values[series][sample];
  }

  /** <p>One ChartSample per sample of the series.</p> */
  public ChartSample[] getSamples(int series) {
    checkSeries(series);
    ChartSample[] samples = new ChartSample[data.sampleCount];
    for (int i = 0; i < samples.length; i++) {
      samples[i] = new ChartSample(series, i, data.values[series][i]);
    }
    return samples;
  }

  public void setSampleLabels(String[] labels) {
    // Labels missing at the end become null, which constructLabel and the legend skip.
    if (labels.length > data.sampleCount) {
      data.resize(data.seriesCount, labels.length);
    }
    for (int i = 0; i < data.sampleCount; i++) {
      data.sampleLabels[i] = i < labels.length ? labels[i] : null;
    }
    autoRepaint();
  }

  public void setSampleLabel(int sample, String label) {
    checkSample(sample);
    data.sampleLabels[sample] = label;
    autoRepaint();
  }

  public String getSampleLabel(int sample) {
    // Out-of-range indexes give null instead of an exception, unlike getSampleValue.
    return sample >= 0 && sample < data.sampleCount ? data.sampleLabels[sample] : null;
  }

  public String[] getSampleLabels() {
    return data.sampleLabels.clone();
  }

  public void setSeriesLabels(String[] labels) {
    if (labels.length > data.seriesCount) {
      data.resize(labels.length, data.sampleCount);
    }
    for (int i = 0; i < data.seriesCount; i++) {
      data.seriesLabels[i] = i < labels.length ? labels[i] : null;
    }
    autoRepaint();
  }

  public String getSeriesLabel(int series) {
    return series >= 0 && series < data.seriesCount ? data.seriesLabels[series] : null;
  }

  public void setSampleColors(Color[] colors) {
    data.sampleColors = colors;
    autoRepaint();
  }

  /** <p>The colour of the index (series or sample), from the default palette when unset.</p> */
  public Color getSampleColor(int index) {
    // Math.abs keeps the palette index non-negative; with 10 palette colours, index 12 gets the
    // third one.
    return colorAt(data.sampleColors, index, PALETTE[Math.abs(index) % PALETTE.length]);
  }

  /** <p>colors[index] when set, else def.</p> */
  private static Color colorAt(Color[] colors, int index, Color def) {
    return colors != null && index >= 0 && index < colors.length && colors[index] != null ? colors[index] : def;
  }

  public void setSeriesRange(int series, int rangeIndex) {
    // A negative range index is stored as 0. range() creates every Range up to the index, so
    // layout finds one for the series.
    seriesRanges.put(new Integer(series), new Integer(Math.max(0, rangeIndex)));
    range(rangeIndex);
    autoRepaint();
  }

  public int getSeriesRange(int series) {
    return getInt(seriesRanges, new Integer(series), 0);
  }

  /** <p>Decimal count of the value labels of a series (-1 = all series).</p> */
  public void setSampleDecimalCount(int series, int count) {
    // A negative series sets the chart-wide count and drops every per-series override.
    if (series < 0) {
      sampleDecimalCount = count;
      sampleDecimalCounts.clear();
    } else {
      sampleDecimalCounts.put(new Integer(series), new Integer(count));
    }
    autoRepaint();
  }

  public int getSampleDecimalCount(int series) {
    return getInt(sampleDecimalCounts, new Integer(series), sampleDecimalCount);
  }

  private static int getInt(Hashtable table, Object key, int def) {
    Object o = table.get(key);
    // The table values must be Integer objects; an absent key gives def.
    return o != null ? ((Integer)o).intValue() : def;
  }

  private static Color getColor(Hashtable table, int key, Color def) {
    Object o = table.get(new Integer(key));
    return o != null ? (Color)o : def;
  }

  // ---------------------------------------------------------------- labels

  private static String id(String id) {
    // Every id-keyed table goes through this, so lookups ignore case and surrounding spaces: "
    // ValueLabelFont" and "valuelabelfont" name the same entry.
    return id.trim().toLowerCase();
  }

  public void setLabel(String id, String text) {
    labels.put(id(id), text);
    autoRepaint();
  }

  public String getLabel(String id) {
    return (String)labels.get(id(id));
  }

  public void setLabelAngle(String id, int degrees) {
    labelAngles.put(id(id), new Integer(degrees));
    autoRepaint();
  }

  public int getLabelAngle(String id) {
    return getInt(labelAngles, id(id), 0);
  }

  /** <p>Sets a named font; "font" is the component font.</p> */
  public void setFont(String id, Font font) {
    // "font" goes to the component font, which getFont(id) also uses as the fallback for any unset
    // id.
    if (id(id).equals("font")) {
      setFont(font);
    } else {
      fonts.put(id(id), font);
    }
    autoRepaint();
  }

  /** <p>The named font, else the component font, else Dialog 11.</p> */
  public Font getFont(String id) {
    Font font = (Font)fonts.get(id(id));
    if (font == null) {
      font = getFont();
    }
    return font != null ? font : new Font("Dialog", Font.PLAIN, 11);
  }

  public void setSampleLabelsOn(boolean on) {
    sampleLabelsOn = on;
    autoRepaint();
  }

  public boolean isSampleLabelsOn() {
    return sampleLabelsOn;
  }

  public void setSampleLabelStyle(int style) {
    sampleLabelStyle = style;
    autoRepaint();
  }

  public int getSampleLabelStyle() {
    return sampleLabelStyle;
  }

  public void setSampleLabelColor(int sample, Color color) {
    sampleLabelColors.put(new Integer(sample), color);
    autoRepaint();
  }

  /** <p>The colour of the sample label of the selected sample (null: its own colour).</p> */
  public void setSampleLabelSelectionColor(Color color) {
    sampleLabelSelectionColor = color;
    autoRepaint();
  }

  public Color getSampleLabelColor(int sample) {
    // The selection colour follows the selected sample's index alone, so that sample's label gets
    // it whichever series was clicked.
    if (sampleLabelSelectionColor != null && selectedSample != null && selectedSample.getIndex() == sample) {
      return sampleLabelSelectionColor;
    }
    return getColor(sampleLabelColors, sample, fg());
  }

  public void setSeriesLabelsOn(boolean on) {
    seriesLabelsOn = on;
    autoRepaint();
  }

  public boolean isSeriesLabelsOn() {
    return seriesLabelsOn;
  }

  public void setSeriesLabelStyle(int style) {
    seriesLabelStyle = style;
    autoRepaint();
  }

  public int getSeriesLabelStyle() {
    return seriesLabelStyle;
  }

  /** <p>The colour of a series label in the legend.</p> */
  public void setSeriesLabelColor(int series, Color color) {
    seriesLabelColors.put(new Integer(series), color);
    autoRepaint();
  }

  /** <p>Value labels on or off for all series.</p> */
  public void setValueLabelsOn(boolean on) {
    valueLabelsOn = on;
    // A chart-wide setting drops per-series overrides, so it applies to every series.
    valueLabelsOnSeries.clear();
    autoRepaint();
  }

  public void setValueLabelsOn(int series, boolean on) {
    valueLabelsOnSeries.put(new Integer(series), Boolean.valueOf(on));
    autoRepaint();
  }

  public boolean isValueLabelsOn(int series) {
    Object o = valueLabelsOnSeries.get(new Integer(series));
    return o != null ? ((Boolean)o).booleanValue() : valueLabelsOn;
  }

  public void setValueLabelStyle(int style) {
    valueLabelStyle = style;
    autoRepaint();
  }

  public int getValueLabelStyle() {
    return valueLabelStyle;
  }

  public void setValueLabelColor(int series, Color color) {
    valueLabelColors.put(new Integer(series), color);
    autoRepaint();
  }

  public Color getValueLabelColor(int series) {
    return getColor(valueLabelColors, series, fg());
  }

  /** <p>True when a label of the style belongs at the position (FLOATING and
   * BELOW_AND_FLOATING count for both BELOW and FLOATING as they name).</p> */
  private static boolean atPosition(int style, int position) {
    // BELOW_AND_FLOATING matches both positions; every other style, FLOATING included, matches
    // only itself.
    if (style == BELOW_AND_FLOATING) {
      return position == BELOW || position == FLOATING;
    }
    return style == position;
  }

  /**
   * <p>The text of the label at position for that sample: series label, sample label and
   * value (with prefix/postfix) as their styles ask, separated by ":" (" : " for BELOW).</p>
   */
  protected String constructLabel(int series, int sample, boolean isSample, int position) {
    // Out-of-range indexes give an empty label instead of an exception, so callers can pass any
    // series or sample.
    if (series < 0 || series >= getSeriesCount() || sample < 0 || sample >= getSampleCount()) {
      return "";
    }
    String separator = position == BELOW ? " : " : ":";
    StringBuffer label = new StringBuffer();
    // The series label takes part only when isSample is true, that is when the label belongs to a
    // single bar or point.
    if (isSample && seriesLabelsOn && atPosition(seriesLabelStyle, position)
        && getSeriesLabel(series) != null) {
      label.append(getSeriesLabel(series));
    }
    if (sampleLabelsOn && atPosition(sampleLabelStyle, position) && getSampleLabel(sample) != null) {
      append(label, getSampleLabel(sample), separator);
    }
    double value = getSampleValue(series, sample);
    // NaN values get no value text, so a label may hold only the series or sample label.
    if (isValueLabelsOn(series) && atPosition(valueLabelStyle, position) && !Double.isNaN(value)) {
      // Prefix and postfix are looked up per series first: series 2 tries "valueLabelPrefix_2",
      // then "valueLabelPrefix", then "".
      append(label, labelText("valueLabelPrefix_" + series, "valueLabelPrefix")
          + formatNumber(value, getSampleDecimalCount(series))
          + labelText("valueLabelPostfix_" + series, "valueLabelPostfix"), separator);
    }
    return label.toString();
  }

  /**
   * <p>The font of constructLabel's label at position: seriesLabelFont_N, else seriesLabelFont,
   * where the series label stands there alone; else the font of id.</p>
   */
  protected Font getLabelFont(int series, boolean isSample, int position, String id) {
    // The series-label font is used only when the series label is the sole part shown at this
    // position; mixed labels keep the font of id.
    if (isSample && seriesLabelsOn && atPosition(seriesLabelStyle, position)
        && !(sampleLabelsOn && atPosition(sampleLabelStyle, position))
        && !(isValueLabelsOn(series) && atPosition(valueLabelStyle, position))) {
      id = fonts.get(id("seriesLabelFont_" + series)) != null ? "seriesLabelFont_" + series : "seriesLabelFont";
    }
    return getFont(id);
  }

  /** <p>The label of id, else the one of general, else "".</p> */
  private String labelText(String id, String general) {
    String text = getLabel(id) != null ? getLabel(id) : getLabel(general);
    return text != null ? text : "";
  }

  private static void append(StringBuffer label, String text, String separator) {
    // No separator before the first part, after a part ending in a newline, or before one starting
    // with a newline. "A" then "B" gives "A:B", but "A\n" then "B" gives "A\nB", so labels can be
    // split into lines.
    if (label.length() > 0 && label.charAt(label.length() - 1) != '\n' && !text.startsWith("\n")) {
      label.append(separator);
    }
    label.append(text);
  }

  /**
   * <p>The number with decimals: the locale's symbols (US without a locale), grouped by
   * the thousands delimiter ("off" = none; else the locale's, or ",").</p>
   */
  public synchronized String formatNumber(double value, int decimals) {
    // One shared format whose fraction digits change on every call; the method is synchronized so
    // calls do not mix up those settings.
    if (numberFormat == null) {
      DecimalFormat format = (DecimalFormat)NumberFormat.getInstance(locale != null ? locale : Locale.US);
      if (thousandsDelimiter != null) {
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        // Empty or "off" turns grouping off; otherwise only the first character is used as the
        // separator.
        boolean off = thousandsDelimiter.trim().equalsIgnoreCase("off") || thousandsDelimiter.length() == 0;
        format.setGroupingUsed(!off);
        if (!off) {
          symbols.setGroupingSeparator(thousandsDelimiter.charAt(0));
          format.setDecimalFormatSymbols(symbols);
        }
      }
      numberFormat = format;
    }
    // A negative decimal count is treated as 0.
    decimals = Math.max(0, decimals);
    numberFormat.setMinimumFractionDigits(decimals);
    numberFormat.setMaximumFractionDigits(decimals);
    // Values that round to zero at this precision become exactly 0, so -0.004 with 2 decimals
    // prints 0.00 rather than a negative zero.
    if (Math.round(Math.abs(value) * Math.pow(10, decimals)) == 0) {
      value = 0;
    }
    return numberFormat.format(value);
  }

  public void setLocale(Locale locale) {
    this.locale = locale;
    // The cached format depends on the locale, so it is rebuilt on next use.
    numberFormat = null;
    super.setLocale(locale);
    autoRepaint();
  }

  /** <p>The delimiter between groups of three digits; "off" turns grouping off.</p> */
  public void setThousandsDelimiter(String delimiter) {
    thousandsDelimiter = delimiter;
    numberFormat = null;
    autoRepaint();
  }

  public void setTitle(String title) {
    this.title = title;
    autoRepaint();
  }

  /** <p>Sets a free label at x, y (pixels from the top-left).</p> */
  public void setFreeLabel(String id, String text, int x, int y) {
    freeLabels.put(id(id), new Object[] {text, new Point(x, y)});
    // Removing the old bounds hides the label from getLabelAtPoint until the next paint measures
    // it again.
    freeLabelBounds.remove(id(id));
    autoRepaint();
  }

  /** <p>The id of the free label whose text box contains the point, else null.</p> */
  public String getLabelAtPoint(int x, int y) {
    // Uses the boxes measured on the last paint; where boxes overlap, the first key the Hashtable
    // enumerates wins.
    for (Enumeration e = freeLabelBounds.keys(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      if (((Rectangle)freeLabelBounds.get(key)).contains(x, y)) {
        return key;
      }
    }
    return null;
  }

  // ---------------------------------------------------------------- legend

  public void setLegendOn(boolean on) {
    legendOn = on;
    autoRepaint();
  }

  public void setLegendPosition(int side) {
    // Clamped to LEFT..BOTTOM (0..3).
    legendPosition = Math.max(LEFT, Math.min(BOTTOM, side));
    autoRepaint();
  }

  public void setLegendColumns(int columns) {
    legendColumns = Math.max(0, columns);
    autoRepaint();
  }

  public void setLegendLabels(String[] labels) {
    legendLabels = labels;
    autoRepaint();
  }

  public void setLegendColors(Color[] colors) {
    legendColors = colors;
    autoRepaint();
  }

  public void setLegendReverseOn(boolean on) {
    legendReverseOn = on;
    autoRepaint();
  }

  public void setLegendImage(int item, String imageKey) {
    legendImages.put(new Integer(item), imageKey);
    autoRepaint();
  }

  /** <p>True when the legend lists the samples instead of the series (pie, multi colour bars).</p> */
  protected boolean isLegendBySample() {
    return false;
  }

  public void setFloatingOnLegendOn(boolean on) {
    floatingOnLegendOn = on;
  }

  // ---------------------------------------------------------------- layout and colours

  public void setGraphInsets(int top, int left, int bottom, int right) {
    graphInsets = new int[] {top, left, bottom, right};
    autoRepaint();
  }

  public void setGridAdjustmentOn(boolean on) {
    gridAdjustmentOn = on;
    autoRepaint();
  }

  public void setChartBackground(Color color) {
    chartBackground = color;
    autoRepaint();
  }

  public Color getChartBackground() {
    return chartBackground;
  }

  public void setChartForeground(Color color) {
    chartForeground = color;
    autoRepaint();
  }

  public Color getChartForeground() {
    return chartForeground;
  }

  // ---------------------------------------------------------------- grid

  /** <p>One vertical grid line per sample.</p> */
  public void setDefaultGridLinesOn(boolean on) {
    defaultGridLinesOn = on;
    autoRepaint();
  }

  public void setDefaultGridLinesColor(Color color) {
    defaultGridLinesColor = color;
    autoRepaint();
  }

  /** <p>Vertical grid lines at these positions in sample units; null clears.</p> */
  public void setGridLines(double[] lines) {
    gridLines = lines;
    autoRepaint();
  }

  public void setGridLine(int index, double value) {
    // Grows the array as needed, filling new slots with NaN, which paintGrid skips. Setting index
    // 2 on no lines gives [NaN, NaN, value].
    if (gridLines == null || gridLines.length <= index) {
      double[] g = new double[index + 1];
      java.util.Arrays.fill(g, Double.NaN);
      if (gridLines != null) {
        System.arraycopy(gridLines, 0, g, 0, gridLines.length);
      }
      gridLines = g;
    }
    gridLines[index] = value;
    autoRepaint();
  }

  public void setGridLinesColor(Color color) {
    gridLinesColor = color;
    autoRepaint();
  }

  public void setGridLineColors(Color[] colors) {
    gridLineColors = colors;
    autoRepaint();
  }

  public void setValueLinesOn(boolean on) {
    valueLinesOn = on;
    autoRepaint();
  }

  public void setValueLinesColor(Color color) {
    valueLinesColor = color;
    autoRepaint();
  }

  public void setMaxValueLineCount(int count) {
    // A negative count means no limit on the number of value lines.
    maxValueLineCount = count < 0 ? Integer.MAX_VALUE : count;
    autoRepaint();
  }

  public void setGridImage(String imageKey) {
    gridImage = imageKey;
    autoRepaint();
  }

  // ---------------------------------------------------------------- ranges

  private Range range(int index) {
    // Negative indexes use range 0. Missing ranges are created up to index, the first on the LEFT
    // and every later one on the RIGHT.
    index = Math.max(0, index);
    while (ranges.size() <= index) {
      Range r = new Range();
      r.position = ranges.size() == 0 ? LEFT : RIGHT;
      ranges.addElement(r);
    }
    return (Range)ranges.elementAt(index);
  }

  public void setRange(int index, double upper) {
    Range r = range(index);
    r.upper = upper;
    // A new upper range drops any zoom or adjuster value, so the scale shows the new range.
    r.current = Double.NaN;
    autoRepaint();
  }

  /** <p>The upper range: the one set, else (or when adjusted) a nice number over the data.</p> */
  public double getRange(int index) {
    Range r = range(index);
    // A set upper range is used as is unless the range is adjusted; then the larger of it and the
    // automatic value wins.
    if (!Double.isNaN(r.upper) && !r.adjusted) {
      return r.upper;
    }
    // Example: highest value 37 gives a step of niceNumber(7.4) = 10 and an upper range of 40. If
    // 30 was set and the range is adjusted, the result is max(30, 40) = 40.
    double auto = niceBound(getMaxValue(index));
    // An empty or all-zero range with no negative values still gets a span of 0..10.
    if (auto == 0 && !(getMinValue(index) < 0)) {
      auto = 10;
    }
    return Double.isNaN(r.upper) ? auto : Math.max(r.upper, auto);
  }

  public void setLowerRange(int index, double lower) {
    Range r = range(index);
    r.lower = lower;
    r.currentLower = Double.NaN;
    autoRepaint();
  }

  /** <p>The lower range: the one set, else (or when adjusted) min(0, lowest value) made nice.</p> */
  public double getLowerRange(int index) {
    Range r = range(index);
    if (!Double.isNaN(r.lower) && !r.adjusted) {
      return r.lower;
    }
    // Lowest value -23 gives niceBound(23): step niceNumber(4.6) = 5, rounded up to 25, so -25.
    // With no negative value niceBound returns 0, and subtracting from 0 gives +0.0 rather than
    // -0.0.
    double auto = 0 - niceBound(-getMinValue(index));
    return Double.isNaN(r.lower) ? auto : Math.min(r.lower, auto);
  }

  /** <p>0 for no positive value, else the value rounded up to a nice step (value / 5).</p> */
  private static double niceBound(double value) {
    // The negated test also sends NaN (no values on the range) to 0.
    if (!(value > 0)) {
      return 0;
    }
    double step = niceNumber(value / 5);
    // The small offset keeps a value already on a step from moving up one step through
    // floating-point error, so 40 with step 10 stays 40.
    return Math.ceil(value / step - 1e-9) * step;
  }

  public void setRangeOn(int index, boolean on) {
    range(index).on = on;
    autoRepaint();
  }

  public void setRangeColor(int index, Color color) {
    range(index).color = color;
    autoRepaint();
  }

  private Color getRangeColor(int index) {
    return range(index).color != null ? range(index).color : fg();
  }

  public void setRangePosition(int index, int side) {
    range(index).position = side;
    autoRepaint();
  }

  public void setRangeDecimalCount(int index, int count) {
    range(index).decimals = count;
    autoRepaint();
  }

  public void setRangeLabelsOn(int index, boolean on) {
    range(index).labelsOn = on;
    autoRepaint();
  }

  /** <p>When true the range follows the data even if set.</p> */
  public void setRangeAdjusted(int index, boolean adjusted) {
    range(index).adjusted = adjusted;
    autoRepaint();
  }

  public void setRangeStep(int index, double step) {
    range(index).step = step;
    autoRepaint();
  }

  public void setCurrentRange(int index, double upper) {
    range(index).current = upper;
    autoRepaint();
  }

  /** <p>The upper range shown (after zoom or range adjuster); defaults to the range.</p> */
  public double getCurrentRange(int index) {
    Range r = range(index);
    // An overlay borrows its base chart's current scale only while this range has no upper range,
    // no current value and no adjusted flag of its own.
    if (overlayBase != null && Double.isNaN(r.current) && Double.isNaN(r.upper) && !r.adjusted) {
      return overlayBase.getCurrentRange(index);
    }
    return Double.isNaN(r.current) ? getRange(index) : r.current;
  }

  public void setCurrentLowerRange(int index, double lower) {
    range(index).currentLower = lower;
    autoRepaint();
  }

  public double getCurrentLowerRange(int index) {
    Range r = range(index);
    if (overlayBase != null && Double.isNaN(r.currentLower) && Double.isNaN(r.lower) && !r.adjusted) {
      return overlayBase.getCurrentLowerRange(index);
    }
    return Double.isNaN(r.currentLower) ? getLowerRange(index) : r.currentLower;
  }

  public void setRangeAdjusterOn(int index, boolean on) {
    range(index).adjusterOn = on;
    autoRepaint();
  }

  public void setRangeAdjusterPosition(int side) {
    rangeAdjusterPosition = side;
    autoRepaint();
  }

  /** <p>The highest value of the series on the range (NaN when none).</p> */
  protected double getMaxValue(int rangeIndex) {
    return getHighest(rangeIndex, 1);
  }

  /** <p>The lowest value of the series on the range (NaN when none).</p> */
  protected double getMinValue(int rangeIndex) {
    // The lowest value is the negated highest of the negated values: 3 and -7 give a highest of 7,
    // so -7.
    return -getHighest(rangeIndex, -1);
  }

  /** <p>The highest value times sign of the series on the range (NaN when none).</p> */
  private double getHighest(int rangeIndex, int sign) {
    double max = Double.NaN;
    for (int s = 0; s < getSeriesCount(); s++) {
      // Series on other ranges end the inner loop at once through its condition.
      for (int i = 0; getSeriesRange(s) == rangeIndex && i < getSampleCount(); i++) {
        double v = sign * data.values[s][i];
        // The negated comparison is true while max is still NaN, so the first real value is taken.
        if (!Double.isNaN(v) && !(v <= max)) {
          max = v;
        }
      }
    }
    return max;
  }

  /** <p>The smallest of 1, 2, 2.5, 5 times a power of ten that is >= value (10 for none).</p> */
  private static double niceNumber(double value) {
    // Example: 7.4 has power 1 and no step below 10 reaches it, so 10. 0.3 has power 0.1 and gives
    // 0.5. Values that are NaN or not positive give 10.
    if (Double.isNaN(value) || value <= 0) {
      return 10;
    }
    double power = Math.pow(10, Math.floor(Math.log(value) / Math.log(10)));
    double[] steps = {1, 2, 2.5, 5, 10};
    for (int i = 0; i < steps.length; i++) {
      // The tolerance lets exact values such as 2 return themselves despite rounding in the
      // logarithm.
      if (steps[i] * power >= value * (1 - 1e-12)) {
        return steps[i] * power;
      }
    }
    return 10 * power;
  }

  // ---------------------------------------------------------------- sample axis

  /** <p>Numbers shown along the sample axis instead of the sample indexes.</p> */
  public void setSampleAxisRange(double lower, double upper) {
    sampleAxisLower = lower;
    sampleAxisUpper = upper;
    // Turns on the numbers shown under the samples, which isBelowNumbersOn also ties to the sample
    // label style.
    sampleAxisRangeOn = true;
    autoRepaint();
  }

  public void setVisibleSamples(int count) {
    visibleSamples = Math.max(0, count);
    // Changing the number of visible samples scrolls back to the first sample.
    firstVisibleSample = 0;
    autoRepaint();
  }

  public int getVisibleSamples() {
    int n = getSampleCount();
    // 0, or a count of at least the sample count, shows every sample.
    return visibleSamples > 0 && visibleSamples < n ? visibleSamples : n;
  }

  public void setSampleScrollerOn(boolean on) {
    sampleScrollerOn = on;
    autoRepaint();
  }

  /** <p>The first sample shown (0 unless scrolled).</p> */
  protected int getFirstVisibleSample() {
    // Keeps first + visible within the sample count: 10 samples, 4 visible and first 8 give 6.
    return Math.max(0, Math.min(firstVisibleSample, getSampleCount() - getVisibleSamples()));
  }

  public void setAutoLabelSpacingOn(boolean on) {
    autoLabelSpacingOn = on;
    autoRepaint();
  }

  public boolean isAutoLabelSpacingOn() {
    return autoLabelSpacingOn;
  }

  // ---------------------------------------------------------------- zoom, targets, images, 3D

  public void setZoomOn(boolean on) {
    zoomOn = on;
    autoRepaint();
  }

  /** <p>A horizontal line at value, labelled as style says.</p> */
  public void setTargetValueLine(String key, double value, Color color, int style) {
    // style is one of the TARGET_LINE_* constants, which targetLabel turns into text.
    targetLines.put(key, new Object[] {new Double(value), color, new Integer(style)});
    autoRepaint();
  }

  public void setTargetLabelsPosition(int position) {
    targetLabelsPosition = position;
    autoRepaint();
  }

  public void addImage(String key, Image image) {
    images.put(key, image);
    autoRepaint();
  }

  protected Image getImage(String key) {
    return key != null ? (Image)images.get(key) : null;
  }

  public void set3DModeOn(boolean on) {
    threeDModeOn = on;
    // The same depth is used on both axes, so 3D faces slant at 45 degrees.
    depth3dPoint = on ? new Point(depth3d, depth3d) : new Point(0, 0);
    autoRepaint();
  }

  public boolean is3DModeOn() {
    return threeDModeOn;
  }

  public void set3DDepth(int depth) {
    depth3d = Math.max(0, depth);
    // Calls set3DModeOn again so the new depth reaches depth3dPoint when 3D mode is on.
    set3DModeOn(threeDModeOn);
  }

  public void setPrintAsBitmapOn(boolean on) {
    printAsBitmapOn = on;
  }

  // ---------------------------------------------------------------- painting

  /** <p>Paints the chart, as a bitmap when print as bitmap is on.</p> */
  public void print(Graphics g) {
    Dimension d = getSize();
    // Falls back to a direct paint when bitmap printing is off or the component has no size,
    // because the image needs a positive size.
    if (!printAsBitmapOn || d.width <= 0 || d.height <= 0) {
      paint(g);
      return;
    }
    BufferedImage image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
    Graphics imageGraphics = image.getGraphics();
    paint(imageGraphics);
    imageGraphics.dispose();
    g.drawImage(image, 0, 0, null);
  }

  /**
   * <p>Paints background, title, legend and, when the chart has a grid, the grid, value
   * lines, range labels, target lines and axes; then the data (paintChart), the free labels
   * and the floating label.</p>
   */
  public void paint(Graphics g) {
    Dimension size = getSize();
    if (size.width <= 0 || size.height <= 0) {
      return;
    }
    g.setColor(getBackground() != null ? getBackground() : Color.white);
    g.fillRect(0, 0, size.width, size.height);
    // A 5 px margin all round; the title and legend then take their room from this area.
    Rectangle area = new Rectangle(5, 5, size.width - 10, size.height - 10);
    if (title != null && title.length() > 0) {
      g.setFont(getFont("titleFont"));
      g.setColor(fg());
      int h = getLabelSize(g, title, 0).height;
      paintLabel(g, title, size.width / 2, area.y, 0, 0);
      area.y += h + 5;
      area.height -= h + 5;
    }
    // Cleared first so that legend hover finds no item when the legend is off.
    legendBoxes = null;
    if (legendOn) {
      paintLegend(g, area);
    }
    Rectangle gb = new Rectangle(area.x + graphInsets[1], area.y + graphInsets[0],
        area.width - graphInsets[1] - graphInsets[3], area.height - graphInsets[0] - graphInsets[2]);
    // Layout runs before the grid is painted, because it also sets each range's shownStep, which
    // stepValues and the range labels read.
    if (hasGrid()) {
      layoutGrid(g, gb);
    }
    // At least one pixel each way, so valueAt and the scale arithmetic never work with a zero or
    // negative size.
    gb.width = Math.max(1, gb.width);
    gb.height = Math.max(1, gb.height);
    // Published for the mouse handlers (valueAt, zoom) and for subclasses.
    graphBounds = gb;
    if (hasGrid()) {
      paintGrid(g, gb);
    }
    Shape clip = g.getClip();
    int d = depth3dPoint.x;
    boolean scrolled = getVisibleSamples() < getSampleCount();
    boolean zoomed = isZoomed();
    // When scrolled, drawing is clipped along the sample axis to the graph plus the 3D depth. When
    // zoomed, it is clipped along the value axis so data past the current scale stays off the
    // range label side.
    if (scrolled || zoomed) {
      Rectangle c = new Rectangle(0, 0, size.width, size.height);
      if (isHorizontal()) {
        c.setBounds(0, scrolled ? gb.y - d : 0, zoomed ? gb.x + gb.width + d + 1 : size.width,
            scrolled ? gb.height + d + 1 : size.height);
      } else {
        c.setBounds(scrolled ? gb.x : 0, zoomed ? gb.y - d : 0, scrolled ? gb.width + d + 1 : size.width,
            size.height);
      }
      g.clipRect(c.x, c.y, c.width, c.height);
    }
    paintChart(g, gb);
    // Overlays draw into the same graph bounds after this chart, so they appear in front of its
    // data.
    for (int i = 0; i < overlays.size(); i++) {
      Chart overlay = (Chart)overlays.elementAt(i);
      overlay.graphBounds = gb;
      overlay.paintChart(g, gb);
    }
    // The clip is restored before the controls, which lie partly outside the graph.
    g.setClip(clip);
    if (hasGrid()) {
      paintControls(g, gb);
    }
    g.setFont(getFont("font"));
    g.setColor(fg());
    for (Enumeration e = freeLabels.keys(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      Object[] label = (Object[])freeLabels.get(key);
      Point p = (Point)label[1];
      paintLabel(g, (String)label[0], p.x, p.y, -1, 0);
      // Free-label boxes are measured on every paint; getLabelAtPoint depends on them.
      freeLabelBounds.put(key, new Rectangle(p, getLabelSize(g, (String)label[0], 0)));
    }
    // Floating labels are painted last so they lie over everything else.
    paintFloatingLabels(g, gb);
  }

  /** <p>The colour for text and outlines: the foreground, black while the chart has no parent.</p> */
  protected Color fg() {
    return getForeground() != null ? getForeground() : Color.black;
  }

  /** <p>Draws the legend at its side of area and takes its room from area.</p> */
  private void paintLegend(Graphics g, Rectangle area) {
    boolean bySample = isLegendBySample();
    // Explicit legend labels fix the item count; otherwise there is one item per sample or per
    // series.
    int n = legendLabels != null ? legendLabels.length : bySample ? getSampleCount() : getSeriesCount();
    if (n == 0) {
      return;
    }
    g.setFont(getFont("legendFont"));
    FontMetrics fm = g.getFontMetrics();
    // The colour box is as tall as the font ascent, so it lines up with the first line of text.
    int box = fm.getAscent();
    int textWidth = 0;
    int cellHeight = box + 4;
    String[] texts = new String[n];
    for (int i = 0; i < n; i++) {
      texts[i] = legendLabels != null ? legendLabels[i] : bySample ? getSampleLabel(i) : getSeriesLabel(i);
      Dimension d = getLabelSize(g, texts[i], 0);
      textWidth = Math.max(textWidth, d.width);
      cellHeight = Math.max(cellHeight, d.height + 2);
    }
    boolean side = legendPosition == LEFT || legendPosition == RIGHT;
    int cellWidth = box + 6 + textWidth + 10;
    // An explicit column count wins. Otherwise a side legend has one column, and a top or bottom
    // legend fits as many cells as the width holds: width 500 with cells 120 wide and 7 items
    // gives 4 columns and 2 rows.
    int columns = legendColumns > 0 ? legendColumns
        : side ? 1 : Math.max(1, Math.min(n, area.width / cellWidth));
    columns = Math.min(columns, n);
    int rows = (n + columns - 1) / columns;
    int w = columns * cellWidth;
    int h = rows * cellHeight;
    int x = area.x + (area.width - w) / 2;
    int y = area.y + (area.height - h) / 2;
    // The legend takes its width or height plus a 5 px gap from area, so later layout starts from
    // what is left.
    if (legendPosition == LEFT) {
      x = area.x;
      area.x += w + 5;
      area.width -= w + 5;
    } else if (legendPosition == RIGHT) {
      x = area.x + area.width - w;
      area.width -= w + 5;
    } else if (legendPosition == TOP) {
      y = area.y;
      area.y += h + 5;
      area.height -= h + 5;
    } else {
      y = area.y + area.height - h;
      area.height -= h + 5;
    }
    legendBoxes = new Rectangle[n];
    for (int slot = 0; slot < n; slot++) {
      int i = legendReverseOn ? n - 1 - slot : slot;
      // Cells are filled column by column: with 2 rows, slot 3 goes in column 1, row 1.
      Rectangle cell = new Rectangle(x + slot / rows * cellWidth, y + slot % rows * cellHeight,
          cellWidth, cellHeight);
      // Stored by item, not by slot, so a hovered box index is always a series or sample index,
      // even in reverse order.
      legendBoxes[i] = cell;
      int by = cell.y + (cellHeight - box) / 2;
      Image image = getImage((String)legendImages.get(new Integer(i)));
      if (image != null) {
        g.drawImage(image, cell.x, by, box, box, this);
      } else {
        // A legend colour set for the item wins over the sample colour of the same index.
        g.setColor(colorAt(legendColors, i, getSampleColor(i)));
        g.fillRect(cell.x, by, box, box);
        g.setColor(fg());
        g.drawRect(cell.x, by, box, box);
      }
      // Series label colours apply only to a legend by series.
      g.setColor(bySample ? fg() : getColor(seriesLabelColors, i, fg()));
      paintLabel(g, texts[i], cell.x + box + 6, cell.y + 1, -1, 0);
    }
  }

  private boolean isRangeShown(int r) {
    // Checking the size first keeps range() from creating a range just to test it.
    return r < ranges.size() && range(r).on;
  }

  private static String rangeId(String base, int r) {
    // Range 0 uses the plain id and others a suffix: "rangeAxisLabel" for 0, "rangeAxisLabel_2"
    // for 2.
    return r == 0 ? base : base + "_" + r;
  }

  private String rangeLabel(int r, double value) {
    Range range = range(r);
    int decimals = range.decimals;
    if (decimals < 0) {
      // as many decimals as the step needs
      decimals = 0;
      // Adds decimals until the step is a whole number, at most 6: step 0.25 becomes 2.5 and then
      // 25, so 2 decimals. It reads shownStep, which layoutGrid or stepRoom must set first.
      for (double s = range.shownStep; decimals < 6 && Math.abs(s - Math.round(s)) > 1e-6 * Math.max(1, s); s *= 10) {
        decimals++;
      }
    }
    return labelText(rangeId("rangeLabelPrefix", r), "rangeLabelPrefix") + formatNumber(value, decimals)
        + labelText(rangeId("rangeLabelPostfix", r), "rangeLabelPostfix");
  }

  /** <p>The values at the steps of range r between its current lower and upper range.</p> */
  private double[] stepValues(int r) {
    double step = range(r).shownStep;
    double lower = getCurrentLowerRange(r);
    double upper = getCurrentRange(r);
    if (!(step > 0) || upper <= lower) {
      return new double[0];
    }
    // From the first step multiple at or above lower to the last one at or below upper. Lower -25,
    // upper 40 and step 10 give -20 through 40, seven values; at most 1000 are returned.
    long first = (long)Math.ceil(lower / step - 1e-9);
    long last = (long)Math.floor(upper / step + 1e-9);
    double[] values = new double[(int)Math.max(0, Math.min(1000, last - first + 1))];
    for (int i = 0; i < values.length; i++) {
      values[i] = (first + i) * step;
    }
    return values;
  }

  private int rangeAxisAngle(int r) {
    // Vertical charts rotate range axis labels 90 degrees by default to run along the axis;
    // horizontal charts keep them level.
    return getInt(labelAngles, id(rangeId("rangeAxisLabelAngle", r)), isHorizontal() ? 0 : 90);
  }

  private boolean isBelowNumbersOn() {
    // Sample axis numbers take the place of the BELOW labels only while sample labels are not
    // shown at BELOW.
    return sampleAxisRangeOn && !(sampleLabelsOn && atPosition(sampleLabelStyle, BELOW));
  }

  private String sampleAxisNumber(int sample) {
    int n = getSampleCount();
    // Linear between the two bounds across the samples: bounds 0 and 100 with 5 samples give 50
    // for sample 2. Whole numbers get 0 decimals, others 2.
    double v = n > 1 ? sampleAxisLower + (sampleAxisUpper - sampleAxisLower) * sample / (n - 1) : sampleAxisLower;
    return formatNumber(v, Math.abs(v - Math.round(v)) < 1e-9 ? 0 : 2);
  }

  /** <p>Length of the value axis each label step needs (label height, or width when horizontal).</p> */
  private int stepRoom(Graphics g, int r, boolean horizontal) {
    g.setFont(getFont("rangeLabelFont"));
    if (!horizontal) {
      return g.getFontMetrics().getHeight() + 4;
    }
    // A temporary step of 1 lets rangeLabel use whole-number decimals while the labels are
    // measured; layoutGrid sets the real step right after.
    range(r).shownStep = 1;
    return Math.max(getLabelSize(g, rangeLabel(r, getCurrentRange(r)), 0).width,
        getLabelSize(g, rangeLabel(r, getCurrentLowerRange(r)), 0).width) + 12;
  }

  /**
   * <p>Shrinks gb to the graph: room for the BELOW labels (under the graph, left of it when
   * horizontal), the sample axis label, the scroller, the 3D depth and the range labels and
   * adjusters (at the sides, under/over the graph when horizontal).</p>
   */
  private void layoutGrid(Graphics g, Rectangle gb) {
    boolean h = isHorizontal();
    int d = depth3dPoint.x;
    g.setFont(getFont("rangeLabelFont"));
    int fontHeight = g.getFontMetrics().getHeight();
    // The thickest BELOW label over every visible sample and series, plus 4 px; it becomes the
    // band under the graph, or to its left when horizontal.
    int labels = 0;
    int angle = getLabelAngle("sampleLabelAngle");
    int first = getFirstVisibleSample();
    for (int i = first; i < first + getVisibleSamples(); i++) {
      for (int s = 0; s < getSeriesCount(); s++) {
        g.setFont(getLabelFont(s, true, BELOW, "sampleLabelFont"));
        Dimension size = getLabelSize(g, constructLabel(s, i, true, BELOW), angle);
        labels = Math.max(labels, (h ? size.width : size.height) + 4);
      }
      if (isBelowNumbersOn()) {
        g.setFont(getFont("rangeLabelFont"));
        labels = Math.max(labels, h ? getLabelSize(g, sampleAxisNumber(i), 0).width + 4 : fontHeight + 4);
      }
    }
    String axisLabel = getLabel("sampleAxisLabel");
    Dimension axisSize = new Dimension(0, 0);
    if (axisLabel != null) {
      g.setFont(getFont("sampleAxisLabelFont"));
      axisSize = getLabelSize(g, axisLabel, getLabelAngle("sampleAxisLabelAngle"));
    }
    // Vertical charts reserve the label band and the sample axis label under the graph; horizontal
    // charts put both on the left instead.
    int bottom = h ? 0 : labels + (axisLabel != null ? axisSize.height + 4 : 0);
    scrollerBar = null;
    // The 12 px scroller band appears only while some samples are hidden.
    if (sampleScrollerOn && getVisibleSamples() < getSampleCount()) {
      bottom += 12;
      scrollerBar = new Rectangle();
    }
    rangeAreas = new Rectangle[ranges.size()];
    adjusterAreas = new Rectangle[ranges.size()];
    int[] widths = new int[ranges.size()];
    int[] axisWidths = new int[ranges.size()];
    int[] sides = new int[2];
    for (int r = 0; r < ranges.size(); r++) {
      String rangeAxisLabel = getLabel(rangeId("rangeAxisLabel", r));
      if (isRangeShown(r) && rangeAxisLabel != null) {
        g.setFont(getFont("rangeAxisLabelFont"));
        Dimension size = getLabelSize(g, rangeAxisLabel, rangeAxisAngle(r));
        axisWidths[r] = (h ? size.height : size.width) + 4;
      }
      // Horizontal range labels sit on a single text line each; sides[0] sums the bands below the
      // graph (LEFT ranges) and sides[1] those above it.
      if (isRangeShown(r) && h) {
        widths[r] = range(r).labelsOn ? fontHeight + 4 : 0;
        sides[range(r).position == LEFT ? 0 : 1] += widths[r] + axisWidths[r];
      }
    }
    if (h) {
      gb.x += labels + (axisLabel != null ? axisSize.width + 4 : 0);
      // Horizontal charts also keep 20 px plus the 3D depth free at the right.
      gb.width -= labels + (axisLabel != null ? axisSize.width + 4 : 0) + 20 + d;
      int top = d + sides[1];
      gb.y += top;
      gb.height -= top + bottom + Math.max(sides[0], fontHeight / 2);
    } else {
      // At least half a font height at the top, so the label of the top step is not cut off.
      int top = Math.max(d, fontHeight / 2);
      gb.y += top;
      gb.height -= top + Math.max(bottom, fontHeight / 2);
    }
    for (int r = 0; r < ranges.size(); r++) {
      if (!isRangeShown(r)) {
        continue;
      }
      Range range = range(r);
      double span = getCurrentRange(r) - getCurrentLowerRange(r);
      int room = stepRoom(g, r, h);
      // An explicit step is used when it yields at most 1000 lines. Otherwise the span is divided
      // by how many labels fit, capped by maxValueLineCount: span 65, height 300 and room 20 give
      // 15 lines, capped to 10, so niceNumber(6.5) = 10.
      range.shownStep = range.step > 0 && span / range.step <= 1000 ? range.step
          : niceNumber(span / Math.max(1, Math.min(maxValueLineCount, (h ? gb.width : gb.height) / room)));
      double[] values = stepValues(r);
      // Vertical range bands are as wide as their widest step label plus 6 px.
      for (int i = 0; !h && range.labelsOn && i < values.length; i++) {
        widths[r] = Math.max(widths[r], getLabelSize(g, rangeLabel(r, values[i]), 0).width + 6);
      }
      if (!h) {
        sides[range.position == LEFT ? 0 : 1] += widths[r] + axisWidths[r] + (range.adjusterOn ? 8 : 0);
      }
    }
    // Trims the graph so every step of range 0 gets the same whole number of pixels: height 305
    // with 10 steps becomes 300.
    if (gridAdjustmentOn && isRangeShown(0) && range(0).shownStep > 0) {
      int n = (int)Math.round((getCurrentRange(0) - getCurrentLowerRange(0)) / range(0).shownStep);
      if (h && n > 0 && n < gb.width) {
        gb.width -= gb.width % n;
      } else if (!h && n > 0 && n < gb.height) {
        gb.height -= gb.height % n;
      }
    }
    if (!h) {
      gb.x += sides[0];
      // The right side keeps at least 10 px plus the 3D depth even with no range there.
      gb.width -= sides[0] + Math.max(sides[1], 10) + d;
    }
    if (scrollerBar != null) {
      // The scroller sits in the lowest 9 px of the band reserved under the graph.
      scrollerBar.setBounds(gb.x, gb.y + gb.height + bottom - 9, gb.width, 9);
    }
    sampleAxisLabelAt = h ? new Point(gb.x - labels - axisSize.width - 4, gb.y + (gb.height - axisSize.height) / 2)
        : new Point(gb.x + (gb.width - axisSize.width) / 2, gb.y + gb.height + labels + 2);
    // range label areas, then axis labels and adjusters, outwards from the graph
    int[] offsets = h ? new int[] {gb.y + gb.height, gb.y - d} : new int[] {gb.x, gb.x + gb.width + d};
    for (int r = 0; r < ranges.size(); r++) {
      int side = range(r).position == LEFT ? 0 : 1;
      if (isRangeShown(r)) {
        int at = side == 0 ? offsets[0] - (h ? 0 : widths[r]) : offsets[1] - (h ? widths[r] : 0);
        rangeAreas[r] = h ? new Rectangle(gb.x + side * d, at, gb.width, widths[r])
            : new Rectangle(at, gb.y, widths[r], gb.height);
        // The test reads as (side == 0) == h and moves each offset outwards: left ranges go
        // further left and right ones further right, while horizontal bands below go down and
        // those above go up.
        offsets[side] += side == 0 == h ? widths[r] : -widths[r];
      }
    }
    rangeAxisLabelAt = new int[ranges.size()];
    for (int r = 0; r < ranges.size(); r++) {
      int side = range(r).position == LEFT ? 0 : 1;
      rangeAxisLabelAt[r] = side == 0 ? offsets[0] - (h ? 0 : axisWidths[r]) + (h ? 2 : 0)
          : offsets[1] - (h ? axisWidths[r] : 0) + (h ? 0 : 2);
      offsets[side] += side == 0 == h ? axisWidths[r] : -axisWidths[r];
      // Adjusters exist only on vertical charts; each takes 8 px (6 wide and a 2 px gap) on the
      // rangeAdjusterPosition side.
      if (isRangeShown(r) && range(r).adjusterOn && !h) {
        side = rangeAdjusterPosition == LEFT ? 0 : 1;
        adjusterAreas[r] = new Rectangle(side == 0 ? offsets[0] - 8 : offsets[1] + 2, gb.y, 6, gb.height);
        offsets[side] += side == 0 ? -8 : 8;
      }
    }
  }

  /** <p>Centre x (y when horizontal) of the sample axis position (in samples) in bounds,
   * honouring visible samples and scrolling.</p> */
  protected int getSampleX(double position, Rectangle bounds) {
    boolean h = isHorizontal();
    // Positions may be fractional (grid lines). Example: x 50, width 400 and 8 visible samples
    // from 0 put sample 2 at 50 + round(2.5 * 50) = 175.
    return (h ? bounds.y : bounds.x) + (int)Math.round((position - getFirstVisibleSample() + 0.5)
        * (h ? bounds.height : bounds.width) / Math.max(1, getVisibleSamples()));
  }

  /** <p>y (x when horizontal) of the value on the range's current scale.</p> */
  private int valuePos(double value, int r, Rectangle gb) {
    return isHorizontal() ? getValueX(value, r, gb) : getValueY(value, r, gb);
  }

  /** <p>A line across the back wall at pos (x of a vertical line, or y of a horizontal one),
   * with its diagonal on the floor (left wall) in 3D.</p> */
  private void paintWallLine(Graphics g, int pos, boolean vertical, Rectangle gb) {
    int d = depth3dPoint.x;
    int bottom = gb.y + gb.height;
    if (vertical && pos >= gb.x && pos <= gb.x + gb.width) {
      // In 3D the line is drawn on the back wall, shifted by the depth, plus a diagonal joining it
      // to the front edge of the floor or left wall.
      g.drawLine(pos + d, gb.y - d, pos + d, bottom - d);
      g.drawLine(pos, bottom, pos + d, bottom - d);
    } else if (!vertical && pos >= gb.y && pos <= bottom) {
      g.drawLine(gb.x + d, pos - d, gb.x + gb.width + d, pos - d);
      g.drawLine(gb.x, pos, gb.x + d, pos - d);
    }
  }

  private void paintGrid(Graphics g, Rectangle gb) {
    boolean h = isHorizontal();
    int d = depth3dPoint.x;
    int right = gb.x + gb.width;
    int bottom = gb.y + gb.height;
    Image image = getImage(gridImage);
    if (d > 0) {
      g.setColor(chartBackground);
      // In 3D the floor and left wall are filled first, so the back wall and lines draw over them.
      g.fillPolygon(new int[] {gb.x, gb.x + d, gb.x + d, right + d, right, gb.x},
          new int[] {bottom, bottom - d, gb.y - d, bottom - d, bottom, bottom}, 6);
      g.fillPolygon(new int[] {gb.x, gb.x + d, gb.x + d, gb.x}, new int[] {bottom, bottom - d, gb.y - d, gb.y}, 4);
    }
    if (image != null) {
      g.drawImage(image, gb.x + d, gb.y - d, gb.width, gb.height, this);
    } else {
      g.setColor(chartBackground);
      g.fillRect(gb.x + d, gb.y - d, gb.width, gb.height);
    }
    // Value lines follow the first range that is shown; with none shown no value lines are drawn.
    int valueRange = isRangeShown(0) ? 0 : -1;
    for (int r = 1; valueRange < 0 && r < ranges.size(); r++) {
      valueRange = isRangeShown(r) ? r : -1;
    }
    if (valueLinesOn && valueRange >= 0) {
      double[] values = stepValues(valueRange);
      g.setColor(valueLinesColor);
      for (int i = 0; i < values.length; i++) {
        paintWallLine(g, valuePos(values[i], valueRange, gb), h, gb);
      }
    }
    int first = getFirstVisibleSample();
    g.setColor(defaultGridLinesColor);
    for (int i = first; defaultGridLinesOn && i < first + getVisibleSamples(); i++) {
      paintWallLine(g, getSampleX(i, gb), !h, gb);
    }
    for (int i = 0; gridLines != null && i < gridLines.length; i++) {
      g.setColor(colorAt(gridLineColors, i, gridLinesColor));
      // NaN entries, the gaps left by setGridLine, draw nothing.
      if (!Double.isNaN(gridLines[i])) {
        paintWallLine(g, getSampleX(gridLines[i], gb), !h, gb);
      }
    }
    g.setColor(chartForeground);
    g.drawRect(gb.x + d, gb.y - d, gb.width, gb.height);
    if (d > 0) {
      g.drawLine(gb.x, gb.y, gb.x + d, gb.y - d);
      g.drawLine(gb.x, bottom, gb.x + d, bottom - d);
      g.drawLine(right, bottom, right + d, bottom - d);
      g.drawLine(gb.x, gb.y, gb.x, bottom);
      g.drawLine(gb.x, bottom, right, bottom);
    }
    // Range labels, target lines and the sample axis go after the grid lines so they lie on top of
    // them.
    paintRanges(g, gb);
    paintTargetLines(g, gb);
    paintSampleAxis(g, gb);
  }

  private void paintRanges(Graphics g, Rectangle gb) {
    boolean h = isHorizontal();
    for (int r = 0; r < ranges.size(); r++) {
      if (!isRangeShown(r)) {
        continue;
      }
      Range range = range(r);
      boolean left = range.position == LEFT;
      Rectangle area = rangeAreas[r];
      g.setColor(getRangeColor(r));
      g.setFont(getFont("rangeLabelFont"));
      int half = g.getFontMetrics().getHeight() / 2;
      double[] values = stepValues(r);
      for (int i = 0; range.labelsOn && i < values.length; i++) {
        int pos = valuePos(values[i], r, gb);
        if (h) {
          // Horizontal step labels are centred on the step; labels on the upper side move right by
          // the depth to match the back wall.
          paintLabel(g, rangeLabel(r, values[i]), pos + (left ? 0 : depth3dPoint.x), area.y + 2, 0, 0);
        } else {
          // Left ranges right-align their labels 4 px inside the band's right edge, right ranges
          // left-align 4 px in, each centred on the step.
          paintLabel(g, rangeLabel(r, values[i]), left ? area.x + area.width - 4 : area.x + 4,
              pos - half, left ? 1 : -1, 0);
        }
      }
      String axisLabel = getLabel(rangeId("rangeAxisLabel", r));
      if (axisLabel != null) {
        g.setFont(getFont("rangeAxisLabelFont"));
        Dimension d = getLabelSize(g, axisLabel, rangeAxisAngle(r));
        int at = rangeAxisLabelAt[r];
        if (h) {
          paintLabel(g, axisLabel, gb.x + (gb.width - d.width) / 2, at, -1, rangeAxisAngle(r));
        } else {
          paintLabel(g, axisLabel, at, gb.y + (gb.height - d.height) / 2, -1, rangeAxisAngle(r));
        }
      }
    }
  }

  private String targetLabel(String key, double v, int style) {
    String value = rangeLabel(0, v);
    switch (style) {
      case TARGET_LINE_ID_LABEL:
        return key;
      case TARGET_LINE_VALUE_LABEL:
        return value;
      case TARGET_LINE_ID_AND_VALUE_LABEL:
        // At LEFT the id comes first, otherwise the value does.
        return targetLabelsPosition == LEFT ? key + " " + value : value + " " + key;
      default:
        return "";
    }
  }

  private void paintTargetLines(Graphics g, Rectangle gb) {
    boolean h = isHorizontal();
    int d = depth3dPoint.x;
    g.setFont(getFont("rangeLabelFont"));
    for (Enumeration e = targetLines.keys(); e.hasMoreElements(); ) {
      String key = (String)e.nextElement();
      Object[] line = (Object[])targetLines.get(key);
      double value = ((Double)line[0]).doubleValue();
      // Target lines use range 0 and are skipped when outside its current scale, for example while
      // zoomed.
      if (value < getCurrentLowerRange(0) || value > getCurrentRange(0)) {
        continue;
      }
      int pos = valuePos(value, 0, gb);
      String text = targetLabel(key, value, ((Integer)line[2]).intValue());
      g.setColor((Color)line[1]);
      paintWallLine(g, pos, h, gb);
      boolean right = !h && targetLabelsPosition == RIGHT;
      paintLabel(g, text, h ? pos + d + 3 : right ? gb.x + gb.width + d - 3 : gb.x + d + 3,
          h ? gb.y - d + 2 : pos - d - getLabelSize(g, text, 0).height, right ? 1 : -1, 0);
    }
  }

  private void paintSampleAxis(Graphics g, Rectangle gb) {
    boolean h = isHorizontal();
    if (isBelowNumbersOn()) {
      g.setFont(getFont("rangeLabelFont"));
      g.setColor(fg());
      int half = g.getFontMetrics().getHeight() / 2;
      int last = Integer.MIN_VALUE;
      for (int i = getFirstVisibleSample(); i < getFirstVisibleSample() + getVisibleSamples(); i++) {
        String text = sampleAxisNumber(i);
        int pos = getSampleX(i, gb);
        int w = h ? half : g.getFontMetrics().stringWidth(text) / 2;
        // A sample number is skipped when it would come within 4 px of the last one drawn, so
        // crowded numbers thin out.
        if (pos - w > last + 4) {
          paintLabel(g, text, h ? gb.x - 4 : pos, h ? pos - half : gb.y + gb.height + 2, h ? 1 : 0, 0);
          last = pos + w;
        }
      }
    }
    String axisLabel = getLabel("sampleAxisLabel");
    if (axisLabel != null) {
      g.setFont(getFont("sampleAxisLabelFont"));
      g.setColor(fg());
      paintLabel(g, axisLabel, sampleAxisLabelAt.x, sampleAxisLabelAt.y, -1, getLabelAngle("sampleAxisLabelAngle"));
    }
  }

  /** <p>The sample scroller, the range adjusters, the zoom band and the zoom-out box.</p> */
  private void paintControls(Graphics g, Rectangle gb) {
    if (scrollerBar != null) {
      Rectangle bar = scrollerBar;
      g.setColor(Color.lightGray);
      g.fillRect(bar.x, bar.y, bar.width, bar.height);
      int n = getSampleCount();
      // Thumb position and size follow the visible part: 20 samples, 5 visible from 10 on a 200 px
      // bar give x + 100 and width 50, never under 6 px.
      scrollerThumb = new Rectangle(bar.x + getFirstVisibleSample() * bar.width / n, bar.y,
          Math.max(6, getVisibleSamples() * bar.width / n), bar.height);
      g.setColor(Color.gray);
      g.fill3DRect(scrollerThumb.x, scrollerThumb.y, scrollerThumb.width, scrollerThumb.height, true);
      g.setColor(chartForeground);
      g.drawRect(bar.x, bar.y, bar.width, bar.height);
    }
    for (int r = 0; r < adjusterAreas.length; r++) {
      Rectangle a = adjusterAreas[r];
      if (a == null) {
        continue;
      }
      double lower = getCurrentLowerRange(r);
      double full = getRange(r);
      // The handle height is the current upper range's share of the full range: lower 0, full 100,
      // current 50 and height 200 put it 100 px above the bottom.
      int y = a.y + a.height - (int)Math.round((getCurrentRange(r) - lower) / (full - lower) * a.height);
      g.setColor(Color.lightGray);
      g.fillRect(a.x, a.y, a.width, a.height);
      g.setColor(getRangeColor(r));
      g.drawRect(a.x, a.y, a.width, a.height);
      g.fillRect(a.x, y - 3, a.width + 1, 6);
    }
    // The zoom band shows only after the drag has passed 3 px, which sets zoomedOnMousePress.
    if (zoomStart >= 0 && zoomedOnMousePress) {
      g.setColor(Color.gray);
      int from = Math.min(zoomStart, zoomEnd);
      int length = Math.abs(zoomEnd - zoomStart);
      if (isHorizontal()) {
        g.drawRect(from, gb.y, length, gb.height);
      } else {
        g.drawRect(gb.x, from, gb.width, length);
      }
    }
    zoomBox = null;
    if (zoomOn && isZoomed()) {
      // The zoom-out box sits in the top-right corner of the back wall while range 0 is zoomed.
      zoomBox = new Rectangle(gb.x + depth3dPoint.x + gb.width - 14, gb.y - depth3dPoint.y + 3, 11, 11);
      g.setColor(Color.white);
      g.fillRect(zoomBox.x, zoomBox.y, zoomBox.width, zoomBox.height);
      g.setColor(Color.black);
      g.drawRect(zoomBox.x, zoomBox.y, zoomBox.width, zoomBox.height);
      g.drawLine(zoomBox.x + 3, zoomBox.y + 5, zoomBox.x + 8, zoomBox.y + 5);
    }
  }

  private boolean isZoomed() {
    // Any current value on range 0 counts, so a range 0 adjuster also shows the zoom-out box.
    return !Double.isNaN(range(0).current) || !Double.isNaN(range(0).currentLower);
  }

  private static boolean floats(int style) {
    return style == FLOATING || style == BELOW_AND_FLOATING;
  }

  private boolean isFloatingOn() {
    // Floating labels are active when any label kind with a floating style is on, including value
    // labels turned on for a single series.
    return sampleLabelsOn && floats(sampleLabelStyle) || seriesLabelsOn && floats(seriesLabelStyle)
        || floats(valueLabelStyle) && (valueLabelsOn || valueLabelsOnSeries.contains(Boolean.TRUE));
  }

  /** <p>The floating label of the sample under the mouse, or of every sample of the series
   * whose legend item is under the mouse.</p> */
  private void paintFloatingLabels(Graphics g, Rectangle gb) {
    if (mouse == null || !isFloatingOn()) {
      return;
    }
    g.setFont(getFont("floatingLabelFont"));
    // A sample under the mouse wins over a hovered legend item.
    if (floatingSample != null) {
      paintFloatingBox(g, constructLabel(floatingSample.getSeries(), floatingSample.getIndex(), true,
          FLOATING), mouse.x, mouse.y);
    } else if (legendHover >= 0 && hasGrid() && !isLegendBySample() && legendHover < getSeriesCount()) {
      int first = getFirstVisibleSample();
      for (int i = first; i < first + getVisibleSamples(); i++) {
        double v = getSampleValue(legendHover, i);
        if (!Double.isNaN(v)) {
          int at = getSampleX(i, gb);
          int pos = valuePos(v, getSeriesRange(legendHover), gb);
          paintFloatingBox(g, constructLabel(legendHover, i, true, FLOATING), isHorizontal() ? pos : at,
              isHorizontal() ? at : pos);
        }
      }
    }
  }

  private void paintFloatingBox(Graphics g, String text, int x, int y) {
    if (text == null || text.length() == 0) {
      return;
    }
    Dimension d = getLabelSize(g, text, 0);
    // The box goes 8 px right of and above the pointer, kept within the component's width and top
    // edge.
    x = Math.max(0, Math.min(x + 8, getSize().width - d.width - 7));
    y = Math.max(0, y - d.height - 8);
    g.setColor(new Color(255, 255, 225));
    g.fillRect(x, y, d.width + 6, d.height + 4);
    g.setColor(Color.black);
    g.drawRect(x, y, d.width + 6, d.height + 4);
    paintLabel(g, text, x + 3, y + 2, -1, 0);
  }

  /** <p>True when the chart has a grid (PieChart: false).</p> */
  protected boolean hasGrid() {
    return true;
  }

  /** <p>Draws the data inside bounds; subclasses implement it.</p> */
  protected void paintChart(Graphics g, Rectangle bounds) {
  }

  /**
   * <p>Pixel y of value on the current lower..upper scale of the range; values under the
   * lower range give the bottom of bounds (so bars start there when zoomed).</p>
   */
  protected int getValueY(double value, int rangeIndex, Rectangle bounds) {
    // Example: lower 0, upper 40, y 10 and height 200 put value 10 at 210 - 50 = 160. Values above
    // the upper range land above the graph; callers clamp where needed.
    return bounds.y + bounds.height - (int)Math.round(valueShare(value, rangeIndex) * bounds.height);
  }

  /** <p>Pixel x of value on the range's current scale (horizontal charts); values under the
   * lower range give the left of bounds.</p> */
  protected int getValueX(double value, int rangeIndex, Rectangle bounds) {
    return bounds.x + (int)Math.round(valueShare(value, rangeIndex) * bounds.width);
  }

  /** <p>The share of value on the range's current lower..upper scale (0 for values under it).</p> */
  private double valueShare(double value, int rangeIndex) {
    double upper = getCurrentRange(rangeIndex);
    double lower = getCurrentLowerRange(rangeIndex);
    // Zero for an empty or inverted scale, which avoids dividing by zero, and for values under the
    // lower range.
    return upper <= lower || value < lower ? 0 : (value - lower) / (upper - lower);
  }

  /** <p>True when the values run along x and the samples down y (BarChart HORIZONTAL).</p> */
  protected boolean isHorizontal() {
    return false;
  }

  /**
   * <p>Draws multi-line text; alignment -1 left, 0 centred, 1 right of x; y is the top.
   * A rotated label (degrees counter-clockwise) is placed by its bounding box.</p>
   */
  protected void paintLabel(Graphics g, String text, int x, int y, int alignment, int angle) {
    if (text == null || text.length() == 0) {
      return;
    }
    // Rotated text needs Graphics2D. It is drawn centred at the origin of a translated and rotated
    // copy, so the caller's Graphics keeps its transform. Other Graphics draw it unrotated.
    if (angle % 360 != 0 && g instanceof Graphics2D) {
      Dimension box = getLabelSize(g, text, angle);
      Graphics2D g2 = (Graphics2D)g.create();
      // Moves to the centre of the rotated bounding box: alignment -1 puts the box's left edge at
      // x, 0 centres it on x, and 1 puts its right edge at x.
      g2.translate(x - (alignment + 1) * box.width / 2.0 + box.width / 2.0, y + box.height / 2.0);
      g2.rotate(-Math.toRadians(angle));
      paintLabel(g2, text, 0, -getLabelSize(g, text, 0).height / 2, 0, 0);
      g2.dispose();
      return;
    }
    FontMetrics fm = g.getFontMetrics();
    // The -1 limit keeps trailing empty lines, so "A\n" takes two lines here and in getLabelSize.
    String[] lines = text.split("\n", -1);
    for (int i = 0; i < lines.length; i++) {
      int w = fm.stringWidth(lines[i]);
      int lx = alignment < 0 ? x : alignment == 0 ? x - w / 2 : x - w;
      g.drawString(lines[i], lx, y + fm.getAscent() + i * fm.getHeight());
    }
  }

  /** <p>The size of the (multi-line, rotated) text in the current font.</p> */
  protected Dimension getLabelSize(Graphics g, String text, int angle) {
    if (text == null || text.length() == 0) {
      return new Dimension(0, 0);
    }
    FontMetrics fm = g.getFontMetrics();
    String[] lines = text.split("\n", -1);
    int w = 0;
    for (int i = 0; i < lines.length; i++) {
      w = Math.max(w, fm.stringWidth(lines[i]));
    }
    int h = lines.length * fm.getHeight();
    double a = Math.toRadians(angle);
    double c = Math.abs(Math.cos(a));
    double s = Math.abs(Math.sin(a));
    // Bounding box of the rotated text: 40 by 10 at 90 degrees gives 10 by 40. The small offset
    // stops exact sizes from rounding up a pixel.
    return new Dimension((int)Math.ceil(w * c + h * s - 1e-9), (int)Math.ceil(w * s + h * c - 1e-9));
  }

  // ---------------------------------------------------------------- selection and events

  /** <p>The sample under p; Chart has none.</p> */
  public ChartSample checkSelection(Point p) {
    return null;
  }

  /** <p>Records the cursor in new_cursor and sets it only when it changes.</p> */
  public void setCursor(Cursor cursor) {
    // Cursors are compared by identity; repeated MOUSE_MOVED events with the same cursor skip the
    // component call.
    if (cursor != new_cursor) {
      new_cursor = cursor;
      super.setCursor(cursor);
    }
  }

  public synchronized void addItemListener(ItemListener listener) {
    // Null and duplicate listeners are ignored, so each listener gets every event once.
    if (listener != null && !itemListeners.contains(listener)) {
      itemListeners.addElement(listener);
    }
  }

  public synchronized void removeItemListener(ItemListener listener) {
    itemListeners.removeElement(listener);
  }

  public Object[] getSelectedObjects() {
    // At most one object, the last clicked sample, or null before any click.
    return selectedSample != null ? new Object[] {selectedSample} : null;
  }

  private int adjusterAt(Point p) {
    for (int r = 0; adjusterAreas != null && r < adjusterAreas.length; r++) {
      // Where an adjuster exists, a press in its range label band also grabs it.
      if (adjusterAreas[r] != null && (adjusterAreas[r].contains(p) || rangeAreas[r].contains(p))) {
        return r;
      }
    }
    return -1;
  }

  /** <p>Sets the current upper range of the adjusted range to the full-scale value at y.</p> */
  private void adjustRange(int y) {
    Rectangle a = adjusterAreas[adjustingRange];
    double lower = getCurrentLowerRange(adjustingRange);
    double full = getRange(adjustingRange);
    // The ratio is kept in 0.01..1, so the upper range never drops to the lower one. A press 50 px
    // above the bottom of a 200 px adjuster gives 0.25.
    double ratio = Math.max(0.01, Math.min(1, (a.y + a.height - y) / (double)a.height));
    setCurrentRange(adjustingRange, lower + (full - lower) * ratio);
    repaint();
  }

  /** <p>Value of range 0 at pixel y (x when horizontal) of the graph.</p> */
  private double valueAt(int pos) {
    Rectangle gb = graphBounds;
    boolean h = isHorizontal();
    // Inverts getValueY/getValueX on range 0, clamped to the graph: a position past the graph's
    // edge gives the lower or upper current range.
    double ratio = h ? (pos - gb.x) / (double)gb.width : (gb.y + gb.height - pos) / (double)gb.height;
    double lower = getCurrentLowerRange(0);
    return lower + (getCurrentRange(0) - lower) * Math.max(0, Math.min(1, ratio));
  }

  protected void processMouseEvent(MouseEvent e) {
    Point p = e.getPoint();
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // Every press starts with no zoom drag; zoomedOnMousePress only becomes true through the
        // zoom box or a long enough drag.
        zoomedOnMousePress = false;
        zoomStart = -1;
        adjustingRange = adjusterAt(p);
        if (zoomBox != null && zoomBox.contains(p)) {
          // The flag also stops the click that follows this press from selecting a sample.
          zoomedOnMousePress = true;
          setCurrentRange(0, Double.NaN);
          setCurrentLowerRange(0, Double.NaN);
          repaint();
        } else if (scrollerBar != null && scrollerBar.contains(p) && scrollerThumb != null) {
          int page = getVisibleSamples();
          // A press left or right of the thumb pages by one screen of samples: first 10 with 5
          // visible becomes 5 or 15. The second assignment stores the clamped value.
          firstVisibleSample = getFirstVisibleSample() + (p.x < scrollerThumb.x ? -page
              : p.x > scrollerThumb.x + scrollerThumb.width ? page : 0);
          firstVisibleSample = getFirstVisibleSample();
          repaint();
        } else if (adjustingRange >= 0) {
          adjustRange(p.y);
        } else if (zoomOn && graphBounds != null && graphBounds.contains(p)) {
          // The drag runs along the value axis: y for vertical charts and x for horizontal ones.
          zoomStart = isHorizontal() ? p.x : p.y;
          zoomEnd = zoomStart;
        }
        break;
      case MouseEvent.MOUSE_RELEASED:
        // A release zooms only after a drag of more than 3 px, and only when the two ends give
        // different values.
        if (zoomStart >= 0 && zoomedOnMousePress) {
          double upper = Math.max(valueAt(zoomStart), valueAt(zoomEnd));
          double lower = Math.min(valueAt(zoomStart), valueAt(zoomEnd));
          if (upper > lower) {
            setCurrentRange(0, upper);
            setCurrentLowerRange(0, lower);
          }
          repaint();
        }
        zoomStart = -1;
        adjustingRange = -1;
        break;
      case MouseEvent.MOUSE_CLICKED:
        Chart source = this;
        ChartSample sample = null;
        // Overlays are asked last-added first, and no sample is looked up after a press on the
        // zoom box or a zoom drag.
        for (int i = overlays.size() - 1; !zoomedOnMousePress && sample == null && i >= 0; i--) {
          source = (Chart)overlays.elementAt(i);
          sample = source.checkSelection(p);
        }
        if (sample == null) {
          source = this;
          sample = zoomedOnMousePress ? null : checkSelection(p);
        }
        if (sample != null) {
          // The selection is stored on whichever chart found the sample, and that chart is the
          // event source; the listeners are always this chart's.
          source.selectedSample = sample;
          repaint();
          ItemEvent event = new ItemEvent(source, ItemEvent.ITEM_STATE_CHANGED, sample, ItemEvent.SELECTED);
          // Listeners get a copy of the list, so they can add or remove listeners during dispatch.
          Vector listeners = (Vector)itemListeners.clone();
          for (int i = 0; i < listeners.size(); i++) {
            ((ItemListener)listeners.elementAt(i)).itemStateChanged(event);
          }
        }
        break;
      case MouseEvent.MOUSE_EXITED:
        // Leaving the component hides the floating label.
        if (mouse != null) {
          mouse = null;
          repaint();
        }
        break;
      default:
    }
    // The superclass call still dispatches the event to registered mouse listeners.
    super.processMouseEvent(e);
  }

  protected void processMouseMotionEvent(MouseEvent e) {
    Point p = e.getPoint();
    if (e.getID() == MouseEvent.MOUSE_MOVED) {
      boolean overScroller = scrollerBar != null && scrollerBar.contains(p);
      setCursor(adjusterAt(p) >= 0 ? ADJUST_CURSOR : overScroller ? HAND_CURSOR : DEFAULT_CURSOR);
      // The mouse is tracked, with a repaint on every move, only while floating labels are on.
      if (isFloatingOn()) {
        mouse = p;
        floatingSample = graphBounds != null ? checkSelection(p) : null;
        legendHover = -1;
        for (int i = 0; floatingOnLegendOn && legendBoxes != null && i < legendBoxes.length; i++) {
          // Where legend boxes overlap, the last one containing the point wins.
          legendHover = legendBoxes[i].contains(p) ? i : legendHover;
        }
        repaint();
      }
    } else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
      if (adjustingRange >= 0) {
        adjustRange(p.y);
      } else if (zoomStart >= 0) {
        zoomEnd = isHorizontal() ? p.x : p.y;
        // Once the drag passes 3 px the flag stays set, even if the mouse comes back.
        zoomedOnMousePress |= Math.abs(zoomEnd - zoomStart) > 3;
        repaint();
      }
    }
    super.processMouseMotionEvent(e);
  }

  // ---------------------------------------------------------------- statics

  /** <p>Splits text on the delimiter keeping empty fields, each trimmed; null for null.</p> */
  public static String[] getStringValues(String text, String delimiter) {
    if (text == null) {
      return null;
    }
    Vector values = new Vector();
    int start = 0;
    int at;
    // Example: "a, b,,c" split on "," gives "a", "b", "" and "c". A null or empty delimiter
    // returns the whole text trimmed.
    while (delimiter != null && delimiter.length() > 0 && (at = text.indexOf(delimiter, start)) >= 0) {
      values.addElement(text.substring(start, at).trim());
      start = at + delimiter.length();
    }
    values.addElement(text.substring(start).trim());
    String[] result = new String[values.size()];
    values.copyInto(result);
    return result;
  }

  /**
   * Static, so every chart shares one cache and one queue.
   */
  private static Hashtable angledLabelCache = new Hashtable();
  /**
   * A ring buffer: fifoHead is the oldest entry and fifoCount the number held.
   */
  private static Object[] fifoQueue = new Object[100];
  private static int fifoCount;
  private static int fifoHead;

  /** <p>The rotated-label images by key.</p> */
  public static Hashtable getAngledLabelCache() {
    return angledLabelCache;
  }

  /** <p>The queue of cached {key, Image}; its length is the capacity; null when 0.</p> */
  public static Object[] getfifo_queue() {
    return fifoQueue;
  }

  public static int getfifo_count() {
    return fifoCount;
  }

  /** <p>Empties the queue and the cache, flushing the images.</p> */
  public static void fifo_clear() {
    // Locks on the queue when there is one, otherwise on the class.
    Object lock = fifoQueue != null ? (Object)fifoQueue : Chart.class;
    synchronized (lock) {
      for (Enumeration e = angledLabelCache.elements(); e.hasMoreElements(); ) {
        ((Image)e.nextElement()).flush();
      }
      angledLabelCache.clear();
      if (fifoQueue != null) {
        java.util.Arrays.fill(fifoQueue, null);
      }
      fifoCount = 0;
      fifoHead = 0;
    }
  }

  public static int hashCode(String text) {
    return text != null ? text.hashCode() : 0;
  }

  /** <p>Removes and returns the oldest {key, Image}, null when empty.</p> */
  public static Object[] fifo_remove() {
    if (fifoQueue == null || fifoCount == 0) {
      return null;
    }
    Object[] entry = (Object[])fifoQueue[fifoHead];
    fifoQueue[fifoHead] = null;
    // The head wraps round: with capacity 100, removing at slot 99 moves the head to 0.
    fifoHead = (fifoHead + 1) % fifoQueue.length;
    fifoCount--;
    return entry;
  }

  /** <p>Adds {key, Image} as the newest entry (dropped when the queue is full or absent).</p> */
  public static void fifo_add(Object[] entry) {
    if (fifoQueue == null || fifoCount >= fifoQueue.length) {
      return;
    }
    // The newest entry goes just past the last one, wrapping round the array.
    fifoQueue[(fifoHead + fifoCount) % fifoQueue.length] = entry;
    fifoCount++;
  }

  /** <p>Capacity of the rotated-label cache; 0 turns it off.</p> */
  public static void setLabelAngleCacheSize(int size) {
    fifo_clear();
    // A size of 0 or less leaves no queue, and fifo_add and fifo_remove then do nothing.
    fifoQueue = size > 0 ? new Object[size] : null;
  }
}
