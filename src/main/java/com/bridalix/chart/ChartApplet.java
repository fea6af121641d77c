/*
 * Embeds configurable charts in an applet, reading settings from the applet tag, from an optional
 * name=value resource named by the data parameter, and, for overlays, from the same tag under a
 * prefix such as "overlay1_". loadParameters gathers every recognised name into a Hashtable,
 * mostly under lower-cased keys. The table goes first to a ChartDataLoader that holds the bar,
 * line and pie charts. It is then passed through setParameters, so chart switching, URLs, images,
 * overlays and reload timing are handled here. Only one chart is visible at a time, either added
 * directly or wrapped in its own NonFlickerPanel, and clicks or hovers on samples and labels
 * resolve to URLs or JavaScript calls through urlList and urlTargetList. The expected order is
 * constructor, init, then start and stop, which own a repaint thread and a periodic data-reload
 * thread; destroy releases the panels.
 */
package com.bridalix.chart;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <p>A bar, line, time line and pie chart applet.
 * The chart type can be changed using the chart parameter:</p>
 * <pre>
 * chart
 * </pre>
 * <p>The values of the chart are referred to as samples and are set
 * using the sampleValues parameter.</p>
 */
public class ChartApplet extends Applet implements ItemListener, MouseListener, MouseMotionListener {

  // This list is used to extract the appropriate parameters from the applet for use in the charts
  private static final String[] parameters_all = {
              "seriesCount",
              "sampleValues",
              "chartTitle",
              "sampleColors",
              "legendColors",
              "valueLabelsOn",
              "valueLabelAngle",
        "valueLabelPrefix",
              "valueLabelPostfix",
        "valueLabelStyle",
              "valueLabelFont",
              "valueLabelColors",
              "legendOn",
        "labelDelimiter",
        "sampleLabels",
        "sampleLabelColors",
        "sampleLabelsOn",
              "sampleLabelStyle",
              "sampleLabelFont",
              "seriesLabels",
              "seriesLabelsOn",
                    "seriesLabelStyle",
              "seriesLabelColors",
              "seriesLabelFont",
              "legendPosition",
              "legendColumns",
              "legendReverseOn",
        "automaticRefreshTime",
              "background",
              "foreground",
              "gridImage",
        "chartBackground",
              "chartForeground",
              "titleFont",
              "font",
              "legendFont",
              "3dModeOn",
              "3dDepth",
        "legendLabels",
              "graphInsets",
              "gridAdjustmentOn",
              "valueLinesOn",
              "maxValueLineCount",
              
              "sampleAxisRange",
              "defaultGridLinesOn",
              "gridLines",
              "gridLinesColor",
              "defaultGridLinesColor",
              "gridLineColors",
              "valueLinesColor",
              "rangeLabelFont",
              "sampleAxisLabel",
              "sampleAxisLabelFont",
              "rangeAxisLabelFont",
              "visibleSamples",
              "sampleAxisLabelAngle",
              "barLabelAngle",
              "sampleLabelAngle",
              "rangeAdjusterPosition",
              "sampleDecimalCount",
              
              "printAsBitmap",
              
              "floatingLabelFont",
              "floatingOnLegendOff",
              
              "urlTarget",
              "label",
              "sampleScrollerOn",
              "zoomOn",
              "sampleLabelSelectionColor",
              "targetLabelsPosition",
              "singleClickURLOn",
              "thousandsDelimeter",
              "thousandsDelimiter",
              "locale",
              "data",
              "dataInterval",
              "displayVersion"
      };
  
  /**
   * Bar-only names, read in loadParameters only while chartType is "bar"; each is lower-cased
   * before lookup and kept only when its value is not blank.
   */
  private static final String[] bar_parameters_all = {
              "barLabels",
              "barLabelsOn",
        "barLabelStyle",
              "barLabelFont",
              "barLabelColors",
              "autoLabelSpacingOn",
              "multiColorOn",
              "multiSeriesOn",
              "barOutlineOff",
              "barOutlineColor",
              "barAlignment",
              "barType",
              "barWidth"
      };

  /**
   * Names read for "line", "time_line" and "spline" charts; a name that also appears in another
   * list is looked up under the same lower-cased key, so the second put stores the same text
   * again.
   */
  private static final String[] line_parameters_all = {
              "sampleDecimalCount",
              "autoLabelSpacingOn",
              "seriesLineOff",
        "connectedLinesOn",
        "lineWidth",
        "lineStroke",
        "stackedOn",
        "sampleHighlightOn",
        "sampleHighlightStyle",
        "sampleHighlightSize"
      };

  /**
   * Names read only for "pie" charts; per-slice detached, inside, outside and pointing label
   * colours are read separately with an index suffix in loadParameters.
   */
  private static final String[] pie_parameters_all = {
        "angle",
        "depth",
        "percentLabelsOn",
        "percentLabelStyle",
              "pieLabelsOn",
              "percentDecimalCount",
        "sliceSeperatorOn",
        "sliceSeperatorColor",
              "selectionStyle",
        "pieLabelFont",
        "insideLabelFont",
        "outsideLabelFont",
        "pointingLabelFont",
        "detachedDistance",
        "pieRotationOn"
      };

  /**
   * Names read only for "time_line" charts, after the line names, so a time line chart receives
   * both sets.
   */
  private static final String[] time_line_parameters_all = {
              "timeFormatInputLocale",
              "timeFormatInput",
              "timeFormatOut",
              "lowerTime",
              "upperTime",
              "timeScale",
              "autoTimeLabelsOn",
              "timeLabels"
      };

  /**
   * Names read only for "plotter" charts; the plots entry also raises sampleCountRead to the
   * number of delimited items it holds, so per-sample URL keys are probed far enough.
   */
  private static final String[] plotter_parameters_all = {
              "plots",
              "XUpperRange",
              "YUpperRange",
        "XLowerRange",
        "YLowerRange",
        "XRangeDecimalCount",
        "YRangeDecimalCount",
        "XAxisOn",
              "YAxisOn",
              "XAxisColor",
              "YAxisColor",
        "rangeOn",
        "rangeColor",
              "rangeAdjusterOn_right",
              "rangeAdjusterOn_bottom",
              "rangeAxisLabel_right",
              "rangeAxisLabel_left",
              "rangeAxisLabel_top",
              "rangeAxisLabel_bottom",

              "rangeAxisLabelAngle_right",
              "rangeAxisLabelAngle_left",
              "rangeAxisLabelAngle_top",
              "rangeAxisLabelAngle_bottom",

              "XRangeLabels",
              "XRangeLabelAngle",
              "XValueLinesOn",
              "YValueLinesOn",
              "XValueLinesColor",
              "YValueLinesColor",
              "XMaxValueLineCount",
              "YMaxValueLineCount",
              "seriesOn",
              "plotSize",
              "plotStyle",
              "plotLabels",
              "autoLabelSpacingOn",
              "lineWidth",
              "connectedLinesOn",
              "legendOn",
              "legendLabels",
              "legendColors",
              "legendPosition",
              "legendColumns",
              "seriesColors",
              "XValueLabelsOn",
              "YValueLabelsOn",
              "valueLabelStyle",
              "seriesLabels",
              "seriesLabelsOn",
              "sereisLabelStyle",
              "seriesLabelColors",
              "XValueLabelPrefix",
              "XValueLabelPostfix",
              "YValueLabelPrefix",
              "YValueLabelPostfix",
              "XValueDecimalCount",
              "YValueDecimalCount",
              "floatingOnLegendOff",
              "chartTitle",
              "titleFont",
              "gridImage",
              "plotImage",
              "graphInsets",
              "gridAdjustmentOn",
              "locale",
              "thousandsDelimiter",
              "rangelabelfont",
              "plotlabelangle",
              "plotlabelson",
              "plotlabelstyle",
              "plotsortingon"
      };

  /**
   * Name prefixes that setParameters passes on to setParameter, matched with startsWith, so
   * "legendimage_" covers every numbered legend image and "url" also covers the "urltarget" keys;
   * every other name is left to the data loader alone.
   */
  private static final String[] applet_parameters = {
              "automaticrefreshtime",
        "urltarget",
              "url",
              "singleclickurlon",
              "legendimage_",
              "plotimage",
              "gridimage",
              "samplehighlightimage",
              "data",
              "datainterval",
      };

  /**
   * Per-series names: loadParameters appends the series index 0 to seriesCount-1, so with
   * seriesCount 2 it probes "samplevalues_0" and "samplevalues_1".
   */
  private static final String[] parameters_series = {
              "sampleValues_",
              "valueLabelPrefix_",
              "valueLabelPostfix_",
              "seriesRange_",
              "valueLabelsOn_",
              "sampleDecimalCount_"
      };

  /**
   * Repeatable names: each is probed bare and with the suffixes _1 to _25, so "range" yields up to
   * 26 keys, from "range" to "range_25".
   */
  private static final String[] parameters_range = {
              "rangeon",
              "rangecolor",
              "rangeposition",
              "rangedecimalcount",
              "rangelabelsoff",
              "rangelabelprefix",
              "rangelabelpostfix",
              "rangeaxislabel",
              "rangeaxislabelangle",
              "rangeadjusted",
              "rangestep",
              "range",
              "lowerrange",
              "currentrange",
              "currentlowerrange",
              "rangeadjusteron"
      };
    
  /** <p>The base of the chart hierarchy used in the applet.</p> */
  public Chart chart;
  
  /** <p>Responsible for drawing bar charts.</p> */
  public BarChart barChart;
  
  /** <p>Responsible for drawing line charts.</p> */
  public LineChart lineChart;
  
  /** <p>Responsible for drawing pie charts.</p> */
  public PieChart pieChart;
  
  /**
   * The chart currently shown and configured; kept equal to chart, and used for repaints,
   * printing, layout and the automatic repaint switch.
   */
  public Chart theChart;
  
  /** <p>Used to draw 2D plotter charts.</p>
      <p>The plotter chart is an extension created by reflection from
         com.bridalix.chart.ext.PlotterChart.</p> */
  public Component plotterChart;
  
  /**
   * Current chart type in lower case; init sets it to null just before applying the "chart"
   * parameter so that setParameter does not skip that value as unchanged.
   */
  String chartType;
  
  /**
   * Delimiter used by getStringValues(String); reset restores the comma.
   */
  protected String labelDelimiter = ",";
  
  /** <p>The parent applet.</p>*/
  private Applet parentApplet;
  
  /** <p>List of overlay ChartApplets keyed by their ids.</p> */
  private Hashtable overlayCharts;
  
  /** Helpful object that loads chart data */
  public ChartDataLoader dataLoader;
  
  /** <p>The URL of the data to be read periodically.</p> */
  private String dataURL;

  /** <p>The amount of time in seconds between each data read.</p> */
  private int dataInterval;
  
  /** <p>True if parameters should be reset before reading periodic data</p> */
  private boolean dataIntervalReset;
  
