/*
 * Maps applet parameter names and their text values onto setter calls of a bar, line or pie chart
 * and of overlay charts. setChart comes first: it picks the chart for general parameters and
 * shares the labelURLs map with it. setParameters then sorts the names by ORDER and hands each to
 * setParameter. setParameter splits off a trailing "_N" index and lets setChartParameter try the
 * bar, line, pie, range and general tables in turn; the first match wins. Overlay names go to one
 * child loader per overlay key. The static helpers parse text and throw IllegalArgumentException,
 * which setParameter reports.
 */
package com.bridalix.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

/**
 * <p>Turns the lower-cased applet parameters into calls on the charts: the general ones on
 * the chart given to setChart, the bar, line and pie ones on barChart, lineChart and
 * pieChart. A value that does not parse is reported on System.out ("Invalid name: value")
 * and skipped.</p>
 * <p>Value formats: numbers and lists are separated by ","; labels by the labelDelimiter
 * parameter (default ","), "\n" written as backslash-n breaks a line; booleans are "true" or
 * "false"; colours are hexadecimal RGB ("#ff0000" or "ff0000"); fonts are "name,style,size"
 * (style plain, bold, italic or bolditalic); label styles are center, over, under, below,
 * floating, below_and_floating, side or their number; sides left, right, top, bottom or
 * their number; barType clustered, stacked, stacked_percent, barAlignment horizontal, vertical,
 * percentLabelStyle inside, outside, pointing, selectionStyle outlined, detached,
 * sampleHighlightStyle circle, circle_filled, square, square_filled, diamond, or their
 * numbers. A list of line settings (lineWidth ...) has one entry per series, a single entry
 * is for all series; lineStroke entries are dash lengths "on|off|...". Free labels:
 * label_N = "text,x,y" (pixels from the top-left); target value
 * lines: targetValueLine_N = "label,value,colour[,style 0-3]".</p>
 */
public class ChartDataLoader {

  /** <p>The charts of the applet; bar, line and pie parameters go to these.</p> */
  public BarChart barChart;
  public LineChart lineChart;
  public PieChart pieChart;

  /** <p>Free-label id ("label_N") to its url and its target.</p> */
  public Hashtable labelURLs = new Hashtable();
  /**
   * Filled by labelURLTarget_N; unlike labelURLs, this map is not handed to the chart by setChart.
   */
  public Hashtable labelURLTargets = new Hashtable();

  /** <p>The chart that the general parameters go to.</p> */
  protected Chart chart;

  /** <p>"bar", "line", "pie", "time_line", "spline" or "plotter".</p> */
  protected String chartType = "bar";

  /**
   * Read by getLabels for every label list; ORDER applies labelDelimiter before the label names,
   * which rank as "*", so those lists are split with the new delimiter.
   */
  protected String labelDelimiter = ",";

  /** <p>Overlay key ("overlay", "overlayN") to its chart type and to its loader.</p> */
  private Hashtable overlayTypes = new Hashtable();
  private Hashtable overlayLoaders = new Hashtable();

  /**
   * <p>The order in which setParameters applies the names (and their "_N" forms): the counts,
   * the delimiter and the time line's format, bounds and scale first, then the values, then
   * every other name ("*"), then what must follow the values and the ranges.</p>
   */
  private static final List ORDER = Arrays.asList(new String[] {
    "seriescount", "samplecount", "labeldelimiter",
    "timeformatinputlocale", "timeformatinput", "timeformatout", "lowertime", "uppertime",
    "timescale", "autotimelabelson", "plotsortingon",
    "samplevalues", "plots", "timeplots",
    "*",
    "timelabels", "currentrange", "currentlowerrange", "rangeadjusteron", "defaultgridlineson"
  });

  /**
   * Word tables for getInt(value, words): a word's position is the number passed on, so "floating"
   * gives 4 and "stacked_percent" gives 2.
   */
  private static final String[] STYLES = {"center", "over", "under", "below", "floating",
                                          "below_and_floating", "side"};
  protected static final String[] SIDES = {"left", "right", "top", "bottom"};
  private static final String[] ALIGNMENTS = {"horizontal", "vertical"};
  private static final String[] BAR_TYPES = {"clustered", "stacked", "stacked_percent"};
  private static final String[] PIE_LABEL_STYLES = {"inside", "outside", "pointing"};
  private static final String[] SELECTION_STYLES = {"outlined", "detached"};
  private static final String[] HIGHLIGHT_STYLES = {"circle", "circle_filled", "square", "square_filled", "diamond"};

  public void setChartType(String chartType) {
    // A null type keeps the current one; others are trimmed and lower-cased, so " Pie " becomes
    // "pie".
    if (chartType != null) {
      this.chartType = chartType.trim().toLowerCase();
    }
  }

