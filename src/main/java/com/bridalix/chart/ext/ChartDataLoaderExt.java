/*
 * Reads the parameters of the time-line, spline and plotter chart types on top of ChartDataLoader.
 * setChart decides the path: for "time_line" and "spline" it swaps in a TimeLineChart or
 * SplineChart that carries the old chart's data and bounds; for "plotter" it keeps the
 * PlotterChart in the plotter field. Once plotter is set, setChartParameter and setImage send
 * every key to the plotter and not to the base loader. For time lines, the time keys are tried
 * first and the rest fall back to the base class. reset and addChartItemListener share the
 * plotterListener field, so the applet stays registered across a reset.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.ChartApplet;
import com.bridalix.chart.ChartDataLoader;
import com.bridalix.chart.LineChart;
import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

/**
 * <p>The loader of the chart types "time_line", "spline" and "plotter", created by
 * ChartApplet by reflection. Time lines and splines are line charts and take the line
 * parameters too. Besides those of ChartDataLoader it reads:</p>
 * <ul>
 * <li>time line: timeFormatInputLocale, timeFormatInput (the time labels follow it unless
 * timeFormatOut is given), timeFormatOut, lowerTime, upperTime, timeScale, autoTimeLabelsOn,
 * timeLabels ("time,time,...") and timeplots_N ("time|value,time|value,...");</li>
 * <li>plotter: the names of ChartApplet's plotter list, plots(_N) as "x|y,x|y,..." (a point
 * that is not two numbers is reported and skipped), XRangeLabels as "x|label,...", the range
 * names with a side (rangeOn_right or rangeOn_1; a list in the order left, right, top,
 * bottom without one), plotStyle as circle, circle_opaque, circle_filled, square...,
 * diamond_filled or its number, and the urls url, url_N, url_N_M, url_default.</li>
 * </ul>
 */
public class ChartDataLoaderExt extends ChartDataLoader {

  /**
   * A style's position in this array is the number that stands for it, so circle is 0 and
   * diamond_filled is 8; getInt(s, PLOT_STYLES) accepts either the name or the number.
   */
  private static final String[] PLOT_STYLES = {"circle", "circle_opaque", "circle_filled",
    "square", "square_opaque", "square_filled", "diamond", "diamond_opaque", "diamond_filled"};

  /**
   * Set only when setChart runs for the "plotter" type with a PlotterChart, and null otherwise; a
   * non-null value switches setImage and setChartParameter to their plotter branches.
   */
  private PlotterChart plotter;

  /** <p>The item listener of the plotter, added again after a reset.</p> */
  private ChartApplet plotterListener;

  /**
   * <p>For a time line or spline: a TimeLineChart or SplineChart in place of the given chart,
   * with its data and bounds (ChartApplet adds its listeners); for the plotter: takes the
   * PlotterChart.</p>
   */
  public Object setChart(Object chart) {
    // A plotter chart is returned unchanged and never goes through super.setChart. If the object
    // is not a PlotterChart, plotter stays null and the plotter keys later fall through to the
    // base loader.
    if (chartType.equals("plotter")) {
      if (chart instanceof PlotterChart) {
        plotter = (PlotterChart)chart;
      }
      return chart;
    }
    boolean timeLine = chartType.equals("time_line");
    // Replaces the chart only when it is not already the right class, so a TimeLineChart passed in
    // a second time keeps its own settings.
    if ((timeLine && !(chart instanceof TimeLineChart)) || (chartType.equals("spline") && !(chart instanceof SplineChart))) {
      LineChart line = timeLine ? (LineChart)new TimeLineChart() : new SplineChart();
      // Data and bounds are copied only from a Chart; any other object is dropped and the new line
      // chart starts empty.
      if (chart instanceof Chart) {
        line.setChartData(((Chart)chart).getChartData());
        line.setBounds(((Component)chart).getBounds());
      }
      chart = line;
    }
    return super.setChart(chart);
  }

  /** <p>Adds ChartApplet to the plotter's item listeners (kept over a reset).</p> */
  public void addChartItemListener(ChartApplet applet) {
    if (plotter != null) {
      // Removing the listener before adding it means a second call with the same applet does not
      // register it twice.
      plotter.removeItemListener(applet);
      plotter.addItemListener(applet);
      plotterListener = applet;
    }
  }

  /**
   * Order matters: the base reset runs first, then the plotter reset, then only the one listener
   * last given to addChartItemListener is added back.
   */
  public void reset() {
    super.reset();
    if (plotter != null) {
      plotter.reset();
      if (plotterListener != null) {
        plotter.addItemListener(plotterListener);
      }
    }
  }