  /** <p>The data interval thread that will keep executing until it is set to null.</p> */
  private Thread dataIntervalThread;
  
  /** <p>The refresh thread that will execute until it is set to null.</p> */
  private Thread refreshThread;
  
  /** <p>The id used for the refresh thread.</p> */
  private static final int THREAD_REFRESH = 0;

  /** <p>The id used for the data interval thread.</p> */
  private static final int THREAD_DATA_INTERVAL = 1;
  
  /**
   * Shared cursor shown when the pointer is over something that opens a URL.
   */
  private static Cursor HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
  private static Cursor POINT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
  
  /**
   * Number of samples found while loading: an explicit sampleCount wins, otherwise the largest
   * item count among sampleValues, samplevalues_N and plotter plots values; it bounds the indexes
   * probed for per-sample keys.
   */
  protected int sampleCountRead;
  
  /**
   * Series count taken from seriescount, 1 when absent or not a number; it bounds every per-series
   * key probed in loadParameters.
   */
  protected int seriesCountRead;
  
  /** <p>This string is prefixed before any parameter that is read. It is used when
      using more than one ChartApplet in a single applet to avoid name collisions of
      the parameters.</p> */
  private String parameterPrefix;

  /** <p>The range steps, reset to -1.</p> */
  private double[] rangeStep;
  
  /** <p>Time in milliseconds to wait before automatically refreshing the chart  (default: 1 hour). */
  private int automaticRefreshTime;
  
  /** <p>An Hashtable for all the url parameters of samples
           read with setParameter().</p> */
  private Hashtable urlList;
  
  /**
   * Link targets keyed by lower-cased parameter name such as "urltarget", "urltarget_2" or
   * "urltarget_1_4"; the bare "urltarget" entry is seeded with "_self" so lookups always have a
   * last fallback.
   */
  private Hashtable urlTargetList;
    
  /** <p>Parameters read from the data URL. They are used when a parameter
      is not specified in the applet tag.</p> */
  private Hashtable urlParameters;
  
  /** <p>A hashtable with all the time plots, keyed by their time labels.</p> */
  protected Hashtable timePlots;

  /** <p>If true then only one click is required to open a URL.</p> */
  private boolean singleClickURLOn;

  /** <p>The index to the sample last clicked on.</p> */
  private int lastSelectedSample;
  
  /**
   * Series of the last selected sample, compared together with lastSelectedSample to detect a
   * repeated selection of the same sample.
   */
  private int lastSelectedSeries;
  
  /** <p>The last time (as a long) a sample was last selected.</p> */
  private long lastSelectedTime;

  /**
   * Time of the previous mouse click in milliseconds, used by mouseClicked to detect a double
   * click for url_default.
   */
  private long lastClickTime;
  
  /**
   * Set from doubleBufferingOff="true" in init; when set the charts are added to the applet
   * directly instead of each inside a NonFlickerPanel, and the code that swaps charts checks it to
   * decide whether to hide the chart or its panel.
   */
  private boolean doubleBufferingOff;
  
  /**
   * Largest gap in milliseconds, exclusive, between two selections or clicks for them to count as
   * a double click: a gap of 349 counts, 350 does not.
   */
  private final static int DOUBLE_CLICK_TIME = 350;
  
  /**
   * True once a valid sampleCount parameter was read; it stops sampleValues lengths from changing
   * sampleCountRead and is cleared by reset.
   */
  private boolean sampleCountSet;
  
  /**
   * Set when itemStateChanged has shown a sample URL; mouseClicked then skips url_default and
   * clears the flag at the end of every click.
   */
  private boolean URLOpened;
  
  /**
   * Panels that wrap each built-in chart when double buffering is on; created in init and released
   * in destroy.
   */
  private NonFlickerPanel barPanel;
  
  private NonFlickerPanel linePanel;
  
  private NonFlickerPanel piePanel;
  
  /**
   * Defaults to a bar chart.
   */
  public ChartApplet() {
    this("bar");
  }
  
  
  /**
   * <p>Creates a chart applet.</p>
   * @param chartType The type of chart: "bar", "line" or "pie".
   */
  public ChartApplet(String chartType) {
    
    // Builds the three built-in charts with this applet as their item, mouse and motion listener,
    // picks one by chartType and hands all three to a ChartDataLoader. For "time_line", "spline"
    // and "plotter" the extension loader is tried first. No layout manager is used because
    // doLayout sizes the shown chart to the whole applet.
    this.chartType = chartType;
    
    rangeStep = new double[25];
    
    urlList = new Hashtable();
    urlTargetList = new Hashtable();
    // Seeds the fallback target so a URL opened without any matching urltarget key uses the
    // "_self" target.
    urlTargetList.put("urltarget", "_self");
    
    overlayCharts = new Hashtable();
    timePlots = new Hashtable();

    // One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
    automaticRefreshTime = 60 * 60 * 1000;
    
    lastSelectedSample = -1;
    lastSelectedSeries = -1;

    // the three types of charts
    barChart = new BarChart();
    lineChart = new LineChart();
    pieChart = new PieChart();
    barChart.addItemListener(this);
    lineChart.addItemListener(this);
    pieChart.addItemListener(this);
    barChart.addMouseListener(this);
    lineChart.addMouseListener(this);
    pieChart.addMouseListener(this);
    barChart.addMouseMotionListener(this);
    lineChart.addMouseMotionListener(this);
    pieChart.addMouseMotionListener(this);

    // Any type other than "line" or "pie" starts on the bar chart, including the extension types.
    theChart = barChart;

    if (this.chartType.equals("line")) {
      theChart = lineChart;
    } else if (this.chartType.equals("pie")) {
      theChart = pieChart;
    } else if (this.chartType.equals("time_line") || this.chartType.equals("spline") || this.chartType.equals("plotter")) {
      // try to obtain the extension ChartDataLoaderExt
      dataLoader = createDataLoaderExt();
    }

    this.chart = theChart;

    // make sure that the chart data is shared between the chart instances
    ChartData chartData = barChart.getChartData();
    // The bar chart's data object becomes the line and pie charts' data too, so switching the
    // chart type shows the same samples without reloading.
    if (chartData != null) {
      lineChart.setChartData(chartData);
      pieChart.setChartData(chartData);
    }

    if (dataLoader == null) {
      dataLoader = new ChartDataLoader();
    }
    dataLoader.setChartType(this.chartType);
    dataLoader.barChart = barChart;
    dataLoader.lineChart = lineChart;
    dataLoader.pieChart = pieChart;
    // The loader may return a chart other than the one given, so its return value replaces
    // theChart and chart.
    theChart = (Chart)dataLoader.setChart(theChart);

    this.chart = theChart;

    // Use no layout manager
    setLayout(null);
  }

  /**
   * <p>Resets the chart to its default settings.</p>
   */
  public void reset() {
    // Clears everything loaded from parameters: URL and target tables (restoring the "_self"
    // fallback), time plots, selection memory, overlays and the sampleCount lock, then resets the
    // three charts and the loader. Refresh time, data URL and data interval are not touched, so
    // running threads keep their timing.
    urlList.clear();
    urlTargetList.clear();
    urlTargetList.put("urltarget", "_self");

    timePlots.clear();
    lastSelectedSample = -1;
    lastSelectedSeries = -1;
    overlayCharts.clear();
    
    sampleCountSet = false;
    
    // All 25 range steps are marked unset with -1.
    for (int i = 0; i < 25; i++) {
      rangeStep[i] = -1;
    }
    labelDelimiter = ",";
    singleClickURLOn = false;
    
    barChart.reset();
    lineChart.reset();
    pieChart.reset();
    
    // The loader is reset last, after the charts it holds.
    dataLoader.reset();
  }
  
  /**
   * Creates a chart of a class named by a parameter for a built-in type, casting the new instance
   * to BarChart, LineChart or PieChart so the type check happens here. Each failure prints a
   * message and returns the existing built-in chart of that type, so init always gets a chart it
   * can cast.
   */
  protected Chart createChart(String chartType, String chartClass) {
    // A blank class name gives the built-in chart for the three known types without loading
    // anything.
    if (chartClass == null || chartClass.equals("")) {
      System.out.println("invalid chartClass parameter");
      if (chartType.equals("bar")) {
        return barChart;
      } else if (chartType.equals("line")) {
        return lineChart;
      } else if (chartType.equals("pie")) {
        return pieChart;
      }
    }
    try {
      Class cls = Class.forName(chartClass);
      if (chartType.equals("bar")) {
        // Custom instances get this applet's listeners here; the built-ins already have them from
        // the constructor.
        return addListeners((BarChart)cls.newInstance());
      } else if (chartType.equals("line")) {
        return addListeners((LineChart)cls.newInstance());
      } else if (chartType.equals("pie")) {
        return addListeners((PieChart)cls.newInstance());
      }
    } catch (ClassNotFoundException e) {
      System.out.println("Class not found: " + chartClass);
    } catch (InstantiationException e) {
      System.out.println("Could not create an instance of the class: " + chartClass);
    } catch (IllegalAccessException e) {
      System.out.println("Illegal access, could not create an instance of class: " + chartClass);
    } catch (ClassCastException e) {
      // Reached when the class loads but is not a subclass of the chart expected for the type; the
      // message names that expected class.
      String defaultChartClass = "com.bridalix.chart.BarChart";
      if (chartType.equals("line")) {
        defaultChartClass = "com.bridalix.chart.LineChart";
      } else if (chartType.equals("pie")) {
        defaultChartClass = "com.bridalix.chart.PieChart";
      }
      System.out.println("The class " + chartClass + ", does not extend from " + defaultChartClass + 
                         " and therefore could not be used as a " + chartType + " chart");
    }
    if (chartType.equals("line")) {
      return lineChart;
    } else if (chartType.equals("pie")) {
      return pieChart;
    }
    return barChart;
  }

  /**
   * Registers this applet for selection, click and motion events on the chart and returns the same
   * chart so it can be used inline.
   */
  private Chart addListeners(Chart chart) {
    chart.addItemListener(this);
    chart.addMouseListener(this);
    chart.addMouseMotionListener(this);
    return chart;
  }
    
  /**
   * Loads the optional extension loader by class name; every failure, including errors thrown
   * while loading, is printed and gives null, which callers treat as the extension being
   * unavailable.
   */
  static ChartDataLoader createDataLoaderExt() {
    final String extClass = "com.bridalix.chart.ext.ChartDataLoaderExt";
    ChartDataLoader loader = null;
    try {
      Class cls = Class.forName(extClass);
      if (cls != null) {
        Object obj = cls.newInstance();
        // An object of the wrong type is not used, leaving the result null.
        if (obj instanceof ChartDataLoader) {
          loader = (ChartDataLoader)obj;
        } else {
          System.out.println("Could not create class " + extClass);
        }
      }
    } catch (ClassNotFoundException e) {
      System.out.println(extClass + " class not found.");
    } catch (InstantiationException e) {
      System.out.println("Could not instantiate " + extClass + ".");
      System.out.println(e.getMessage());
    } catch (IllegalAccessException e) {
      System.out.println("Could not instantiate " + extClass + ".");
      System.out.println(e.getMessage());
    } catch (Throwable e) {
      System.out.println("Could not create " + extClass + ", we keep running anyway");
      System.out.println(e.getMessage());
    }
    return loader;
  }
   