  /**
   * <p>Takes the chart the general parameters go to (a bar, line or pie chart also becomes
   * barChart, lineChart or pieChart) and gives it the free-label urls; returns the chart.</p>
   */
  public Object setChart(Object chart) {
    // Anything that is not a Chart leaves every field as it was and is still returned unchanged.
    if (chart instanceof Chart) {
      this.chart = (Chart)chart;
      // The same map object is shared, so URLs added later by labelURL_N, or removed by reset, are
      // seen by the chart.
      this.chart.labelURLs = labelURLs;
      // Only the matching typed field is replaced; a bar chart set after a line chart leaves
      // lineChart in place, so both keep receiving their own parameters.
      if (chart instanceof BarChart) {
        barChart = (BarChart)chart;
      } else if (chart instanceof LineChart) {
        lineChart = (LineChart)chart;
      } else if (chart instanceof PieChart) {
        pieChart = (PieChart)chart;
      }
    }
    return chart;
  }

  /** <p>The chart the general parameters go to.</p> */
  public Chart getChart() {
    return chart;
  }

  /** <p>Bar, line and pie charts get their listeners from ChartApplet; the plotter's loader adds it here.</p> */
  public void addChartItemListener(ChartApplet applet) {
  }

  /** <p>Forgets the free-label urls, the label delimiter and the overlays.</p> */
  public void reset() {
    // The maps are cleared in place so the chart keeps sharing labelURLs; chart, barChart,
    // lineChart and pieChart stay set.
    labelURLs.clear();
    labelURLTargets.clear();
    labelDelimiter = ",";
    overlayTypes.clear();
    overlayLoaders.clear();
  }

  /** <p>Applies the parameters in the ORDER above (alphabetically within one place).</p> */
  public void setParameters(Hashtable parameters) {
    if (parameters == null) {
      return;
    }
    // Hashtable keys come in no fixed order, so they are copied and sorted to make the order of
    // application repeatable.
    List keys = new ArrayList(parameters.keySet());
    Collections.sort(keys, new Comparator() {
      public int compare(Object a, Object b) {
        // Ties fall back to plain string order: "samplevalues_0" precedes "samplevalues_1", but
        // "samplevalues_10" precedes "samplevalues_2"; "overlay2" precedes "overlay2_range", so an
        // overlay's type is stored before its first parameter.
        int order = rank((String)a) - rank((String)b);
        return order != 0 ? order : ((String)a).compareTo((String)b);
      }
    });
    for (int i = 0; i < keys.size(); i++) {
      setParameter((String)keys.get(i), (String)parameters.get(keys.get(i)));
    }
  }

  private static int rank(String key) {
    // Cuts at the first "_", unlike setParameter, and matches the name as given, case included:
    // "samplevalues_3" ranks 11, "timeformatinputlocale" 3, and any name outside ORDER, e.g.
    // "label_2", takes the rank of "*", 14.
    int at = key.indexOf('_');
    int rank = ORDER.indexOf(at > 0 ? key.substring(0, at) : key);
    return rank >= 0 ? rank : ORDER.indexOf("*");
  }

  /**
   * <p>Sets one parameter on the chart it names; names nothing here handles (those of
   * ChartApplet itself, such as url_N or data) are ignored.</p>
   */
  public void setParameter(String key, String value) {
    if (key == null) {
      return;
    }
    // Overlay names are routed before the null check, so a null value for "overlayN" removes that
    // overlay's type.
    key = key.trim().toLowerCase();
    if (key.startsWith("overlay")) {
      setOverlayParameter(key, value);
      return;
    }
    if (value == null) {
      return;
    }
    // "name_N": N is a series, range, label or slice index
    String name = key;
    int index = -1;
    int at = key.lastIndexOf('_');
    // An index needs a digit right after the last "_": "samplevalues_12" gives name "samplevalues"
    // and index 12; "label_" and "range_x" stay whole; "x_1a", or a number beyond int range, fails
    // to parse and keeps the whole key with index -1.
    if (at > 0 && at < key.length() - 1 && Character.isDigit(key.charAt(at + 1))) {
      try {
        index = Integer.parseInt(key.substring(at + 1));
        name = key.substring(0, at);
      } catch (NumberFormatException e) {
        index = -1;
      }
    }
    try {
      // The result is not checked, so an unknown name passes silently; a parse failure,
      // NumberFormatException included, is printed and the parameter skipped.
      setChartParameter(key, name, index, value);
    } catch (IllegalArgumentException e) {
      System.out.println("Invalid " + key + ": " + value);
    }
  }

  /**
   * <p>Calls the setter that the parameter names; throws IllegalArgumentException (so also
   * NumberFormatException) for a value that does not parse. Returns false when the name is
   * not a chart parameter.</p>
   * @param key The whole lower-cased name.
   * @param name The name without its "_N" index.
   * @param index N, or -1.
   */
  protected boolean setChartParameter(String key, String name, int index, String value) {
    // A table is skipped while its chart is null; since the first table that knows a name wins, a
    // pie name such as "angle" never reaches the range or general tables.
    if (barChart != null && setBarParameter(barChart, name, value)) {
      return true;
    }
    if (lineChart != null && setLineParameter(lineChart, name, value)) {
      return true;
    }
    if (pieChart != null && setPieParameter(pieChart, name, index, value)) {
      return true;
    }
    // Range names without an index address range 0; the general table still receives the raw
    // index, where -1 means none was given.
    return chart != null && (setRangeParameter(chart, key, name, Math.max(index, 0), value)
                             || setGeneralParameter(chart, key, name, index, value));
  }