  /** <p>legendimage_N, plotimage, plotimage_N and gridimage of the plotter.</p> */
  public void setImage(String key, Image image) {
    // Without a plotter, every image key goes to the base loader.
    if (plotter == null) {
      super.setImage(key, image);
      return;
    }
    if (key == null || image == null) {
      return;
    }
    // Lowercasing lets "legendImage_0" and "legendimage_0" match the same branches, and the images
    // are stored under the lowercased key.
    key = key.toLowerCase();
    // The image is stored before the key is parsed, so an unknown key or a bad number still leaves
    // the image in the plotter's table.
    plotter.addImage(key, image);
    try {
      if (key.startsWith("legendimage_")) {
        plotter.setLegendImage(Integer.parseInt(key.substring("legendimage_".length())), key);
      } else if (key.startsWith("plotimage")) {
        // The unnumbered key "plotimage" passes -1; "plotimage_2" passes 2. A key such as
        // "plotimagex" fails the substring parse and is reported below.
        plotter.setPlotImage(key.equals("plotimage") ? -1 : Integer.parseInt(key.substring("plotimage_".length())), key);
      } else if (key.equals("gridimage")) {
        plotter.setGridImage(key);
      }
    } catch (RuntimeException e) {
      System.out.println("Invalid " + key);
    }
  }

  protected boolean setChartParameter(String key, String name, int index, String value) {
    if (plotter != null) {
      // range names with a side word: rangeadjusteron_right, rangeaxislabel_top ...
      for (int i = 0; i < SIDES.length; i++) {
        if (key.endsWith("_" + SIDES[i])) {
          name = key.substring(0, key.length() - SIDES[i].length() - 1);
          index = i;
        }
      }
      // In plotter mode the base loader is never asked, so a false result here means the key is
      // unknown to the plotter.
      return setPlotterParameter(plotter, key, name, index, value);
    }
    // Time keys are tried before the line and base keys, and only when the chart really is a
    // TimeLineChart; splines go straight to the base.
    if (chart instanceof TimeLineChart && setTimeLineParameter((TimeLineChart)chart, name, index, value)) {
      return true;
    }
    return super.setChartParameter(key, name, index, value);
  }

  /** <p>setParameters brings these in the order they need (ChartDataLoader.ORDER).</p> */
  private boolean setTimeLineParameter(TimeLineChart t, String name, int index, String value) {
    switch (name) {
      case "timeformatinputlocale": t.setTimeFormatInputLocale(value); break;
      // Clearing the output format makes the labels follow the input format; a timeformatout key
      // that is applied later sets it again.
      case "timeformatinput": t.setTimeFormatInput(value); t.setTimeFormatOut(null); break;
      case "timeformatout": t.setTimeFormatOut(value); break;
      // each bound sets the sample count again through the time scale
      case "lowertime": t.setLowerTime(value); t.setTimeScale(t.getTimeScale()); break;
      case "uppertime": t.setUpperTime(value); t.setTimeScale(t.getTimeScale()); break;
      case "timescale":
        double scale = getDouble(value);
        // Written as !(scale > 0) so that NaN is rejected along with zero and negative values.
        if (!(scale > 0)) throw new IllegalArgumentException(value);
        t.setTimeScale(scale);
        break;
      case "autotimelabelson": t.setAutoTimeLabelsOn(getBoolean(value)); break;
      case "timelabels": t.setTimeLabels(Chart.getStringValues(value, ",")); break;
      // An unnumbered key, with a negative index, fills series 0; "timeplots_3" fills series 3.
      case "timeplots": t.setTimePlots(Math.max(index, 0), Chart.getStringValues(value, ",")); break;
      default:
        return false;
    }
    return true;
  }