  /**
   * Applies the tag in a fixed order: custom chart classes, layout of the charts, the chart type,
   * a reset, the data resource, overlays and finally the ordinary parameters. Automatic repainting
   * is switched off at the start and back on for the shown chart at the end.
   */
  public void init() {
    String chartTypeParam = getParameter("chart");
    if (chartTypeParam == null) {
      chartTypeParam = chartType;
    }
    // chartClass applies to the type given by the chart parameter, or the constructor's type;
    // chartClass_bar, chartClass_line and chartClass_pie below then override it for their own
    // type.
    String chartClassParam = getParameter("chartClass");
    if (chartClassParam != null) {
      if (chartTypeParam.equals("bar")) {
        barChart = (BarChart)createChart("bar", chartClassParam);
      } else if (chartTypeParam.equals("line")) {
        lineChart = (LineChart)createChart("line", chartClassParam);
      } else if (chartTypeParam.equals("pie")) {
        pieChart = (PieChart)createChart("pie", chartClassParam);
      }
    }
    String chartClassParamBar = getParameter("chartClass_bar");
    if (chartClassParamBar != null) {
      barChart = (BarChart)createChart("bar", chartClassParamBar);
    }
    String chartClassParamLine = getParameter("chartClass_line");
    if (chartClassParamLine != null) {
      lineChart = (LineChart)createChart("line", chartClassParamLine);
    }
    String chartClassParamPie = getParameter("chartClass_pie");
    if (chartClassParamPie != null) {
      pieChart = (PieChart)createChart("pie", chartClassParamPie);
    }
    
    theChart.setAutomaticRepaintOn(false);
    
    // Re-selects the shown chart from the possibly replaced instances, since theChart may still
    // refer to a chart swapped out above.
    theChart = barChart;

    if (chartType.equals("line")) {
      theChart = lineChart;
    } else if (chartType.equals("pie")) {
      theChart = pieChart;
    }
    this.chart = theChart;
    // The loader must hold the same instances as the applet, or parameters would configure charts
    // that are not displayed.
    dataLoader.barChart = barChart;
    dataLoader.lineChart = lineChart;
    dataLoader.pieChart = pieChart;
    dataLoader.setChart(theChart);

    // make sure that the chart data is shared between the chart instances
    ChartData chartData = barChart.getChartData();
    // Repeated because custom chart instances come with their own data objects.
    if (chartData != null) {
      lineChart.setChartData(chartData);
      pieChart.setChartData(chartData);
    }

    String doubleBuffering = getParameter("doubleBufferingOff");
    if (doubleBuffering != null && doubleBuffering.equals("true")) {
      doubleBufferingOff = true;
    }
    // Every chart is added but only the selected one is visible; a later type change only toggles
    // visibility.
    if (doubleBufferingOff) {

      add(barChart);
      add(lineChart);
      add(pieChart);
      barChart.setVisible(false);
      lineChart.setVisible(false);
      pieChart.setVisible(false);
      theChart.setVisible(true);
      
    } else {
    
      // Each chart goes into its own panel, and visibility is toggled on the panel rather than on
      // the chart, which is why setParameter and doLayout check for a NonFlickerPanel parent.
      barPanel = new NonFlickerPanel(null);
      linePanel = new NonFlickerPanel(null);
      piePanel = new NonFlickerPanel(null);
      barPanel.add(barChart);
      linePanel.add(lineChart);
      piePanel.add(pieChart);

      add(barPanel);
      add(linePanel);
      add(piePanel);
      barChart.getParent().setVisible(false);
      lineChart.getParent().setVisible(false);
      pieChart.getParent().setVisible(false);
      theChart.getParent().setVisible(true);

    }
    String chart = getParameter("chart");
    if (chart == null) {
      chart = chartType;
    }
    // Clearing chartType makes the next call a real switch: setParameter ignores a chart value
    // equal to the current type, and would then skip showing the right component.
    chartType = null;
    setParameter("chart", chart);
    // reset previous loaded parameters and set up the chart appropriately
    reset();

    // Created before loading so getParameter can fall back to values from the data resource;
    // before this point that fallback is skipped because the table is null.
    urlParameters = new Hashtable();
    
    // load URL parameters
    if (getParameter("data") != null) {
      // Loads name=value lines from the resource named by data; tag values still win because
      // getParameter asks the tag first.
      loadURLParameters(getParameter("data"), urlParameters);
    }
    
    // load overlay parameters
    loadOverlayParameters();
    
    // load parameters
    Hashtable parameters = new Hashtable();
    // A data entry inside the resource itself replaces the tag's data value in the table and so
    // becomes dataURL for the periodic reload.
    String dataURL = (String)urlParameters.get("data");
    loadParameters(parameters);
    if (dataURL != null) {
      parameters.put("data", dataURL);
    }
    // The loader receives the whole table first; setParameters then forwards only the
    // applet_parameters names to setParameter.
    dataLoader.setParameters(parameters);
    setParameters(parameters);
    
    theChart.setAutomaticRepaintOn(true);
  }

  /**
   * Handles overlay, overlay0 and then overlay1, overlay2 and so on. For each, setParameter
   * creates the overlay applet with a prefix such as "overlay1_", and the overlay then loads its
   * own prefixed parameters through this applet and applies them to its overlay data loader and
   * itself. An overlay of an invalid type is not created, so its parameters are skipped.
   */
  public void loadOverlayParameters() {
    if (getParameter("overlay") != null) {
      setParameter("overlay", getParameter("overlay"));
      ChartApplet overlayApplet = (ChartApplet)overlayCharts.get("overlay");
      if (overlayApplet != null) {
        Hashtable parameters = new Hashtable();
        overlayApplet.loadParameters(parameters);
        dataLoader.getOverlayDataLoader("overlay").setParameters(parameters);
        overlayApplet.setParameters(parameters);
      }
    }
    if (getParameter("overlay0") != null) {
      setParameter("overlay0", getParameter("overlay0"));
      ChartApplet overlayApplet = (ChartApplet)overlayCharts.get("overlay0");
      if (overlayApplet != null) {
        Hashtable parameters = new Hashtable();
        overlayApplet.loadParameters(parameters);
        dataLoader.getOverlayDataLoader("overlay0").setParameters(parameters);
        overlayApplet.setParameters(parameters);
      }
    }
    // The numbered loop stops at the first gap, so overlay3 is ignored when overlay2 is missing.
    for (int j = 1; getParameter("overlay" + j) != null; j++) {
      setParameter("overlay" + j, getParameter("overlay" + j));
      ChartApplet overlayApplet = (ChartApplet)overlayCharts.get("overlay" + j);
      if (overlayApplet != null) {
        Hashtable parameters = new Hashtable();
        overlayApplet.loadParameters(parameters);
        dataLoader.getOverlayDataLoader("overlay" + j).setParameters(parameters);
        overlayApplet.setParameters(parameters);
      }
    }
  }
  