  private boolean setGeneralParameter(Chart c, String key, String name, int index, String value) {
    // n is the index with -1 mapped to 0, for names whose missing index means the first series or
    // label.
    int n = Math.max(index, 0);
    switch (name) {
      // An empty value falls back to ","; the new delimiter applies only to label lists parsed
      // after it.
      case "labeldelimiter": labelDelimiter = value.length() > 0 ? value : ","; break;
      case "seriescount": c.setSeriesCount(getInt(value)); break;
      case "samplecount": c.setSampleCount(getInt(value)); break;
      // sampleValues_N fills series N; empty fields become NaN, e.g. "4,,7" gives 4, NaN, 7, the
      // marker for a missing value.
      case "samplevalues": c.setSampleValues(n, toDoubles(getDoubleValues(value))); break;
      case "seriesrange": c.setSeriesRange(n, getInt(value)); break;
      // Unlike the neighbouring cases this passes the raw index, so a plain sampleDecimalCount
      // reaches the chart with -1.
      case "sampledecimalcount": c.setSampleDecimalCount(index, getInt(value)); break;
      case "charttitle": c.setTitle(convertLineBreaks(value)); break;
      case "samplelabels": c.setSampleLabels(getLabels(value)); break;
      case "serieslabels": c.setSeriesLabels(getLabels(value)); break;
      case "legendlabels": c.setLegendLabels(getLabels(value)); break;
      case "samplecolors": c.setSampleColors(getColorValues(value)); break;
      case "legendcolors": c.setLegendColors(getColorValues(value)); break;
      case "gridlinecolors": c.setGridLineColors(getColorValues(value)); break;
      case "valuelabelcolors": setEach(value, false, (i, s) -> c.setValueLabelColor(i, getColor(s))); break;
      case "samplelabelselectioncolor": c.setSampleLabelSelectionColor(getColor(value)); break;
      case "samplelabelcolors": setEach(value, false, (i, s) -> c.setSampleLabelColor(i, getColor(s))); break;
      case "serieslabelcolors": setEach(value, false, (i, s) -> c.setSeriesLabelColor(i, getColor(s))); break;
      case "valuelabelson":
        // With an index only that series is set; without one the one-argument setter is used.
        if (index >= 0) c.setValueLabelsOn(index, getBoolean(value)); else c.setValueLabelsOn(getBoolean(value));
        break;
      case "valuelabelprefix": case "valuelabelpostfix": case "sampleaxislabel":
        // The whole key, with any "_N", is passed as the first argument, not the stripped name.
        c.setLabel(key, convertLineBreaks(value)); break;
      case "valuelabelangle": case "samplelabelangle": case "barlabelangle": case "sampleaxislabelangle":
        c.setLabelAngle(key, getInt(value)); break;
      case "valuelabelstyle": c.setValueLabelStyle(getStyle(value)); break;
      case "samplelabelstyle": c.setSampleLabelStyle(getStyle(value)); break;
      case "serieslabelstyle": c.setSeriesLabelStyle(getStyle(value)); break;
      case "samplelabelson": c.setSampleLabelsOn(getBoolean(value)); break;
      case "serieslabelson": c.setSeriesLabelsOn(getBoolean(value)); break;
      case "legendon": c.setLegendOn(getBoolean(value)); break;
      case "legendposition": c.setLegendPosition(getInt(value, SIDES)); break;
      case "legendcolumns": c.setLegendColumns(getInt(value)); break;
      case "legendreverseon": c.setLegendReverseOn(getBoolean(value)); break;
      case "background": c.setBackground(getColor(value)); break;
      case "foreground": c.setForeground(getColor(value)); break;
      case "chartbackground": c.setChartBackground(getColor(value)); break;
      case "chartforeground": c.setChartForeground(getColor(value)); break;
      case "3dmodeon": c.set3DModeOn(getBoolean(value)); break;
      case "3ddepth": c.set3DDepth(getInt(value)); break;
      case "graphinsets":
        // Exactly four integers are required and passed on in the order given; three or five
        // throw, and the parameter is skipped.
        int[] insets = getInts(value, 4);
        c.setGraphInsets(insets[0], insets[1], insets[2], insets[3]);
        break;
      case "gridadjustmenton": c.setGridAdjustmentOn(getBoolean(value)); break;
      case "valuelineson": c.setValueLinesOn(getBoolean(value)); break;
      case "valuelinescolor": c.setValueLinesColor(getColor(value)); break;
      case "maxvaluelinecount": c.setMaxValueLineCount(getInt(value)); break;
      case "sampleaxisrange":
        double[] axis = toDoubles(getDoubleValues(value));
        // Both bounds must be present: "0," yields 0 and NaN and is rejected, as is a list of
        // three.
        if (axis.length != 2 || Double.isNaN(axis[0]) || Double.isNaN(axis[1])) throw new IllegalArgumentException();
        c.setSampleAxisRange(axis[0], axis[1]);
        break;
      case "defaultgridlineson": c.setDefaultGridLinesOn(getBoolean(value)); break;
      case "defaultgridlinescolor": c.setDefaultGridLinesColor(getColor(value)); break;
      case "gridlines": c.setGridLines(getNumbers(value)); break;
      case "gridlinescolor": c.setGridLinesColor(getColor(value)); break;
      case "visiblesamples": c.setVisibleSamples(getInt(value)); break;
      case "samplescrolleron": c.setSampleScrollerOn(getBoolean(value)); break;
      case "autolabelspacingon": c.setAutoLabelSpacingOn(getBoolean(value)); break;
      case "rangeadjusterposition": c.setRangeAdjusterPosition(getInt(value, SIDES)); break;
      case "printasbitmap": c.setPrintAsBitmapOn(getBoolean(value)); break;
      // The name states the off case, so the boolean is inverted: "true" passes false to
      // setFloatingOnLegendOn.
      case "floatingonlegendoff": c.setFloatingOnLegendOn(!getBoolean(value)); break;
      case "zoomon": c.setZoomOn(getBoolean(value)); break;
      case "targetlabelsposition": c.setTargetLabelsPosition(getInt(value, SIDES)); break;
      // Both spellings reach the same setter, with the value passed untrimmed.
      case "thousandsdelimeter": case "thousandsdelimiter": c.setThousandsDelimiter(value); break;
      case "locale": c.setLocale(getLocale(value)); break;
      case "displayversion": break;  // the bar, line and pie charts show no version
      case "targetvalueline":
        Object[] line = getTargetValueLine(value);
        // The slots are fixed by getTargetValueLine: text, Double value, Color, Integer style.
        c.setTargetValueLine((String)line[0], ((Double)line[1]).doubleValue(), (Color)line[2], ((Integer)line[3]).intValue());
        break;
      case "label":
        // "text,x,y": the text may hold commas, x and y are the last two fields
        int y = value.lastIndexOf(',');
        int x = y > 0 ? value.lastIndexOf(',', y - 1) : -1;
        if (x < 0) throw new IllegalArgumentException();
        c.setFreeLabel(key, convertLineBreaks(value.substring(0, x).trim()),
                       getInt(value.substring(x + 1, y)), getInt(value.substring(y + 1)));
        break;
      // Stored under "label_" plus the index, the same form as a free label's key, so labelURL_2
      // belongs to label_2; with no index it goes to label_0.
      case "labelurl": labelURLs.put("label_" + n, value); break;
      case "labelurltarget": labelURLTargets.put("label_" + n, value); break;
      default:
        // Any other name ending in "font" is a font setting, passed with its whole key, e.g.
        // "legendfont_1"; all remaining names return false.
        if (name.endsWith("font")) {
          c.setFont(key, getFont(value));
          break;
        }
        return false;
    }
    return true;
  }