  private boolean setPlotterParameter(PlotterChart p, String key, String name, int index, String value) {
    // Every key that starts with "url" is taken here, including url_default and url_N_M.
    // "urltarget..." keys are accepted but not stored, so they do not reach any other case.
    if (key.startsWith("url")) {
      if (!key.startsWith("urltarget")) {
        p.addUrl(key, value);
      }
      return true;
    }
    // The list is always split on commas, whatever labeldelimiter says; the cases that need the
    // delimiter call getLabels instead.
    String[] v = Chart.getStringValues(value, ",");
    switch (name) {
      // An empty value falls back to a comma instead of leaving an empty delimiter.
      case "labeldelimiter": labelDelimiter = value.length() > 0 ? value : ","; break;
      case "displayversion": p.setDisplayVersionOn(getBoolean(value)); break;
      case "seriescount": p.setSeriesCount(getInt(value)); break;
      case "plots": p.setPlots(Math.max(index, 0), getPlots(key, v)); break;
      // setEach hands each list value with its position to the lambda; the lambdas that test i < 0
      // treat a negative position as applying to every series.
      case "plotsortingon": setEach(value, true, (i, s) -> p.setPlotSortingOn(i, getBoolean(s))); break;
      case "xupperrange": p.setXUpperRange(getDouble(value)); break;
      case "xlowerrange": p.setXLowerRange(getDouble(value)); break;
      case "yupperrange": p.setYUpperRange(getDouble(value)); break;
      case "ylowerrange": p.setYLowerRange(getDouble(value)); break;
      case "xrangedecimalcount": p.setXRangeDecimalCount(getInt(value)); break;
      case "yrangedecimalcount": p.setYRangeDecimalCount(getInt(value)); break;
      case "xaxison": p.setXAxisOn(getBoolean(value)); break;
      case "yaxison": p.setYAxisOn(getBoolean(value)); break;
      case "xaxiscolor": p.setXAxisColor(getColor(value)); break;
      case "yaxiscolor": p.setYAxisColor(getColor(value)); break;
      // With a side suffix, every value goes to that one range. Without one, the list position
      // selects the range, so "true,false" sets range 0 on and range 1 off.
      case "rangeon": setEach(value, false, (i, s) -> p.setRangeOn(index >= 0 ? index : i, getBoolean(s))); break;
      case "rangecolor": setEach(value, false, (i, s) -> p.setRangeColor(index >= 0 ? index : i, getColor(s))); break;
      // An unnumbered rangeadjusteron sets range 0.
      case "rangeadjusteron": p.setRangeAdjusterOn(Math.max(index, 0), getBoolean(value)); break;
      case "rangeaxislabel": case "xvaluelabelprefix": case "xvaluelabelpostfix":
      case "yvaluelabelprefix": case "yvaluelabelpostfix":
        // The full key is passed, so setLabel can tell which of the five labels is meant.
        p.setLabel(key, convertLineBreaks(value)); break;
      case "rangeaxislabelangle": case "xrangelabelangle": case "plotlabelangle":
        p.setLabelAngle(key, getInt(value)); break;
      // For example, "0|Low,10|High" gives at {0,10} and labels {"Low","High"}. An entry without
      // exactly one '|' throws, so the whole list is rejected.
      case "xrangelabels":
        double[] at = new double[v.length];
        String[] labels = new String[v.length];
        for (int i = 0; i < v.length; i++) {
          String[] pair = Chart.getStringValues(v[i], "|");
          if (pair.length != 2) throw new IllegalArgumentException(v[i]);
          at[i] = getDouble(pair[0]);
          labels[i] = convertLineBreaks(pair[1]);
        }
        p.setXRangeLabels(at, labels);
        break;
      case "xvaluelineson": p.setXValueLinesOn(getBoolean(value)); break;
      case "yvaluelineson": p.setYValueLinesOn(getBoolean(value)); break;
      case "xvaluelinescolor": p.setXValueLinesColor(getColor(value)); break;
      case "yvaluelinescolor": p.setYValueLinesColor(getColor(value)); break;
      case "xmaxvaluelinecount": p.setXMaxValueLineCount(getInt(value)); break;
      case "ymaxvaluelinecount": p.setYMaxValueLineCount(getInt(value)); break;
      case "serieson":
        // A negative position from setEach switches all series at once, and any other position
        // switches only that series.
        setEach(value, true, (i, s) -> { if (i < 0) p.setSeriesOn(getBoolean(s)); else p.setSeriesOn(i, getBoolean(s)); });
        break;
      case "plotsize":
        // With a series number, all values of the list become that series' sizes; without one,
        // each value sizes the series at its position.
        if (index >= 0) p.setPlotSize(index, getInts(value, v.length));
        else setEach(value, true, (i, s) -> p.setPlotSize(i, getInt(s)));
        break;
      case "plotstyle":
        setEach(value, true, (i, s) -> { if (i < 0) p.setPlotStyle(getInt(s, PLOT_STYLES)); else p.setPlotStyle(i, getInt(s, PLOT_STYLES)); });
        break;
      case "plotlabels": p.setPlotLabels(Math.max(index, 0), getLabels(value)); break;
      case "plotlabelson": p.setPlotLabelsOn(getBoolean(value)); break;
      case "plotlabelstyle": p.setPlotLabelStyle(getStyle(value)); break;
      case "autolabelspacingon": p.setAutoLabelSpacingOn(getBoolean(value)); break;
      case "linewidth": setEach(value, true, (i, s) -> p.setLineWidth(i, getInt(s))); break;
      case "connectedlineson": setEach(value, true, (i, s) -> p.setConnectedLinesOn(i, getBoolean(s))); break;
      case "legendon": p.setLegendOn(getBoolean(value)); break;
      case "legendlabels": p.setLegendLabels(getLabels(value)); break;
      case "legendcolors": p.setLegendColors(getColorValues(value)); break;
      case "legendposition": p.setLegendPosition(getInt(value, SIDES)); break;
      case "legendcolumns": p.setLegendColumns(getInt(value)); break;
      case "seriescolors": p.setSeriesColors(getColorValues(value)); break;
      case "serieslabels": p.setSeriesLabels(getLabels(value)); break;
      case "serieslabelson": p.setSeriesLabelsOn(getBoolean(value)); break;
      // Both spellings are accepted as names of the same setting.
      case "serieslabelstyle": case "sereislabelstyle": p.setSeriesLabelStyle(getStyle(value)); break;
      case "serieslabelcolors": setEach(value, false, (i, s) -> p.setSeriesLabelColor(i, getColor(s))); break;
      case "xvaluelabelson":
        if (index >= 0) p.setXValueLabelsOn(index, getBoolean(value)); else p.setXValueLabelsOn(getBoolean(value));
        break;
      case "yvaluelabelson":
        if (index >= 0) p.setYValueLabelsOn(index, getBoolean(value)); else p.setYValueLabelsOn(getBoolean(value));
        break;
      // The index is passed even when negative, so the unnumbered key reaches the plotter with the
      // negative index.
      case "xvaluedecimalcount": p.setXValueDecimalCount(index, getInt(value)); break;
      case "yvaluedecimalcount": p.setYValueDecimalCount(index, getInt(value)); break;
      case "valuelabelstyle": p.setValueLabelStyle(getStyle(value)); break;
      // The key is the inverse of the setter, so "floatingOnLegendOff=true" sets
      // floating-on-legend to false.
      case "floatingonlegendoff": p.setFloatingOnLegendOn(!getBoolean(value)); break;
      // Giving a title also turns the title on.
      case "charttitle": p.setTitle(convertLineBreaks(value)); p.setTitleOn(true); break;
      case "graphinsets":
        int[] insets = getInts(value, 4);
        // The four numbers are passed in the order they are given.
        p.setGraphInsets(insets[0], insets[1], insets[2], insets[3]);
        break;
      case "gridadjustmenton":
        // one value for all sides, or one per side
        for (int i = 0; i < SIDES.length && (v.length == 1 || i < v.length); i++) {
          // For example, "true,,false" sets side 0 on, leaves side 1 as it was and sets side 2
          // off; a single "true" sets every side in SIDES.
          String on = v[v.length == 1 ? 0 : i];
          if (on.length() > 0) p.setGridAdjustmentOn(i, getBoolean(on));
        }
        break;
      case "locale": p.setLocale(getLocale(value)); break;
      case "thousandsdelimiter": case "thousandsdelimeter": p.setThousandsDelimiter(value); break;
      case "background": p.setBackground(getColor(value)); break;
      case "foreground": p.setForeground(getColor(value)); break;
      case "chartbackground": p.setChartBackground(getColor(value)); break;
      case "chartforeground": p.setChartForeground(getColor(value)); break;
      case "gridlines": p.setGridLines(getNumbers(value)); break;
      case "gridlinescolor": p.setGridLinesColor(getColor(value)); break;
      case "gridlinecolors": p.setGridLineColors(getColorValues(value)); break;
      case "targetvalueline":
        // The casts show the array layout: label, value, colour and line width or style number, in
        // that order.
        Object[] line = getTargetValueLine(value);
        p.setTargetValueLine((String)line[0], ((Double)line[1]).doubleValue(), (java.awt.Color)line[2],
                             ((Integer)line[3]).intValue());
        break;
      case "targetlabelsposition": p.setTargetLabelsPosition(getInt(value, SIDES)); break;
      case "zoomon": p.setZoomOn(getBoolean(value)); break;
      case "font": p.setFont(getFont(value)); break;
      default:
        // Any other key ending in "font", such as "legendfont", is passed with its full key so the
        // plotter can choose which font to set.
        if (name.endsWith("font")) {
          p.setFont(key, getFont(value));
          break;
        }
        return false;
    }
    return true;
  }

  /** <p>The "x|y" points; one that is not two numbers is reported and left out.</p> */
  private static double[][] getPlots(String key, String[] points) {
    Vector plots = new Vector();
    for (int i = 0; i < points.length; i++) {
      String[] xy = Chart.getStringValues(points[i], "|");
      try {
        // A malformed pair is turned into the same exception as a bad number, so both share one
        // report path.
        if (xy.length != 2) {
          throw new NumberFormatException();
        }
        plots.addElement(new double[] {getDouble(xy[0]), getDouble(xy[1])});
      } catch (NumberFormatException e) {
        // Empty entries, for example from a trailing comma, are dropped without a message.
        // "1|2,x|3,4" keeps only {1,2} and reports "x|3" and "4".
        if (points[i].length() > 0) {
          System.out.println("Invalid " + key + ": " + points[i]);
        }
      }
    }
    double[][] result = new double[plots.size()][];
    plots.copyInto(result);
    return result;
  }
}