  /**
   * <p>Reads the applet parameters.</p>
   * @param parameters The hashtable in which to put the new parameters.
   * @see init
   */
  public void loadParameters(Hashtable parameters) {
    
    // Fills the given table with every recognised parameter, probing indexed names within the
    // counts found along the way; a few per-series names such as plotSize_N and seriesLabelFont_N
    // keep their mixed case as keys. sampleCountRead and seriesCountRead are settled first because
    // the later loops use them as bounds.
    if (parameters == null) {
      return;
    }
    
    // get the sample count
    sampleCountRead = 0;
    // An explicit sampleCount that parses fixes the sample count; an unparsable one is reported
    // and ignored, leaving the count to sampleValues.
    if (getParameter("sampleCount") != null) {
      String sampleCount = getParameter("sampleCount");
      try {
        sampleCountRead = Integer.parseInt(sampleCount);
        sampleCountSet = true;
        parameters.put("samplecount", sampleCount);
      } catch (NumberFormatException ne) {
        System.out.println("Invalid sampleCount: " + sampleCount);
      }
    }
    
    // get attributes
    for (int i = 0; i < parameters_all.length; i++) {
      String parameterName = parameters_all[i].toLowerCase();
      String parameter = getParameter(parameterName);
      // Blank values are skipped, except a value that is exactly one tab, which is kept so a tab
      // can serve as labelDelimiter.
      if ((parameter != null && parameter.trim().length() > 0) || 
          (parameter != null && parameter.equals("\t"))) {    // a single tab is accepted, e.g. as label delimiter
        parameters.put(parameterName, parameter);
      
        try {
          // if sampleValues is set, find maximum sample count
          if (!sampleCountSet && parameterName.equalsIgnoreCase("sampleValues")) {
            // Without an explicit count, sampleValues decides it: a value holding five numbers
            // gives sampleCountRead 5. A non-numeric value is still stored; only the counting is
            // skipped.
            Double[] samples = getDoubleValues(parameter);
            sampleCountRead = Math.max((samples != null ? samples.length : 0), sampleCountRead);
          }
        } catch (NumberFormatException e) {
          // ignore and continue if this is not a valid number parameter
        }
      }
    }
    
    // Read from the table just filled, so a seriescount found through the data resource fallback
    // also counts.
    seriesCountRead = 1;
    if (parameters.containsKey("seriescount")) {
      try {
        seriesCountRead = Integer.parseInt((String)parameters.get("seriescount"));
      } catch (NumberFormatException e) {
        // ignore and use default seriesCountRead
      }
    } 

    // get series related parameters
    for (int i = 0; i < parameters_series.length; i++) {
      for (int j = 0; j < seriesCountRead; j++) {
        // For example "sampleValues_" with series 1 becomes "samplevalues_1"; each series' value
        // list may raise sampleCountRead like the bare sampleValues.
        String parameterName = (parameters_series[i] + j).toLowerCase();
        String parameter = getParameter(parameterName);
        if (parameter == null || parameter.trim().length() == 0) {
          continue;
        }
        parameters.put(parameterName, parameter);
        if (!sampleCountSet && parameterName.startsWith("samplevalues")) {
          Double[] samples = getDoubleValues(parameter);
          sampleCountRead = Math.max((samples != null ? samples.length : 0), sampleCountRead);
        }  
      }
    }
    
    // Target value lines are read as targetvalueline_0, _1 and so on until the first missing or
    // empty one.
    int i = 0;
    String targetValueLine = getParameter("targetvalueline_0");
    while (targetValueLine != null && targetValueLine.length() > 0) {
      parameters.put("targetvalueline_" + i, targetValueLine);
      targetValueLine = getParameter("targetvalueline_" + (++i));
    }

    // legend image parameters
    for (int j = 0; j < 100; j++) {
      // Legend images are probed at fixed indexes 0 to 99, independent of the counts, so gaps
      // between indexes are allowed.
      String key = "legendimage_" + j;
      if (getParameter(key) != null) {
        parameters.put(key, getParameter(key));
      }
    }
        
    // label parameters with their urls and targets
    int arrayIndex = 0;
    String label = getParameter("label_0");
    String labelURL = getParameter("labelURL_0");
    String labelURLTarget = getParameter("labelURLTarget_0");
    // Labels run from label_0 until the first missing or empty one; a URL is stored only with its
    // label and a target only with its URL.
    while (label != null && label.length() > 0) {
      parameters.put("label_" + arrayIndex, label);
      if (labelURL != null && labelURL.length() > 0) {
        parameters.put("labelurl_" + arrayIndex, labelURL);
        if (labelURLTarget != null && labelURLTarget.length() > 0) {
          parameters.put("labelurltarget_" + arrayIndex, labelURLTarget);
        }
      }
      arrayIndex++;
      label = getParameter("label_" + arrayIndex);
      labelURL = getParameter("labelURL_" + arrayIndex);
      labelURLTarget = getParameter("labelURLTarget_" + arrayIndex);
    }
        
    // font parameters
    for (int j = 0; j < seriesCountRead; j++) {
      String key = "seriesLabelFont_" + j;
      if (getParameter(key) != null) {
        parameters.put(key, getParameter(key));
      }
    }
    
    // chart specific parameters
    if (chartType.equals("bar") && parameters != null) {
      // Bar names are read only when the current type is "bar".
      for (int j = 0; j < bar_parameters_all.length; j++) {
        String parameterName = bar_parameters_all[j].toLowerCase();
        String parameter = getParameter(parameterName);
        if (parameter != null && parameter.trim().length() > 0) {
          parameters.put(parameterName, parameter);
        }
      }
    }
    
    // Spline and time line charts read the line names too, since setParameter treats them as line
    // charts.
    if ((chartType.equals("line") || chartType.equals("time_line") || chartType.equals("spline")) && parameters != null) {
      for (int j = 0; j < line_parameters_all.length; j++) {
        String parameterName = line_parameters_all[j].toLowerCase();
        String parameter = getParameter(parameterName);
        if (parameter != null && parameter.trim().length() > 0) {
          parameters.put(parameterName, parameter);
        }
      }
      
      // sampleHighlightImage parameters
      {
        // Highlight images are read at three levels: one for all samples, one per series, and one
        // per series and sample, the last bounded by seriesCountRead times sampleCountRead.
        String parameterName;
        if (getParameter(parameterName = "sampleHighlightImage") != null) {
          parameters.put(parameterName.toLowerCase(), getParameter(parameterName.toLowerCase()));
        }
        for (int j = 0; j < seriesCountRead; j++) {
          parameterName = "sampleHighlightImage_" + j;
          if (getParameter(parameterName) != null) {
            parameters.put(parameterName.toLowerCase(), getParameter(parameterName));
          }
        }
        for (int j = 0; j < seriesCountRead; j++) {
          for (int ii = 0; ii < sampleCountRead; ii++) {
            parameterName = "sampleHighlightImage_" + j + "_" + ii;
            if (getParameter(parameterName) != null) {
              parameters.put(parameterName.toLowerCase(), getParameter(parameterName));
            }
          }
        }
      }
      // Time line charts also collect their time labels so URLs can be keyed by label instead of
      // sample index.
      if (chartType.equals("time_line") && parameters != null) {
        for (int j = 0; j < time_line_parameters_all.length; j++) {
          String parameterName = time_line_parameters_all[j].toLowerCase();
          String parameter = getParameter(parameterName);
          if (parameter != null && parameter.trim().length() > 0) {
            parameters.put(parameterName, parameter);
          }
        }
        for (int j = 0; j < seriesCountRead; j++) {
          String parameterName = "timeplots_" + j;
          String value = getParameter(parameterName);
          if (value != null) {
            // Each comma-separated plot is split on '|' and its first part is the time label: a
            // value "a|3,b|5" gives the labels "a" and "b". The table keeps each label once.
            String[] samples = getStringValues(value, ",");
            for (int k = 0; k < samples.length; k++) {
              String[] timePlotStr = Chart.getStringValues(samples[k], "|");
              if (!timePlots.containsKey(timePlotStr[0])) {
                timePlots.put(timePlotStr[0], timePlotStr[0]);
              }
            }
            parameters.put(parameterName, value);
          }
        }
        // get the urls for each time label
        for (Enumeration timeLabels = timePlots.elements(); timeLabels.hasMoreElements();) {
          // Keys are built with the label's own case; setParameter later lower-cases them and
          // createURLParam lower-cases labels too, so the lookups match.
          String timeLabel = (String)timeLabels.nextElement();
          if (getParameter("url_" + timeLabel) != null) {
            parameters.put("url_" + timeLabel, getParameter("url_" + timeLabel));
          }
          if (getParameter("urltarget_" + timeLabel) != null) {
            parameters.put("urltarget_" + timeLabel, getParameter("urltarget_" + timeLabel));
          }
        }
        //get series specific time URLs
        for (int j = 0; j < seriesCountRead; j++) {
          for (Enumeration timeLabels = timePlots.elements(); timeLabels.hasMoreElements();) {
            String timeLabel = (String)timeLabels.nextElement();
            if (getParameter("url_" + j + "_" + timeLabel) != null) {
              parameters.put("url_" + j + "_" + timeLabel, getParameter("url_" + j + "_" + timeLabel));
            }
            if (getParameter("urltarget_" + j + "_" + timeLabel) != null) {
              parameters.put("urltarget_" + j + "_" + timeLabel, getParameter("urltarget_" + j + "_" + timeLabel));
            }
          }
        }
      }
    }
    
    // Pie charts read their own names and then per-slice settings.
    if (chartType.equals("pie")) {
      if (parameters != null) {
        for (int j = 0; j < pie_parameters_all.length; j++) {
          String parameterName = pie_parameters_all[j].toLowerCase();
          String parameter = getParameter(parameterName);
          if (parameter != null && parameter.trim().length() > 0) {
            parameters.put(parameterName, parameter);
          }
        }
      }
      String parameterName;
      if (getParameter(parameterName = "detachedSlices") != null) {
        parameters.put(parameterName.toLowerCase(), getParameter(parameterName));
      }
      // Slices are samples when there is one series and series otherwise: 1 series with 6 samples
      // probes indexes 0 to 5, while 3 series probe 0 to 2.
      int labelCount = (seriesCountRead == 1 ? sampleCountRead : seriesCountRead);
      for (int j = 0; j < labelCount; j++) {
        parameterName = "detachedslices_" + j;
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
      }
      // The plural tag names are stored under singular keys, for example insideLabelsColor as
      // "insidelabelcolor", matching the indexed names below.
      if (getParameter(parameterName = "insideLabelsColor") != null) {
        parameters.put("insidelabelcolor", getParameter(parameterName));
      }
      for (int j = 0; j < labelCount; j++) {
        parameterName = "insidelabelcolor_" + j;
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
      }
      if (getParameter(parameterName = "outsideLabelsColor") != null) {
        parameters.put("outsidelabelcolor", getParameter(parameterName));
      }
      for (int j = 0; j < labelCount; j++) {
        parameterName = "outsidelabelcolor_" + j;
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
      }
      if (getParameter(parameterName = "pointingLabelsColor") != null) {
        parameters.put("pointinglabelcolor", getParameter(parameterName));
      }
      for (int j = 0; j < labelCount; j++) {
        parameterName = "pointinglabelcolor_" + j;
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
      }
    }
    
    if (chartType.equals("plotter")) {
      if (parameters != null) {
        for (int j = 0; j < plotter_parameters_all.length; j++) {
          String parameterName = plotter_parameters_all[j].toLowerCase();
          String parameter = getParameter(parameterName);
          if (parameter != null && parameter.trim().length() > 0) {
            parameters.put(parameterName, parameter);
            // plots is split by labelDelimiter, and its item count can raise sampleCountRead.
            if (parameterName.equalsIgnoreCase("plots")) {
              String[] samples = getStringValues(parameter);
              sampleCountRead = Math.max((samples != null ? samples.length : 0), sampleCountRead);
            }
          }
        }
      }
      // Per-series plots values count the same way; plotSize_N and plotLabels_N are stored under
      // their mixed-case names.
      for (int j = 0; j < seriesCountRead; j++) {
        String parameterName = "plots_" + j;
        String parameter = getParameter(parameterName);
        if (parameter != null) {
          parameters.put(parameterName, parameter);
          if (parameterName.startsWith("plots_")) {
            String[] samples = getStringValues(parameter);
            sampleCountRead = Math.max((samples != null ? samples.length : 0), sampleCountRead);
          }
        }
        parameterName = "plotSize_" + j;
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
        parameterName = "plotLabels_" + j;
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
      }
      for (int j = 0; j < seriesCountRead; j++) {
        String parameterName = ("XValueLabelPrefix_" + j);
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
        parameterName = ("XValueLabelPostfix_" + j);
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
        parameterName = ("YValueLabelPrefix_" + j);
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
        parameterName = ("YValueLabelPostfix_" + j);
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
      }
      for (int j = 0; j < seriesCountRead; j++) {
        String parameterName = ("XValueLabelsOn_" + j);
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
        parameterName = ("YValueLabelsOn_" + j);
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
      }
      for (int j = 0; j < seriesCountRead; j++) {
        String parameterName = ("XValueDecimalCount_" + j);
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
        parameterName = ("YValueDecimalCount_" + j);
        if (getParameter(parameterName) != null) {
          parameters.put(parameterName, getParameter(parameterName));
        }
      }
      for (int j = 0; j < 100; j++) {
        String parameterName = "legendimage_" + j;
        String parameter = getParameter(parameterName);
        if (parameter != null) {
          parameters.put(parameterName, parameter);
        }
      }
      for (int j = 0; j < seriesCountRead; j++) {
        String parameterName = "plotimage_" + j;
        String parameter = getParameter(parameterName);
        if (parameter != null) {
          parameters.put(parameterName, parameter);
        }
      }
    }

    // url parameters
    if (getParameter("url") != null) {
      parameters.put("url", getParameter("url"));
    }
    if (getParameter("urltarget") != null) {
      parameters.put("urltarget", getParameter("urltarget"));
    }
    // url_N can name a series or a sample, so indexes run to the larger of the two counts: 3
    // series and 10 samples probe url_0 to url_9.
    int maxCount = Math.max(seriesCountRead, sampleCountRead);
    for (int j = 0; j < maxCount; j++) {
      String urlKey = "url_" + j;
      if (getParameter(urlKey) != null) {
        parameters.put(urlKey, getParameter(urlKey));
      }
      String targetKey = "urltarget_" + j;
      if (getParameter(targetKey) != null) {
        parameters.put(targetKey, getParameter(targetKey));
      }
    }
    // Per-series, per-sample URLs such as url_1_4 are probed for every series and sample index
    // found.
    for (int j = 0; j < seriesCountRead; j++) {
      for (int k = 0; k < sampleCountRead; k++) {
        String urlKey = "url_" + j + "_" + k;
        if (getParameter(urlKey) != null) {
          parameters.put(urlKey, getParameter(urlKey));
        }

        String targetKey = "urltarget_" + j + "_" + k;
        if (getParameter(targetKey) != null) {
          parameters.put(targetKey, getParameter(targetKey));
        }
      }
    }
    // url_default is used by mouseClicked and mouseMoved for the graph area as a whole, apart from
    // labels with their own URL.
    if (getParameter("url_default") != null) {
      parameters.put("url_default", getParameter("url_default"));
    }
    if (getParameter("urltarget_default") != null) {
      parameters.put("urltarget_default", getParameter("urltarget_default"));
    }

    // get multiple equivilant entry attributes (such as "range,range_2,rangeposition_2,...") 
    for (i = 0; i < parameters_range.length; i++) {
        // j runs from 0 to 25 inclusive: 0 reads the bare name, the rest append _1 to _25.
        for (int j = 0; j <= 25; j++) {
          String parameterName = parameters_range[i];
          if (j > 0) {
            parameterName += "_" + j;
          }
          if (getParameter(parameterName) != null) {
            parameters.put(parameterName, getParameter(parameterName));    
          }
        }
    } 
  }