  /** <p>range, lowerRange, rangeOn ... and their "_N" forms (range N).</p> */
  private boolean setRangeParameter(Chart c, String key, String name, int range, String value) {
    switch (name) {
      // range already has -1 mapped to 0, so "range" and "range_0" set the same range.
      case "range": c.setRange(range, getDouble(value)); break;
      case "lowerrange": c.setLowerRange(range, getDouble(value)); break;
      case "currentrange": c.setCurrentRange(range, getDouble(value)); break;
      case "currentlowerrange": c.setCurrentLowerRange(range, getDouble(value)); break;
      case "rangeon": c.setRangeOn(range, getBoolean(value)); break;
      case "rangecolor": c.setRangeColor(range, getColor(value)); break;
      case "rangeposition": c.setRangePosition(range, getInt(value, SIDES)); break;
      case "rangedecimalcount": c.setRangeDecimalCount(range, getInt(value)); break;
      // Inverted like the other "off" names: "true" passes false to setRangeLabelsOn.
      case "rangelabelsoff": c.setRangeLabelsOn(range, !getBoolean(value)); break;
      case "rangeadjusted": c.setRangeAdjusted(range, getBoolean(value)); break;
      case "rangestep": c.setRangeStep(range, getDouble(value)); break;
      case "rangeadjusteron": c.setRangeAdjusterOn(range, getBoolean(value)); break;
      case "rangelabelprefix": case "rangelabelpostfix": case "rangeaxislabel":
        // Like the general labels, these pass the whole key, index included, as the first
        // argument.
        c.setLabel(key, convertLineBreaks(value)); break;
      case "rangeaxislabelangle": c.setLabelAngle(key, getInt(value)); break;
      default:
        return false;
    }
    return true;
  }