  /**
   * <p>Loads parameters from a URL resource file with one name=value pair per line.</p>
   * @param url An URL to a resource file.
   * @param parameters The hashtable in which to put the new parameters.
   * @see init
   */
  public void loadURLParameters(String url, Hashtable parameters) {
    
    // Reads a resource of name=value lines into the table: names trimmed and lower-cased, values
    // trimmed, and a later line with the same name overwriting the earlier one. Blank URLs, a null
    // table and names that cannot be resolved leave the table untouched; a read error is printed
    // and keeps the lines read before it.
    if (url == null || url.trim().length() == 0) {    
      return;
    }
    
    if (parameters == null) {
      return;
    }

    // Relative names resolve against the document base through createURL.
    URL documentBase = createURL(url);

    if (documentBase != null) {
      InputStream is = null;
      try {
        // Get charset from the content type
        URLConnection documentConn = documentBase.openConnection();
        String charset = null;
        // The text after "charset=" names the encoding, so "text/plain; charset=UTF-8" reads as
        // UTF-8; without it the platform default encoding applies.
        String contentType = documentConn.getContentType(); 
        if (contentType != null) {
           int pos = contentType.indexOf("charset=");
           if (pos >= 0) {
             charset = contentType.substring(pos + 8);
           }
        }

        is = documentConn.getInputStream();
        BufferedReader br = null;
        if (charset != null) { 
          br = new BufferedReader(new InputStreamReader(is, charset));
        } else {
          br = new BufferedReader(new InputStreamReader(is));
        }

        String line = null;
        while ((line = br.readLine()) != null) {
          int parameterIndex = line.indexOf("=");
          // Lines are split at their first '=': "title=a=b" gives name "title" and value "a=b".
          // Lines with no '=' or starting with '=' are skipped.
          if (parameterIndex > 0) {
            parameters.put(line.substring(0, parameterIndex).trim().toLowerCase(), line.substring(parameterIndex + 1).trim());
          }
        }

        br.close();
        is.close();

      } catch (FileNotFoundException e) {
        System.out.println("Could not find resource: " + documentBase.toExternalForm());
      } catch (IOException e) {
        System.out.println("Error reading from the URL resource: " + documentBase.toExternalForm());
      } catch (SecurityException e) {
        System.out.println("Security exception reading from the URL resource: " + documentBase.toExternalForm());
        e.printStackTrace();
      } finally {
        // Closing here covers the failure paths; any error from this close is ignored.
        try {
          if (is != null) {
            is.close();
          }
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * <p>Sets the parameters on the chart hierarchy.</p>
   * @param parameters The hashtable containing the parameters.
   */
  public void setParameters(Hashtable parameters) {
    // Passes to setParameter only the entries whose name starts with one of applet_parameters;
    // with keys "url_2" and "title", only "url_2" is applied here. Values are expected to be
    // strings.
    for (Enumeration keys = parameters.keys(); keys.hasMoreElements();) {
      String key = (String)keys.nextElement();
      String value = (String)parameters.get(key);
      for (int i = 0; i < applet_parameters.length; i++) {
        if (key.startsWith(applet_parameters[i])) {
          setParameter(key, value);
          break;
        }
      }
    }
  }
  
  /**
   * <p>Sets a parameter on the chart hierarchy.</p>
   * @param key The parameter name.
   * @param value The value of the parameter.
   */
  public void setParameter(String key, String value) {
    
    if (key == null) {
      return;
    }
    
    // Checked on every call: when labelAngleCacheSize is present it is parsed and passed to Chart,
    // and an unparsable value is only reported.
    if (getParameter("labelAngleCacheSize") != null) {
      String labelAngleCacheSize = getParameter("labelAngleCacheSize");
      if (labelAngleCacheSize != null && labelAngleCacheSize.trim().length() > 0) {
        try {
          Chart.setLabelAngleCacheSize(Integer.parseInt(labelAngleCacheSize));
        } catch (NumberFormatException e) {
          System.out.println("Invalid labelAngleCacheSize: " + labelAngleCacheSize);
        }
      }
    }
    
    String keyToLowerCase = key.toLowerCase();
    
    // Changing the chart type: a null or blank value, or the current type, does nothing. Otherwise
    // the chosen chart is made visible, the old one hidden, and the loader is told the new type
    // and chart.
    if (keyToLowerCase.equals("chart")) {
      if (value != null && !value.equals(chartType) && value.trim().length() > 0) {
        String baseChartType = value.trim().toLowerCase();
        Chart realChart = null;
        chartType = baseChartType;
        if (baseChartType.equals("line") || baseChartType.equals("time_line") || baseChartType.equals("spline")) {
          // time_line and spline need the extension loader, which replaces the loader and supplies
          // a new line chart that is wired to this applet's listeners and placed where the line
          // chart is shown.
          if ((baseChartType.equals("time_line") || baseChartType.equals("spline")) && realChart != lineChart) {
            // time line and spline charts are provided by the extension data loader
            ChartDataLoader dataLoaderExt = createDataLoaderExt();
            if (dataLoaderExt == null) {
              // without it a line chart is shown
              setParameter(keyToLowerCase, "line");
              return;
            }
            dataLoader = dataLoaderExt;
            dataLoader.setChartType(chartType);
            if (!doubleBufferingOff) {
              // The old chart's panel is hidden before the extension chart takes over the line
              // panel.
              theChart.getParent().setVisible(false);
            }
            theChart = this.chart = (Chart)dataLoader.setChart(theChart);
            lineChart = (LineChart)theChart;
            lineChart.addItemListener(this);
            lineChart.addMouseListener(this);
            lineChart.addMouseMotionListener(this);
            // Without panels every component is removed and only the new chart added, so the bar
            // and pie charts stop being children of the applet.
            if (doubleBufferingOff) {
              removeAll();
              add(theChart);
              theChart.setVisible(true);
            } else {
              linePanel.removeAll();
              linePanel.add(theChart);
              linePanel.setVisible(true);
            }
          }
          // For an extension chart lineChart is already theChart here, so the visibility swap
          // below is skipped.
          realChart = lineChart;
        } else if (baseChartType.equals("bar")) {
          chartType = "bar";
          realChart = barChart;
        } else if (baseChartType.equals("pie")) {
          chartType = "pie";
          realChart = pieChart;
        } else if (baseChartType.equals("plotter")) {
          // A plotter needs both the extension loader and an extension chart created by name; the
          // plotter is a plain Component rather than a Chart, so it has its own layout path.
          final String extClass = "com.bridalix.chart.ext.PlotterChart";
          ChartDataLoader dataLoaderExt = createDataLoaderExt();
          try {
            Class cls = Class.forName(extClass);
            if (cls != null) {
              Object obj = cls.newInstance();
              if (obj instanceof Component) {
                plotterChart = (Component)obj;
              } else {
                System.out.println("Could not create class " + extClass);
              }
            }
          } catch (ClassNotFoundException e) {
            System.out.println(extClass + " class not found.");
          } catch (InstantiationException e) {
            System.out.println("Could not instantiate " + extClass + ".");
            System.out.println(e.getMessage());
          } catch (IllegalAccessException e) {
            System.out.println("Could not instantiate " + extClass + ".");
            System.out.println(e.getMessage());
          } catch (Throwable e) {
            System.out.println("Could not create " + extClass + ", we keep running anyway");
            System.out.println(e.getMessage());
          }
          // If either is missing the call repeats as "bar", which counts as a change because
          // chartType already holds "plotter".
          if (dataLoaderExt == null || plotterChart == null) {
            // without the extension classes a bar chart is shown
            setParameter(keyToLowerCase, "bar");
            return;
          }
          dataLoader = dataLoaderExt;
          chartType = "plotter";
          dataLoader.setChartType(chartType);
          dataLoader.setChart(plotterChart);
          // All chart components are removed and the plotter, alone or in a new panel, is sized to
          // the applet.
          removeAll();
          if (doubleBufferingOff) {
            add(plotterChart);
            plotterChart.setSize(getSize().width, getSize().height);
          } else {
            NonFlickerPanel panel = new NonFlickerPanel(null);
            panel.add(plotterChart);
            add(panel);
            panel.setSize(getSize().width, getSize().height);
            plotterChart.setSize(getSize().width, getSize().height);
          }
          // The plotter reports selections through the loader; itemStateChanged then receives int
          // arrays instead of ChartSample objects.
          dataLoader.addChartItemListener(this);
        } else {
          System.out.println("invalid " + keyToLowerCase + " " + baseChartType);
        }
        // Visibility is swapped on the panels when the chart is wrapped, otherwise on the charts
        // themselves, and doLayout then sizes the newly shown one.
        if (realChart != null && realChart != theChart) {
          if (realChart.getParent() instanceof NonFlickerPanel) {
            realChart.getParent().setVisible(true);
            theChart.getParent().setVisible(false);
          } else {
            realChart.setVisible(true);
            theChart.setVisible(false);
          }
          chartType = baseChartType;
          theChart = realChart;
          this.chart = theChart;
          dataLoader.setChartType(chartType);
          dataLoader.setChart(theChart);
          doLayout();
        }
      }
      return;
    }
    
    // all the other parameters require the chart be set
    
    if (theChart == null) {
      // Every other name configures the shown chart, so it has to exist.
      throw new IllegalStateException("theChart has not been set");
    }
    
    // width and height resize both the applet and the chart, keeping the other dimension from the
    // chart's current size.
    if (keyToLowerCase.equals("width")) {
      if (value != null && value.trim().length() > 0) {
        try {
          int width = Integer.parseInt(value.trim());
          this.setSize(width, theChart.getSize().height);
          theChart.setSize(width, theChart.getSize().height);
        } catch (NumberFormatException ne) {
          System.out.println("Invalid width: " + value);
        }
      }
    } else if (keyToLowerCase.equals("height")) {
      if (value != null && value.trim().length() > 0) {
        try {
          int height = Integer.parseInt(value.trim());
          this.setSize(theChart.getSize().width, height);
          theChart.setSize(theChart.getSize().width, height);
        } catch (NumberFormatException ne) {
          System.out.println("Invalid height: " + value);
        }
      }
    } else if (keyToLowerCase.equals("automaticrefreshtime")) {
      try {
        if (value != null && value.trim().length() > 0) {
          // Values below 100 ms are raised to 100, so "50" gives 100; blank or unparsable values
          // restore one hour.
          automaticRefreshTime = Math.max(100, Integer.parseInt(value));
        } else {
          automaticRefreshTime = 60 * 60 * 1000;
        }
      } catch (NumberFormatException ne) {
        System.out.println("Invalid automaticRefreshTime: " + value);
        automaticRefreshTime = 60 * 60 * 1000;
      }
    } else if (keyToLowerCase.startsWith("urltarget")) {
      // Checked before "url" because every target name also starts with "url". A blank bare
      // urltarget falls back to "_self", while a blank specific target is dropped so lookups fall
      // through to broader keys.
      if (value != null && value.trim().length() > 0) {
        urlTargetList.put(keyToLowerCase, value);
      } else if (keyToLowerCase.equals("urltarget")) {
        urlTargetList.put(keyToLowerCase, "_self");
      } else {
        urlTargetList.remove(keyToLowerCase);
      }
    } else if (keyToLowerCase.startsWith("url")) {
      if (value != null && value.trim().length() > 0) { 
        // JavaScript calls and url_default stay as strings: itemStateChanged runs a string value
        // as JavaScript and opens a URL value as a document, and mouseClicked resolves url_default
        // itself.
        if (value.trim().toLowerCase().startsWith("javascript:") || keyToLowerCase.trim().toLowerCase().equals("url_default")) {
          urlList.put(keyToLowerCase, value);
        } else {
          // Other values are resolved now, and one that cannot be turned into a URL is not stored.
          URL targetURL = createURL(value);
          if (targetURL != null) {
            urlList.put(keyToLowerCase, targetURL);
          }
        }
      } else {  // remove this url
        urlList.remove(keyToLowerCase);
      }
    } else if (keyToLowerCase.equals("singleclickurlon")) {
      // Only "true", in any case and ignoring surrounding spaces, turns single-click opening on.
      singleClickURLOn = (value != null && value.trim().equalsIgnoreCase("true"));
    } else if (keyToLowerCase.startsWith("legendimage_") || keyToLowerCase.startsWith("plotimage")) {
      // load image
      try {
        // Images load relative to the document base; a blank value is ignored, and when getImage
        // throws NullPointerException a null image is handed to the loader instead.
        if (value != null && value.trim().length() > 0) {
          Image image = null;
          try {
            image = getImage(getDocumentBase(), value);
          } catch (NullPointerException e) {
            image = null;
          }
          dataLoader.setImage(keyToLowerCase, image);
        }
      } catch (SecurityException e) {
        System.out.println("Security exception, could not load image: " + value);
      }
    } else if (keyToLowerCase.equals("gridimage")) {
      try {
        if (value != null && value.trim().length() > 0) {
          Image image = null;
          try {
            image = getImage(getDocumentBase(), value);
          } catch (NullPointerException e) {
            image = null;
          }
          dataLoader.setImage("gridimage", image);
        }
      } catch (SecurityException e) {
        System.out.println("Security exception, could not load image: " + value);
      }
    } else if (keyToLowerCase.startsWith("overlay")) {
      // Only a bare overlay name not seen before creates an overlay applet; names with an
      // underscore or already known skip creation but, like new ones, are passed to the loader
      // below.
      if (keyToLowerCase.indexOf("_") == -1 && !overlayCharts.containsKey(keyToLowerCase)) {
        // read only one of each overlay
        if (value != null) {
          value = value.trim().toLowerCase();
          ChartApplet overlayApplet = null;
          if (value != null) {
            // Overlays can be bar, line, spline, time_line or pie; a plotter cannot be an overlay.
            if (value.equals("bar") || value.equals("line") || value.equals("spline") || value.equals("time_line") || value.equals("pie")) {
              overlayApplet = new ChartApplet(value);
            } else {
              System.out.println("Invalid overlay: " + keyToLowerCase + " " + value);
            }
          }
          if (overlayApplet != null) {
            overlayApplet.setParentApplet(this);
            // With parent and prefix set, the overlay reads its parameters through this applet, so
            // its sampleValues is looked up as "overlay1_sampleValues".
            overlayApplet.setParameterPrefix(keyToLowerCase + "_");
            overlayCharts.put(keyToLowerCase, overlayApplet);
          }
        } else {
          overlayCharts.remove(keyToLowerCase);
        }
      }
      // The loader is told about every overlay name first; the overlay applet then adopts the
      // overlay data loader and its chart, so later parameter calls on the overlay reach that
      // chart.
      dataLoader.setParameter(keyToLowerCase, value);
      ChartApplet overlayApplet = (ChartApplet)overlayCharts.get(keyToLowerCase);
      if (overlayApplet != null) {
        // the overlay applet works on the chart that the main chart draws over itself
        overlayApplet.dataLoader = dataLoader.getOverlayDataLoader(keyToLowerCase);
        overlayApplet.theChart = overlayApplet.chart = overlayApplet.dataLoader.getChart();
        if (overlayApplet.theChart instanceof LineChart) {
          overlayApplet.lineChart = (LineChart)overlayApplet.theChart;
        }
      }
    } else if (keyToLowerCase.startsWith("samplehighlightimage")) {
      // Images are registered on the shown chart under the lower-cased name, and lineChart is told
      // to use that name for all samples, for a series, or for one sample.
      if (value != null && value.trim().length() > 0) {
        Image image = null;
        try {
          image = getImage(getDocumentBase(), value);
        } catch (NullPointerException e) {
          image = null;
        }
        if (image != null) {
          theChart.addImage(keyToLowerCase, image);
          try {
            if (keyToLowerCase.equals("samplehighlightimage")) {
              lineChart.setSampleHighlightImage(-1, -1, keyToLowerCase);
            } else {
              // indexes follow "samplehighlightimage_": series or series_sample
              if (keyToLowerCase.indexOf('_', "samplehighlightimage_".length()) == -1) {
                int seriesIndex = Integer.parseInt(keyToLowerCase.substring("samplehighlightimage_".length()));
                lineChart.setSampleHighlightImage(seriesIndex, -1, keyToLowerCase);
              } else {
                // For "samplehighlightimage_2_5" the text between the underscores gives series 2
                // and the rest gives sample 5; "samplehighlightimage_2" above gives series 2 with
                // sample -1.
                int seriesIndex = Integer.parseInt(keyToLowerCase.substring("samplehighlightimage_".length(), keyToLowerCase.indexOf('_', "samplehighlightimage_".length())));
                int sampleIndex = Integer.parseInt(keyToLowerCase.substring(keyToLowerCase.indexOf('_', "samplehighlightimage_".length()) + 1));
                lineChart.setSampleHighlightImage(seriesIndex, sampleIndex, keyToLowerCase);
              }
            }
          } catch (NumberFormatException e) {
            System.out.println("Invalid index in insideLableColor_N parameter: " + keyToLowerCase);
          }
        }
      }
    } else if (keyToLowerCase.equalsIgnoreCase("data")) {
      // Only remembers the resource location for the data interval thread; init reads the data
      // parameter on its own.
      dataURL = value;
    } else if (keyToLowerCase.equalsIgnoreCase("dataInterval")) {
      if (value != null && value.trim().length() > 0) {
        try {
          // The value is seconds optionally followed by ",reset": "30,reset" reloads every 30
          // seconds after resetting all parameters, while "30" reloads every 30 seconds and leaves
          // dataIntervalReset as it was.
          StringTokenizer st = new StringTokenizer(value, ",");
          if (st.hasMoreTokens()) {
            dataInterval = Integer.parseInt(st.nextToken().trim());
          }
          if (st.hasMoreTokens()) {
            dataIntervalReset = st.nextToken().trim().equalsIgnoreCase("reset");
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid " + keyToLowerCase + " " + value);
        }
      }
    } else {
      // All remaining names are left to the loader.
      dataLoader.setParameter(keyToLowerCase, value);
    }      
  }
  
  private boolean[] getBooleanValues(String value) {
    return dataLoader.getBooleanValues(value);
  }
  
  private int[] getStyleValues(String value) {
    return dataLoader.getStyleValues(value);
  }
  
  /**
   * <p>Creates a color based on the string.</p>
   * @param rgbColor The RGB color string.
   */
  public static Color createColor(String rgbColor) {
    return ChartDataLoader.createColor(rgbColor);
  }

  /**
   * <p>Creates a font.</p>
   * @param fontName The name of the font.
   * @param attributes The text attributes.
   * @param fontSize The size to use.
   */
  public Font createFont(String fontName, String attributes, int fontSize, int defaultValue) {
    return dataLoader.createFont(fontName, attributes, fontSize, defaultValue);
  }

  /**
   * <p>Sets the parent applet.</p>
   * @param parentApplet The parent applet.
   */
  public void setParentApplet(Applet parentApplet) {
    // A self reference is dropped because getParameter, getAppletContext and getDocumentBase would
    // otherwise call themselves without end.
    if (parentApplet == this) {
      parentApplet = null;
    }
    this.parentApplet = parentApplet;
  }
  
  /**
   * <p>Returns the applet context. If this is an embedded component
   *    then the parent applets context is returned.</p>.
   */
  public AppletContext getAppletContext() {
    // Overlays are created with a parent, so they use its context for opening documents.
    if (parentApplet != null) {
      return parentApplet.getAppletContext();
    }
    return super.getAppletContext();
  }
  
  /**
   * <p>Returns the document base. If this is an embedded component
   *    then the parent applets document base is returned.</p>.
   */
  public URL getDocumentBase() {
    // Overlays resolve relative image and data names against the parent's page.
    if (parentApplet != null) {
      return parentApplet.getDocumentBase();
    }
    return super.getDocumentBase();
  }
  
  /**
   * <p>Calls the specified JavaScript method. This is 
      accomplished using reflection on netscape.javascript.JSObject.</p>
   * @param javascript The javascript call to make.
   */
  public void callJavaScript(String javascript) {
    // Only strings starting with "javascript:" are run. The text after the first ':' is split into
    // a function name and arguments, and the call goes through JSObject by reflection, so the
    // applet still loads where that class is absent; every failure is printed rather than thrown.
    if (javascript == null || !javascript.trim().toLowerCase().startsWith("javascript:")) {
      return;
    }
    try {
      Class jsObjectCls = Class.forName("netscape.javascript.JSObject");
      Method getWindow = jsObjectCls.getMethod("getWindow", new Class[] {Class.forName("java.applet.Applet") });
      Object jsobj = getWindow.invoke(null, new Object[] {this} );
      Method callJSObj = jsObjectCls.getMethod("call", new Class[] {"".getClass(), new Object[0].getClass() });
      String methodName = null;
      String argStr = null;
      // For "javascript:show('a','b');" the name is "show" and the argument text "'a','b'" becomes
      // the strings a and b; without '(' the whole text is the name and no arguments are passed.
      String js = javascript.substring((javascript.indexOf(":") + 1));
      int openPos = js.indexOf("(");
      if (openPos >= 0) {
        methodName = js.substring(0, openPos);
        argStr = js.substring(openPos + 1);
      } else {
        methodName = js + "";
        argStr = "";
      }
      if (argStr.length() > 0 && argStr.endsWith(");")) {
        argStr = argStr.substring(0, argStr.length() - 2);
      } else if (argStr.length() > 0 && argStr.endsWith(")")) {
        argStr = argStr.substring(0, argStr.length() - 1);
      }
      // Arguments are split on every comma and not trimmed, so a quote is removed only when it is
      // the first or last character of a piece.
      StringTokenizer st = new StringTokenizer(argStr, ",");
      Object[] args = new Object[st.countTokens()];
      for (int i = 0; st.hasMoreTokens(); i++) {
        String arg = st.nextToken();
        if (arg.startsWith("'")) {
          arg = arg.substring(1);
        }
        if (arg.endsWith("'")) {
          arg = arg.substring(0, arg.length() - 1);
        }
        args[i] = arg;
      }
      callJSObj.invoke(jsobj, new Object[] { methodName, args });
    } catch (ClassNotFoundException e) {
      System.out.println("ERROR: javascript call failed, could not find required netscape.javascript.JSObject class");
    } catch (NoSuchMethodException e) {
      System.out.println("ERROR: javascript call failed, could not find JSObject.getWindow() method");
    } catch (SecurityException e) {
      System.out.println("ERROR. javascript call failed, security exception");
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      System.out.println("ERROR: javascript call failed");
      e.getTargetException().printStackTrace();
    } catch (Throwable e) {
      System.out.println("ERROR: javascript url's not supported by browser");
      e.printStackTrace();
    }
  }
  
  /**
   * Looks a parameter up under the current prefix. Overlays ask their parent, which applies its
   * own lookup including its data-resource fallback; a top-level applet asks the tag and then the
   * lower-cased data resource entries. A null key gives null.
   */
  public String getParameter(String key) {
    String value = null;
    if (key != null) {
      if (parameterPrefix != null && parameterPrefix.length() > 0) {
        key = parameterPrefix + key;
      }
      if (parentApplet != null) {
        value = parentApplet.getParameter(key);
      } else {
        try {
          // Without an applet stub this call throws NullPointerException; the value then stays
          // null and the fallback is tried.
          value = super.getParameter(key);
        } catch (NullPointerException e) {
        }
        // fall back to the parameters read from the data URL
        if (value == null && urlParameters != null) {
          value = (String)urlParameters.get(key.toLowerCase());
        }
      }
    }
    return value;
  }
  
  public void setParameterPrefix(String parameterPrefix) {
    this.parameterPrefix = parameterPrefix;
  }
  
  public String getParameterPrefix() {
    return parameterPrefix;
  }
  
  public String toString() {
    return theChart.toString();
  }
  
  protected static Double[] getDoubleValues(String valueString) {
    return ChartDataLoader.getDoubleValues(valueString);
  }

  /**
   * Splits using labelDelimiter, a comma unless changed.
   */
  protected String[] getStringValues(String valueString) {
    return getStringValues(valueString, labelDelimiter);
  }
  
  protected static String[] getStringValues(String valueString, String delimiter) {
    
    return Chart.getStringValues(valueString, delimiter);
  }
  
  protected Color[] getColorValues(String valueString) {
    return dataLoader.getColorValues(valueString);
  }

  private static int getFontType(String fontType) {
    return ChartDataLoader.getFontType(fontType);
  }
  
  /**
   * Turns a parameter value into a URL: absolute URLs are used as they are, other text is resolved
   * against the document base, and text starting with "javascript:" that is not an absolute URL
   * gives null. Null input and text that still cannot be parsed also give null.
   */
  private URL createURL(String url) {
    if (url == null) {
      return null;
    }
    
    URL baseURL = null;
    URL targetURL = null;
    
    // try to read absolute url
    try {
      targetURL = new URL(url);
    } catch (MalformedURLException e) {
      
      if (!url.trim().toLowerCase().startsWith("javascript:")) {
        // create URL from the document base
        try {
          baseURL = getDocumentBase();
        } catch (NullPointerException npe) {
          System.out.println("Not an applet, could not create url: " + url);
        }
        String base = "";
        if (baseURL != null) {
          base = baseURL.toExternalForm();
        }
        
        // remove the last part of the query string
        int index = base.lastIndexOf("?");
        // The base is cut at its last '?', dropping any query string before the name is appended.
        if (index > -1) {
          base = base.substring(0, index);
        }
        
        // A name starting with '/' keeps only the scheme and host part of the base, found as the
        // text before the first '/' after "//".
        if (url.startsWith("/")) {
          int index1 = base.indexOf("//");
          if (index1 >= 0) {
            index1 = base.indexOf("/", index1+2);
            if (index1 >= 0) {
              base = base.substring(0, index1);
            }
          }
        } else if (!base.endsWith("/")) {
          // Otherwise the base is cut just after its last '/', so a relative name lands in the
          // page's directory; a base with no '/' becomes empty.
          base = base.substring(0, base.lastIndexOf("/") + 1);
        }
        
        if (base.startsWith("file:/\\")) {
          base = "file://" + base.substring(8);
        }
        try {
          targetURL = new URL(base + url);
        } catch (MalformedURLException badurl) {
          System.out.println("Invalid URL: " + base + url);
        }
      }
    }
    return targetURL;
  }

  
  static String convertLineBreaks(String value) {
    return ChartDataLoader.convertLineBreaks(value);
  }

  /**
   * Printing delegates to the shown chart, so only that chart is printed.
   */
  public void print(Graphics graphics) {
    theChart.print(graphics);
  }

  /**
   * Sizes the shown chart, and its panel when it has one, to fill the applet; plotter charts take
   * a separate path because they are not Chart objects.
   */
  public void doLayout() {
    if (chartType.equals("plotter")) {
      if (plotterChart != null) {
        if (plotterChart.getParent() instanceof NonFlickerPanel) {
          plotterChart.getParent().setSize(getSize().width, getSize().height);
        }
        plotterChart.setSize(getSize().width, getSize().height);
      }
    } else {
      if (theChart != null) {
        if (theChart.getParent() instanceof NonFlickerPanel) {
          theChart.getParent().setSize(getSize().width, getSize().height);
        }
        theChart.setSize(getSize().width, getSize().height);
      }
    }
  }

  /**
   * The refresh thread starts whenever automaticRefreshTime is positive, which the setter keeps at
   * 100 ms or more; the data thread starts only when a data interval was set. A thread keeps
   * running only while its field still refers to it.
   */
  public void start() {

    if (automaticRefreshTime > 0) {
      refreshThread = new ChartAppletThread(this, THREAD_REFRESH, toString() + ".THREAD_REFRESH");
      refreshThread.start();
    }
    if (dataInterval > 0) {
      dataIntervalThread = new ChartAppletThread(this, THREAD_DATA_INTERVAL, toString() + ".THREAD_DATA_INTERVAL");
      dataIntervalThread.start();
    }
  }
  
  /**
   * Threads are stopped by clearing their field first and then interrupting: the loops in run
   * check that the field still holds them, so a thread that wakes for any reason exits.
   */
  public void stop() {
    if (refreshThread != null) {
      Thread tmp = refreshThread;
      refreshThread = null;
      tmp.interrupt();
    }
    if (dataIntervalThread != null) {
      Thread tmp = dataIntervalThread;
      dataIntervalThread = null;
      tmp.interrupt();
    }
  }

  /**
   * Releases the panels created by init; with double buffering off there are none.
   */
  public void destroy() {
    if (barPanel != null) {
      barPanel.release();
    }
    if (linePanel != null) {
      linePanel.release();
    }
    if (piePanel != null) {
      piePanel.release();
    }
  }

  private void refresh() {
    theChart.repaint();
  }

  /**
   * Reacts to a sample selection by opening the sample's URL or running its JavaScript, either on
   * every selection when singleClickURLOn is set, or when the same sample is selected twice within
   * DOUBLE_CLICK_TIME. Deselections and events without a sample are ignored.
   */
  public void itemStateChanged(ItemEvent event) {
    int series = -1, sample = -1;
    if (chartType.equals("plotter")) {
      // Plotter items are int arrays holding series then sample; anything shorter is ignored.
      int[] idx = (int[])event.getItem();
      if (idx == null || idx.length < 2) {
        return;
      }
      series = idx[0];
      sample = idx[1];
    } else {
      ChartSample chartSample = (ChartSample)event.getItem();
      if (chartSample == null) {
        return;
      }
      sample = chartSample.getIndex();
      series = chartSample.getSeries();
    }
    Component source = (Component)event.getSource();
    if (event.getStateChange() == ItemEvent.SELECTED && source != null) {
      // A selection counts when it names a series or a sample.
      if (series != -1 || sample != -1)  { // some sample selected

        long newTime = System.currentTimeMillis();

        // open url if there is an url associated with any of the charts
        boolean openURL = false;
        // Example: sample 3 of series 0 selected at 1000 ms and again at 1200 ms is the same
        // sample 200 ms apart, below 350, so the URL opens.
        boolean isSameSample = (sample == lastSelectedSample && series == lastSelectedSeries);
        if (singleClickURLOn) {
          openURL = true;
        } else if (isSameSample) {
          // if clicked during an interval less than the DOUBLE_CLICK_TIME from last click
          openURL = (newTime - lastSelectedTime < DOUBLE_CLICK_TIME);
        }
        
        if (openURL) {
          ChartApplet curApplet = this;
          // if from overlay charts then use this overlay applet for the URL
          if (!chartType.equals("plotter") && overlayCharts != null)
          for (Enumeration applets = overlayCharts.elements(); applets.hasMoreElements(); ) {
            // A selection on an overlay's chart uses that overlay's URL and target tables, since
            // each applet keeps its own.
            ChartApplet applet = (ChartApplet)applets.nextElement();
            if (applet != null && applet.theChart == source) {
              curApplet = applet;
              break;
            }
          }
          
          // The lookup narrows from series and sample to series or sample alone and then to the
          // bare url entry, as getSampleURL shows.
          Object url = curApplet.getSampleURL(seriesCountRead, series, sample);
          if (url != null && url instanceof URL) {
            // Targets fall back in the same order, ending at "urltarget", which holds "_self"
            // unless a tag value replaced it.
            String targetType = createURLParam("urltarget", series, sample);
            String targetURL = (String)curApplet.urlTargetList.get(targetType);
            if (targetURL == null) {
              String seriesTargetType = null;
              if (seriesCountRead > 1) {
                seriesTargetType = createURLParam("urltarget", series, -1);
              } else {
                seriesTargetType = createURLParam("urltarget", -1, sample);
              }
              targetURL = (String)curApplet.urlTargetList.get(seriesTargetType);
            }
            if (targetURL == null) {
              targetURL = (String)curApplet.urlTargetList.get("urltarget");
            }
            try {
              AppletContext context = getAppletContext();
              if (context != null) {
                context.showDocument((URL)url, targetURL);
                // Marks that a URL was shown so the next mouseClicked does not also open
                // url_default.
                URLOpened = true;
              }
            } catch (NullPointerException e) {
              System.out.println("Not an applet, could not open url " + url);
            }
          } else if (url != null && url instanceof String) {
            callJavaScript((String)url);
          }
        }

        // Remembered even when nothing opened, so the next selection can be compared with this
        // one.
        lastSelectedSample = sample;
        lastSelectedSeries = series;
        lastSelectedTime = newTime;
      }
    }
  }

  /**
   * Updates the pointer over a chart only when some URL is configured. Inside the graph area, or
   * anywhere on a pie chart, a url_default turns the pointer into a hand; otherwise the hand shows
   * only over a sample with a URL or a label with its own URL.
   */
  public void mouseMoved(MouseEvent event) {
    if (urlList == null || urlList.size() == 0) {
      return;
    }
    
    Chart chart = (Chart)event.getSource();
    Point p = new Point(event.getX(), event.getY());
    ChartSample sample = chart.checkSelection(p);

    int seriesCount = chart.getSeriesCount();
    
    if (chart.graphBounds == null) {
      return;
    }
    
    if (urlList.get("url_default") != null && (chart.graphBounds.contains(p) || chartType.equals("pie"))) {
      // The hand is set only when the chart currently shows its default pointer.
      if (chart.new_cursor == Chart.DEFAULT_CURSOR) {
        chart.setCursor(HAND_CURSOR);
      }
    } else if (chart.graphBounds.contains(p) || chartType.equals("pie") || p.y == -1) {
      Cursor new_cursor = Chart.DEFAULT_CURSOR;
      if (sample != null && getSampleURL(seriesCount, sample.getSeries(), sample.getIndex()) != null) {
        new_cursor = Chart.HAND_CURSOR;
      }
      String valueLabel = chart.getLabelAtPoint(p.x, p.y);
      if (valueLabel != null && chart.labelURLs.get(valueLabel) != null) {
        new_cursor = HAND_CURSOR;
      }
      chart.setCursor(new_cursor);
    } else {
      // Clearing the remembered cursor makes the next move over the graph set it again.
      chart.new_cursor = null;  // so it checks again next time
    }
  }

  public void mouseDragged(MouseEvent event) {
  }
  
  /**
   * Handles clicks apart from sample selection: a label with its own URL opens on a single click,
   * and url_default opens inside the graph, or anywhere on a pie, on a single click when
   * singleClickURLOn is set, otherwise on a second click within DOUBLE_CLICK_TIME. No default URL
   * opens after a zoom started by the press or after a sample URL was shown.
   */
  public void mouseClicked(MouseEvent event) {
    int x = event.getX();
    int y = event.getY();
    Chart chart = (Chart)event.getSource();
    
    Point point = new Point(x, y);
    // Updates the chart's selection for this point; the label under the point is then looked up
    // separately.
    chart.checkSelection(point);
    String labelURL = chart.getLabelAtPoint(x, y);
    String url = null;
    
    if (labelURL != null) {
      // Label URLs and targets come from the loader's tables keyed by label text.
      url = (String)dataLoader.labelURLs.get(labelURL);
    } else {
      boolean openURL = !chart.zoomedOnMousePress;
      if (singleClickURLOn) {
        openURL &= true;
      } else {
        openURL &= (System.currentTimeMillis() - lastClickTime < DOUBLE_CLICK_TIME);
      }
      if (openURL & !URLOpened & (chart.graphBounds.contains(point) || chartType.equals("pie"))) {
        url = (String)urlList.get("url_default");
      }
    }
    
    if (url != null) {
      if (url.trim().toLowerCase().startsWith("javascript:")) {
        callJavaScript(url);
      } else {
        URL targetURL = createURL(url);
        String targetURLTarget = null;
        if (labelURL != null) {
          targetURLTarget = (String)dataLoader.labelURLTargets.get(labelURL);
        } else {
          // The default URL's target is urltarget_default, then the bare urltarget.
          targetURLTarget = (String)urlTargetList.get("urltarget_default");
        }
        if (targetURLTarget == null) {
          targetURLTarget = (String)urlTargetList.get("urltarget");
        }
        
        try {
          AppletContext context = getAppletContext();
          if (context != null) {
            context.showDocument(targetURL, targetURLTarget);
          }
        } catch (NullPointerException e) {
          System.out.println("Not an applet, could not open url " + targetURL);
        }
      }
    }
    
    // Both are reset after every click, so the double-click window runs from the end of the
    // previous click.
    URLOpened = false;
    lastClickTime = System.currentTimeMillis();
  }

  public void mousePressed(MouseEvent event) {
  }
  
  public void mouseReleased(MouseEvent event) {
  }
  
  public void mouseEntered(MouseEvent event) {
  }
  
  public void mouseExited(MouseEvent event) {
  }
  
  /**
   * Finds a sample's link by widening the key: for 2 series, series 1 and sample 3 it tries
   * url_1_3, then url_1, then url. With one series the middle step uses the sample instead, url_3.
   * Returns a URL, a JavaScript string or null.
   */
  private Object getSampleURL(int seriesCount, int series, int sample) {
    
    if (urlList == null) {
      return null;
    }
    
    String urlType = createURLParam("url", series, sample);
    Object url = urlList.get(urlType);
    
    // is a specific series handled differently for some samples
    if (url == null) {
      String seriesUrlType = null;
      if (seriesCount > 1) {
        seriesUrlType = createURLParam("url", series, -1);
      } else {
        seriesUrlType = createURLParam("url", -1, sample);
      }
      url = urlList.get(seriesUrlType);
    }
    if (url == null) {
      url = urlList.get(createURLParam("url", -1, -1));
    }
    
    return url;
  }
  
  /**
   * Appends the series and sample to the base name, leaving out negative ones: ("url", 1, -1)
   * gives "url_1". For time line charts the sample index is replaced by its lower-cased time
   * label, obtained by reflection from the extension chart, matching the lower-cased url_<label>
   * keys.
   */
  private String createURLParam(String urlType, int series, int sample) {
    String key = urlType;
    
    if (series >= 0) {
      key += ("_" + series);
    }
    
    if (sample >= 0) {
      if (chartType.equals("time_line")) {
        String timeLabel = null;
        try {
          Class cls = Class.forName("com.bridalix.chart.ext.TimeLineChart");
          Method createTimeLabel = cls.getMethod("createTimeLabelBySample", new Class[] { Integer.TYPE });
          Object[] args = new Object[] { new Integer(sample) };
          timeLabel = (String)createTimeLabel.invoke(lineChart, args);
        } catch (ClassNotFoundException e) {
          System.out.println(e);
        } catch (NoSuchMethodException e) {
          System.out.println(e);
        } catch (IllegalAccessException e) {
          System.out.println(e);
        } catch (InvocationTargetException e) {
          System.out.println(e);
        }
        key += ("_" + timeLabel).toLowerCase();
      } else {
        key += ("_" + sample);
      }
    }
    
    return key;
  }
  
  /**
   * Background thread for one of two jobs chosen by threadType; it keeps running only while the
   * matching field of the applet still refers to it.
   */
  private static class ChartAppletThread extends Thread {
    int threadType = -1;
    private final ChartApplet chartApplet;

    public ChartAppletThread(ChartApplet chartApplet, int threadType, String threadName) {
      super(threadName);
      this.chartApplet = chartApplet;
      this.threadType = threadType;
    }

    public void run() {
      switch (threadType) {
        case THREAD_REFRESH:
          try {
            Thread thisThread = Thread.currentThread();
            // Waits a random time below one second before the first refresh period begins.
            Thread.sleep((int)(Math.random() * 1000));
            // Repaints every automaticRefreshTime milliseconds, re-read each round so a new value
            // applies from the next sleep; plotter charts repaint the plotter component instead.
            while (chartApplet.refreshThread == thisThread) {
              Thread.sleep(chartApplet.automaticRefreshTime);
              if (chartApplet.refreshThread != thisThread) { // make sure thread was not stopped
                break;
              }
              if (!chartApplet.chartType.equals("plotter")) {
                chartApplet.theChart.repaint();
              } else {
                if (chartApplet.plotterChart != null) {
                  chartApplet.plotterChart.repaint();
                }
              }
            }
          } catch (InterruptedException e) {
          }
          break;
        
        case THREAD_DATA_INTERVAL:
          try {
            Thread thisThread = Thread.currentThread();
            // Stops when dataInterval drops to 0 or stop clears the field; each round sleeps
            // dataInterval seconds, so 30 gives 30,000 ms.
            while (chartApplet.dataInterval > 0 && chartApplet.dataIntervalThread == thisThread) {
              Thread.sleep(chartApplet.dataInterval * 1000);
              if (chartApplet.dataIntervalThread != thisThread) {  // make sure thread was not stopped
                break;
              }
              // Plotter charts are not reloaded; for them the loop only sleeps.
              if (!chartApplet.chartType.equals("plotter")) {
                chartApplet.theChart.setAutomaticRepaintOn(false);
                Dimension size = chartApplet.theChart.getSize();
                Hashtable parameters = new Hashtable();
                // With reset, all tag parameters are read again first, so names missing from the
                // resource keep their tag values; the resource entries are added afterwards and
                // overwrite same-named tag entries.
                if (chartApplet.dataIntervalReset) {
                  chartApplet.reset();
                  chartApplet.loadOverlayParameters();
                  chartApplet.loadParameters(parameters);
                }
                // Without reset only the resource entries are applied on top of the current
                // settings.
                chartApplet.loadURLParameters(chartApplet.dataURL, parameters);
                chartApplet.dataLoader.setParameters(parameters);
                chartApplet.setParameters(parameters);
                // The size saved before reloading is put back, then one repaint shows the new
                // data.
                chartApplet.theChart.setSize(size);
                chartApplet.theChart.setAutomaticRepaintOn(true);
                chartApplet.theChart.repaint();
              }
            }
          } catch (InterruptedException e) {
          }
          break;
      }
    }
  }
  
}