  private boolean setBarParameter(BarChart b, String name, String value) {
    // Bar names use no index; the "_N" is dropped before matching, so "barwidth_3" sets the same
    // width as "barwidth".
    switch (name) {
      case "barlabels": b.setBarLabels(getLabels(value)); break;
      case "barlabelson": b.setBarLabelsOn(getBoolean(value)); break;
      case "barlabelstyle": b.setBarLabelStyle(getStyle(value)); break;
      case "barlabelcolors": setEach(value, false, (i, s) -> b.setBarLabelColor(i, getColor(s))); break;
      case "multicoloron": b.setMultiColorOn(getBoolean(value)); break;
      case "multiserieson": b.setMultiSeriesOn(getBoolean(value)); break;
      // Inverted: "true" passes false to setBarOutlineOn.
      case "baroutlineoff": b.setBarOutlineOn(!getBoolean(value)); break;
      case "baroutlinecolor": b.setBarOutlineColor(getColor(value)); break;
      case "baralignment": b.setBarAlignment(getInt(value, ALIGNMENTS)); break;
      case "bartype": b.setBarType(getInt(value, BAR_TYPES)); break;
      case "barwidth": b.setBarWidth(getDouble(value)); break;
      default:
        return false;
    }
    return true;
  }

  /** <p>Line parameters; a list gives one value per series, a single value is for all series.</p> */
  private boolean setLineParameter(LineChart l, String name, String value) {
    switch (name) {
      // With forAll, "true" alone goes to all series as -1, while "true,,false" sets series 0 and
      // 2 and skips 1; each value is inverted because the name states the off case.
      case "serieslineoff": setEach(value, true, (i, s) -> l.setSeriesLineOn(i, !getBoolean(s))); break;
      case "connectedlineson": setEach(value, true, (i, s) -> l.setConnectedLinesOn(i, getBoolean(s))); break;
      case "linewidth": setEach(value, true, (i, s) -> l.setLineWidth(i, getInt(s))); break;
      case "linestroke":
        // dash lengths of a series separated by "|", e.g. "5|3,2|2"; an empty entry is solid
        String[] v = Chart.getStringValues(value, ",");
        for (int i = 0; i < v.length; i++) {
          // An entry "5|3" becomes the dash 5, 3 as floats; an empty entry gives null and, unlike
          // setEach, is still applied, so "5|3,,2|2" gives series 1 a null stroke.
          double[] dash = v[i].length() > 0 ? toDoubles(getDoubleValues(v[i].replace('|', ','))) : null;
          float[] stroke = dash != null ? new float[dash.length] : null;
          for (int j = 0; stroke != null && j < dash.length; j++) stroke[j] = (float)dash[j];
          // A single entry goes to every series as -1, matching setEach's forAll rule.
          l.setLineStroke(v.length == 1 ? -1 : i, stroke);
        }
        break;
      case "stackedon": l.setStackedOn(getBoolean(value)); break;
      case "samplehighlighton": setEach(value, true, (i, s) -> l.setSampleHighlightOn(i, getBoolean(s))); break;
      case "samplehighlightstyle": setEach(value, true, (i, s) -> l.setSampleHighlightStyle(i, getInt(s, HIGHLIGHT_STYLES))); break;
      case "samplehighlightsize": setEach(value, true, (i, s) -> l.setSampleHighlightSize(i, getInt(s))); break;
      default:
        return false;
    }
    return true;
  }

  /** <p>Pie parameters; slices are the samples with one series, the series with more.</p> */
  private boolean setPieParameter(PieChart p, String name, int index, String value) {
    switch (name) {
      // Pie names are matched before the range and general tables, so "angle" and "depth" are pie
      // settings whenever a pie chart is set.
      case "angle": p.setAngle(getInt(value)); break;
      case "depth": p.setDepth(getInt(value)); break;
      case "percentlabelson": p.setPercentLabelsOn(getBoolean(value)); break;
      case "percentlabelstyle": p.setPercentLabelStyle(getInt(value, PIE_LABEL_STYLES)); break;
      case "pielabelson": p.setPieLabelsOn(getBoolean(value)); break;
      case "percentdecimalcount": p.setPercentDecimalCount(getInt(value)); break;
      case "sliceseperatoron": p.setSliceSeperatorOn(getBoolean(value)); break;
      case "sliceseperatorcolor": p.setSliceSeperatorColor(getColor(value)); break;
      case "selectionstyle": p.setSelectionStyle(getInt(value, SELECTION_STYLES)); break;
      case "detacheddistance": p.setDetachedDistance(getInt(value)); break;
      case "pierotationon": p.setPieRotationOn(getBoolean(value)); break;
      case "detachedslices":
        // detachedSlices_N sets slice N alone; without an index the list is applied from slice 0,
        // e.g. "false,true" passes true only for slice 1.
        if (index >= 0) {
          p.setSliceDetached(index, getBoolean(value));
        } else {
          boolean[] b = getBooleanValues(value);
          for (int i = 0; i < b.length; i++) p.setSliceDetached(i, b[i]);
        }
        break;
      // These three pass the raw index, so without "_N" the chart receives -1.
      case "insidelabelcolor": p.setInsideLabelColor(index, getColor(value)); break;
      case "outsidelabelcolor": p.setOutsideLabelColor(index, getColor(value)); break;
      case "pointinglabelcolor": p.setPointingLabelColor(index, getColor(value)); break;
      default:
        return false;
    }
    return true;
  }

  /**
   * <p>Calls set with (i, entry) for each non-empty entry i of a "," list; with forAll, a list
   * of one entry gives -1 (all series) for i.</p>
   */
  protected static void setEach(String value, boolean forAll, BiConsumer<Integer, String> set) {
    // Empty entries are skipped but keep their place: "2,,4" calls set(0, "2") and set(2, "4");
    // without forAll a single entry goes to index 0.
    String[] v = Chart.getStringValues(value, ",");
    for (int i = 0; i < v.length; i++) {
      if (v[i].length() > 0) {
        set.accept(forAll && v.length == 1 ? -1 : i, v[i]);
      }
    }
  }

  // ---------------------------------------------------------------- images and overlays

  /**
   * <p>Adds an image that ChartApplet loaded: "legendimage_N" becomes the image of legend item
   * N, "gridimage" the image of the grid.</p>
   */
  public void setImage(String key, Image image) {
    // Needs setChart first; a null key, image or chart drops the call silently.
    if (key == null || image == null || chart == null) {
      return;
    }
    key = key.toLowerCase();
    // The image is registered under its lower-cased key before the legend or grid refers to it by
    // that key; a bad legend index is printed, but the image stays added.
    chart.addImage(key, image);
    if (key.startsWith("legendimage_")) {
      try {
        chart.setLegendImage(Integer.parseInt(key.substring("legendimage_".length())), key);
      } catch (NumberFormatException e) {
        System.out.println("Invalid " + key);
      }
    } else if (key.equals("gridimage")) {
      chart.setGridImage(key);
    }
  }

  /**
   * <p>"overlay", "overlayN" = chart type of an overlay (bar, line, spline, time_line, pie);
   * "overlay_name" and "overlayN_name" go to that overlay's loader.</p>
   */
  private void setOverlayParameter(String key, String value) {
    // The first "_" separates the overlay key from the sub-name: "overlay2_samplevalues_0" sends
    // "samplevalues_0" to overlay2's loader.
    int at = key.indexOf('_');
    if (at < 0) {
      if (value != null) {
        // The stored type is read only when the loader is first created, so it must arrive before
        // any sub-parameter of the same overlay.
        overlayTypes.put(key, value.trim().toLowerCase());
      } else {
        overlayTypes.remove(key);
      }
    } else {
      // Sub-parameters arrive one at a time in this loader's sort order, where all of them rank as
      // "*", not in the overlay loader's own ORDER.
      getOverlayDataLoader(key.substring(0, at)).setParameter(key.substring(at + 1), value);
    }
  }

  /**
   * <p>The loader of an overlay, created once per key: its chart (of the type given by
   * setParameter(key, type), line by default) is drawn over this loader's chart, which
   * sends the clicks on it to its own item listeners with the overlay chart as source.</p>
   */
  public ChartDataLoader getOverlayDataLoader(String key) {
    key = key.toLowerCase();
    // Loaders are cached by lower-cased key, so each overlay's chart is created and attached once.
    ChartDataLoader loader = (ChartDataLoader)overlayLoaders.get(key);
    if (loader == null) {
      String type = overlayTypes.containsKey(key) ? (String)overlayTypes.get(key) : "line";
      // Only "bar" and "pie" get their own chart class; "spline", "time_line" and any other type
      // get a LineChart.
      Chart overlay = type.equals("bar") ? new BarChart() : type.equals("pie") ? new PieChart() : (Chart)new LineChart();
      if (type.equals("spline") || type.equals("time_line")) {
        // For spline and time_line the loader from ChartApplet is tried first; when it yields null
        // a plain loader is used.
        loader = ChartApplet.createDataLoaderExt();
      }
      if (loader == null) {
        loader = new ChartDataLoader();
      }
      loader.setChartType(type);
      // setChart gives the overlay that loader's own labelURLs map and fills its typed field, so
      // the overlay's names are routed to it.
      overlay = (Chart)loader.setChart(overlay);
      // If this loader has no chart yet, the overlay is never attached, since a cached loader
      // skips this step later.
      if (chart != null) {
        chart.addOverlayChart(overlay);
      }
      overlayLoaders.put(key, loader);
    }
    return loader;
  }

  // ---------------------------------------------------------------- parsing helpers

  protected static int getInt(String value) {
    // Trims, then parses; "12.5" or a number beyond int range throws NumberFormatException, which
    // setParameter reports.
    return Integer.parseInt(value.trim());
  }

  protected static double getDouble(String value) {
    return Double.parseDouble(value.trim());
  }

  /** <p>The index of the word in words, or the number itself.</p> */
  protected static int getInt(String value, String[] words) {
    // Words match after trimming and lower-casing, so " Stacked " gives 1 for BAR_TYPES; any other
    // text is parsed as a number and returned as it is.
    String word = value.trim().toLowerCase();
    for (int i = 0; i < words.length; i++) {
      if (words[i].equals(word)) {
        return i;
      }
    }
    return getInt(word);
  }

  protected static boolean getBoolean(String value) {
    // Only the first field counts: "true,false" gives true, and a word other than true or false
    // throws.
    return getBooleanValues(value.trim())[0];
  }

  protected static int getStyle(String value) {
    return getInt(value, STYLES);
  }

  protected static int[] getInts(String value, int count) {
    // The field count must equal count exactly; each field is then parsed with getInt.
    String[] v = Chart.getStringValues(value, ",");
    if (v.length != count) {
      throw new IllegalArgumentException();
    }
    int[] result = new int[count];
    for (int i = 0; i < count; i++) {
      result[i] = getInt(v[i]);
    }
    return result;
  }

  /** <p>The numbers of a list, leaving out empty fields.</p> */
  protected static double[] getNumbers(String value) {
    // Two passes, counting the non-empty fields and then copying them, so "10,,30" gives 10, 30
    // with no gap.
    Double[] d = getDoubleValues(value);
    int n = 0;
    for (int i = 0; i < d.length; i++) {
      n += d[i] != null ? 1 : 0;
    }
    double[] result = new double[n];
    for (int i = 0, j = 0; i < d.length; i++) {
      if (d[i] != null) {
        result[j++] = d[i].doubleValue();
      }
    }
    return result;
  }

  /** <p>The values with NaN for the null (empty) ones.</p> */
  protected static double[] toDoubles(Double[] values) {
    // Empty fields become NaN at their own position: 1, null, 3 gives 1, NaN, 3.
    double[] result = new double[values.length];
    for (int i = 0; i < values.length; i++) {
      result[i] = values[i] != null ? values[i].doubleValue() : Double.NaN;
    }
    return result;
  }

  /** <p>Labels split on the label delimiter, with their line breaks.</p> */
  protected String[] getLabels(String value) {
    // Uses the current labelDelimiter, which is why this method is not static.
    String[] labels = Chart.getStringValues(value, labelDelimiter);
    for (int i = 0; i < labels.length; i++) {
      labels[i] = convertLineBreaks(labels[i]);
    }
    return labels;
  }

  /** <p>The colour of a parameter value; throws IllegalArgumentException when it is none.</p> */
  protected static Color getColor(String value) {
    // Six hex digits after an optional "#": "#ff8000" gives red 255, green 128, blue 0; "fff"
    // fails the length check and "gggggg" fails parsing.
    String hex = value.trim();
    if (hex.startsWith("#")) {
      hex = hex.substring(1);
    }
    if (hex.length() != 6) {
      throw new IllegalArgumentException(value);
    }
    return new Color(Integer.parseInt(hex, 16));
  }

  /** <p>The font of a parameter value "name,style,size"; throws IllegalArgumentException when it is none.</p> */
  protected Font getFont(String value) {
    String[] v = Chart.getStringValues(value, ",");
    // A missing style means plain and a missing size 11: "Serif,bold" gives bold 11, "Serif,,14"
    // plain 14; a null from createFont or a fourth field is rejected.
    Font font = createFont(v[0], v.length > 1 ? v[1] : null, v.length > 2 ? getInt(v[2]) : 11, Font.PLAIN);
    if (font == null || v.length > 3) {
      throw new IllegalArgumentException(value);
    }
    return font;
  }

  /** <p>"label,value,colour[,style]" as {String, Double, Color, Integer}; style 3 (id and value) by default.</p> */
  protected static Object[] getTargetValueLine(String value) {
    // Three or four fields only: "Goal,100,#00ff00" gives "Goal", 100.0, green and the default
    // style.
    String[] v = Chart.getStringValues(value, ",");
    if (v.length < 3 || v.length > 4) {
      throw new IllegalArgumentException(value);
    }
    return new Object[] {v[0], new Double(getDouble(v[1])), getColor(v[2]),
                         new Integer(v.length > 3 ? getInt(v[3]) : Chart.TARGET_LINE_ID_AND_VALUE_LABEL)};
  }

  protected static Locale getLocale(String value) {
    // Underscore and comma both split: "en_us" gives language "en" and country "US"; a bare "fr"
    // gives an empty country.
    String[] v = Chart.getStringValues(value.replace('_', ','), ",");
    return new Locale(v[0], v.length > 1 ? v[1].toUpperCase() : "");
  }

  /**
   * <p>The numbers of a comma separated list, null for an empty field ("1,,3" gives 1, null,
   * 3); null for null text.</p>
   * @exception NumberFormatException A field is not a number.
   */
  public static Double[] getDoubleValues(String valueString) {
    if (valueString == null) {
      return null;
    }
    String[] fields = Chart.getStringValues(valueString, ",");
    Double[] values = new Double[fields.length];
    for (int i = 0; i < fields.length; i++) {
      // Double.valueOf throws for a field that is not a number, so the whole list fails.
      values[i] = fields[i].length() > 0 ? Double.valueOf(fields[i]) : null;
    }
    return values;
  }

  /**
   * <p>The booleans of a comma separated list: "true" or "false" in any case; an empty field
   * is false.</p>
   * @exception IllegalArgumentException A field is something else.
   */
  public static boolean[] getBooleanValues(String valueString) {
    String[] fields = Chart.getStringValues(valueString, ",");
    boolean[] values = new boolean[fields.length];
    for (int i = 0; i < fields.length; i++) {
      // An empty field and "false" keep the default false, and only "true" in any case sets true,
      // so "TRUE,,false" gives true, false, false.
      if (!fields[i].equalsIgnoreCase("false") && fields[i].length() > 0) {
        if (!fields[i].equalsIgnoreCase("true")) {
          throw new IllegalArgumentException(fields[i]);
        }
        values[i] = true;
      }
    }
    return values;
  }

  /**
   * <p>The label styles of a comma separated list: center, over, under, below, floating,
   * below_and_floating, side (Chart.CENTER ... Chart.SIDE) or their numbers.</p>
   * @exception IllegalArgumentException A field is something else.
   */
  public static int[] getStyleValues(String valueString) {
    String[] fields = Chart.getStringValues(valueString, ",");
    int[] values = new int[fields.length];
    for (int i = 0; i < fields.length; i++) {
      // Each field goes through getStyle, so numbers are checked here against the seven styles:
      // "6" is side, while "7" throws.
      values[i] = getStyle(fields[i]);
      if (values[i] < 0 || values[i] >= STYLES.length) {
        throw new IllegalArgumentException(fields[i]);
      }
    }
    return values;
  }

  /**
   * <p>The colours of a comma separated list, null for an empty field.</p>
   * @exception IllegalArgumentException A field is not a colour (see createColor).
   */
  public Color[] getColorValues(String valueString) {
    String[] fields = Chart.getStringValues(valueString, ",");
    Color[] colors = new Color[fields.length];
    for (int i = 0; i < fields.length; i++) {
      // Unlike createColor, a bad field throws instead of becoming null, so one bad colour rejects
      // the whole list.
      colors[i] = fields[i].length() > 0 ? getColor(fields[i]) : null;
    }
    return colors;
  }

  /**
   * <p>A colour from hexadecimal RGB, "#ff0000" or "ff0000"; anything else is reported
   * ("Invalid color: ...") and gives null.</p>
   */
  public static Color createColor(String rgbColor) {
    // Any runtime failure, including a null argument failing on trim, is printed and gives null.
    try {
      return getColor(rgbColor);
    } catch (RuntimeException e) {
      System.out.println("Invalid color: " + rgbColor);
      return null;
    }
  }

  /**
   * <p>A font, or null when the name is empty, the size below 1 or the style unknown.</p>
   * @param attributes plain, bold, italic or bolditalic (see getFontType).
   * @param defaultValue The style used when attributes is null or empty.
   */
  public Font createFont(String fontName, String attributes, int fontSize, int defaultValue) {
    // The style is worked out first; an unknown attributes word gives -1, which the check below
    // turns into null.
    int style = attributes == null || attributes.trim().length() == 0 ? defaultValue : getFontType(attributes);
    if (fontName == null || fontName.trim().length() == 0 || fontSize < 1 || style < 0) {
      return null;
    }
    return new Font(fontName.trim(), style, fontSize);
  }

  /**
   * <p>The Font style of "plain", "bold", "italic" or "bolditalic" (also "italicbold",
   * "bold+italic"); -1 for anything else.</p>
   */
  public static int getFontType(String fontType) {
    String type = fontType == null ? "" : fontType.trim().toLowerCase();
    // Case, spaces and "+" are dropped before matching, so "Bold + Italic" gives BOLD | ITALIC,
    // which is 3.
    type = type.replace("+", "").replace(" ", "");
    if (type.equals("plain")) {
      return Font.PLAIN;
    } else if (type.equals("bold")) {
      return Font.BOLD;
    } else if (type.equals("italic")) {
      return Font.ITALIC;
    } else if (type.equals("bolditalic") || type.equals("italicbold")) {
      return Font.BOLD | Font.ITALIC;
    }
    return -1;
  }

  /** <p>Turns "\n" written as the two characters backslash and n into a line break.</p> */
  public static String convertLineBreaks(String value) {
    // Only the two-character sequence is replaced, and null passes through as null.
    return value == null ? null : value.replace("\\n", "\n");
  }
}
