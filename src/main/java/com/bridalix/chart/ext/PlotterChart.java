package com.bridalix.chart.ext;
import com.bridalix.chart.Chart;
import com.bridalix.chart.Chart2;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

// Chart component that plots series of x/y points.
/**
 * A chart component that plots series of X/Y points.
 *
 * Per-series state is kept in parallel arrays indexed by the zero-based series number. plots[s]
 * holds [x,y] rows, plotSize[s] per-point sizes and plotSize_all[s] the series-wide size.
 *
 * AWT component holding the settings of a plotter chart, with an outer range and a current range
 * for each axis. Almost every setter stores its value and then calls autoRepaint; setLegendColumns
 * and setGridAdjustmentOn store without repainting. Side index 1 selects the Y-axis range and side
 * 3 the X-axis range, as used by the range adjuster.
 *
* PlotterChart is a data visualisation component for displaying multiple
* plots simultaneously on a x-y axis with user-defined value ranges.
 *
 * Chart component that draws series of (x, y) samples as lines and plot points over a grid with
 * range labels, targets and axes. selectedSerie and selectedSample pick what is drawn highlighted;
 * a selectedSample of -1 highlights the whole series.
 *
 * Main class for the Plotter Chart.
 *
 * A component whose axes show a current window inside a full range. A range may run either way
 * (upper below lower), and every clamp below handles both orders.
 */
public class PlotterChart extends Component implements ItemSelectable {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int TOP = 2;
    public static final int BOTTOM = 3;
    public static final int TARGET_LINE_NO_LABEL = 0;
    public static final int TARGET_LINE_ID_LABEL = 1;
    public static final int TARGET_LINE_VALUE_LABEL = 2;
    public static final int TARGET_LINE_ID_AND_VALUE_LABEL = 3;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int CENTER = 0;
    public static final int OVER = 1;
    public static final int UNDER = 2;
    public static final int BELOW = 3;
    public static final int FLOATING = 4;
    public static final int BELOW_AND_FLOATING = 5;
    public static final int SIDE = 6;
    public static final int PLOT_STYLE_CIRCLE = 0;
    public static final int PLOT_STYLE_CIRCLE_OPAQUE = 1;
    public static final int PLOT_STYLE_CIRCLE_FILLED = 2;
    public static final int PLOT_STYLE_SQUARE = 3;
    public static final int PLOT_STYLE_SQUARE_OPAQUE = 4;
    public static final int PLOT_STYLE_SQUARE_FILLED = 5;
    public static final int PLOT_STYLE_DIAMOND = 6;
    public static final int PLOT_STYLE_DIAMOND_OPAQUE = 7;
    public static final int PLOT_STYLE_DIAMOND_FILLED = 8;
    /*-------------- plotting support ----------------------*/
    private int seriesCount; // total number of line series
    private boolean[] seriesOn; // whether a series is on
	// Plot data
    /**
     * Indexed as [series][sample][coordinate]; setSeriesCount carries over coordinates 0 and 1 of
     * each point.
     */
    private double[][][] plots; // coordinates of plotted points
	/**
	 * plotSize[s][i] is the size of point plots[s][i]. setPlots only grows it, so it may be longer
	 * than plots[s].
	 */
    private int[][] plotSize; // sizes of plotted points
    private int[] plotSize_all; // sizes of plotted points
    private int[] plotStyle; // styles of plotted points
    private String[][] plotLabels; // labels of plotted points
	// Plot label properties
    private boolean plotLabelsOn;
    private int plotLabelStyle;
    private int XRangeLabelStyle;
    private Hashtable XRangeLabels;
    private Hashtable XRangeLabelLinesOn;
    private Hashtable XRangeLabelColors;
    private Color XRangeLabelsColor;
    private Color[] seriesColors; // line colors
	// Range settings
  /**
   * The upper range of the X-axis.
   */
    private double XUpperRange; // upper X range
  /**
   * The lower range of the X-axis.
   */
    private double XLowerRange; // lower X range
    // Min-Max range
  /**
   * The upper range of the Y-axis.
   */
    private double YUpperRange; // upper Y range
  /**
   * The lower range of the Y-axis.
   */
    private double YLowerRange; // lower Y range
  /**
   * The current upper range of the X-axis.
   */
    private double XCurrentUpperRange;
  /**
   * The current lower range of the X-axis.
   */
    private double XCurrentLowerRange;
  /**
   * The current upper range of the Y-axis.
   */
    private double YCurrentUpperRange;
  /**
   * The current lower range of the Y-axis.
   */
    private double YCurrentLowerRange;
  /**
   * The number of decimals in the X-axis range labels.
   */
    private int XRangeDecimalCount; // count of digits after decimal point in scale labels
  /**
   * The number of decimals in the Y-axis range labels.
   */
    private int YRangeDecimalCount; // count of digits after decimal point in scale labels
  /**
   * The maximum number of X-axis value lines.
   */
    private int XMaxValueLineCount; // maximum value for X labels count
  /**
   * The maximum number of Y-axis value lines.
   */
    private int YMaxValueLineCount; // maximum value for Y labels count
  /**
   * Draw the X-axis or not.
   */
    private boolean XAxisOn;
  /**
   * Draw the Y-axis or not.
   */
    private boolean YAxisOn;
  /**
   * Whether the range is drawn or not.
   */
    private boolean[] rangeOn; // indexed by LEFT, RIGHT, TOP, BOTTOM
  /**
   * Show X-axis value lines or not.
   */
    private boolean XValueLinesOn;
  /**
   * Show Y-axis value lines or not.
   */
    private boolean YValueLinesOn;
  /**
   * The X-axis value lines color.
   */
    private Color XValueLinesColor;
  /**
   * The Y-axis value lines color.
   */
    private Color YValueLinesColor;
  /**
   * The color used for the range.
   */
    private Color[] rangeColor;
    // Target labels
  /**
   * Four tables keyed by the target line name. setTargetValueLine always adds or removes a key in
   * all four together, so getTargetLabel can read the value and style of any key present in one of
   * them.
   */
    private Hashtable targetsLabel;
    private Hashtable targetsValue;
    private Hashtable targetsColor;
    private Hashtable targetsStyle;
  /**
   * Where to place the target line labels.
   */
    private int targetLabelsPosition;
  /**
   * The chart background color.
   */
    private Color chartBackground;
  /**
   * The chart foreground color.
   */
    private Color chartForeground;
  /**
   * The color of the X-axis.
   */
    private Color XAxisColor;
  /**
   * The color of the Y-axis.
   */
    private Color YAxisColor;
    private double[] gridLines;
    private Color[] gridLineColors;
    private Dimension preferredSize;
    private boolean automaticRepaintOn;
    private boolean[] connectedLinesOn; // when a series is to be connected
    private int[] lineWidth;
  /**
   * Changing this through setLegendOn also zeroes the measured legend width so the legend is
   * measured again.
   */
    private boolean legendOn; // whether legend is on
    // Legend
  /**
   * Never negative; setLegendColumns turns negative input into 0, meaning one legend item per row.
   */
    private int legendColumns; // columns in legend
  /**
   * Only 0, 1, 2 or 3 can be stored; setLegendPosition throws for any other value.
   */
    private int legendPosition;
    private String[] legendLabels; // labels in legend
  /**
   * May be null or shorter than the series count; missing or null entries fall back to the series
   * color in getLegendColor.
   */
    private Color[] legendColors;
    private boolean[] legendSelection;
	// Mouse settings
  /**
   * The series/sample that the mouse is hovering on.
   */
    private int mouseOverSampleIndex;
    private int mouseOverSeriesIndex;
    private Vector listeners;
    private String[] seriesLabels; // label for each series
  /** The colors to use on the series labels.  */
    private Color[] seriesLabelColors; // color for each series label
	// Series label properties
  /** The style of the series labels. */
    private int seriesLabelStyle;
  /** If the series labels are drawn or not. */
    private boolean seriesLabelsOn;
	// Value label properties
  /** The style of the value labels. */
    private int valueLabelStyle;
  /** Draw the labels at each point on the X-axis or not. */
    private boolean[] XValueLabelsOn; // value label is on for samples on the X side
  /** Draw the labels at each point on the Y-axis or not. */
    private boolean[] YValueLabelsOn; // value label is on for samples on the Y side
    private int[] XValueDecimalCount; // count of digits after decimal point in X value labels
    private int[] YValueDecimalCount; // count of digits after decimal point in Y value labels
    private Hashtable labels;
  /** The fonts used for the label types. */
    private Hashtable labelFonts;
    private Hashtable labelAngles;
  /**
   * Only stored and returned here; setting it repaints even when the value is unchanged.
   */
    private boolean floatingOnLegendOn; // shows whether a legend should be over the plot
    private boolean displayVersionOn; // whether to display the version number
	// Other settings
    private String chartTitle;
    private boolean chartTitleOn;
  /** The available images. @see #addImage(String,Image). */
    private Hashtable images;
  /** The chartGrid image. @see #setGridImage(String). */
    private String gridImage;
  /**
   * Image names per legend item, grown on demand by setLegendImage; null entries mean no image.
   */
    private String[] legendImages;
    private String plotImage;
    private String[] plotImages_all;
  /** The inner insets of the graph. */
    private Insets graphInsets;
    /*------------------- grid adjustment -----------------*/
  /** Whether the grid is adjusted to the ranges, per side. */
    // adjustment flag for each grid edge, in the order LEFT, RIGHT, TOP, BOTTOM
    private boolean[] gridAdjustment;
    private int gridEdgeToAdjust;
    // Number formatting
    private Locale currentLocale;
    private String thousandsDelimiter;
    private Hashtable urlList;
    private boolean autoLabelSpacingOn;
    private boolean[] plotSortingOn;
    /*-------------- range adjustment support -------------*/
  /** Whether the range adjuster is on, per side. */
    private boolean[] rangeAdjusterOn;
    private Rectangle[] rangeAdjusterBounds;
    private boolean adjustingUpper;
    private boolean adjustingLower;
    private boolean slidingAdjuster;
    private int lastAdjusterClick;
    private int adjusterIndex;
    private static Cursor RESIZE_CURSOR;
    private static Cursor RESIZE_HOR_CURSOR;
    private static Cursor GRID_CURSOR_HORZ;
    private static Cursor GRID_CURSOR_VERT;
    private static Cursor HAND_CURSOR;
    private static Cursor DEFAULT_CURSOR;
    private Cursor old_cursor, new_cursor;
    Rectangle visibleLegend;
    private Rectangle verticalLegendScroller; // limits for scroller
    private Rectangle horizontalLegendScroller;
  /**
   * Scroll position of the legend, as a fraction 0..1 of how far it extends past visibleLegend.
   */
    private double verticalLegendFactor;
    private double horizontalLegendFactor; // legend scroll factor
    private boolean slidingVerticalLegend;
    private boolean slidingHorizontalLegend; // legend scroller selected
    boolean verticalLegendScrollerOn; // scroller drawn when necessary only
    boolean horizontalLegendScrollerOn;
    private boolean topLegendPushed;
    private boolean bottomLegendPushed;
    private boolean leftLegendPushed;
    private boolean rightLegendPushed; // legend scroller buttons
    private int[] legendRowHeight;
    private int[] legendColumnWidth;
    private int lastScrollerClick;
    /*------------------- zoom support --------------------*/
    private boolean zoomOn;
    /**
     * Null while no zoom box is shown.
     */
    private Rectangle mouseBox;
    private boolean zoomOutPushed;
    private int mousePressX;
    private int mousePressY;
    private NumberFormat numberFormatter;
    private Point mousePosition;
    private Rectangle graphBounds; // the plot really (without labels)
    private Rectangle currentBounds; // container around plot and labels
  /** The measured rectangle of the legend. */
    private Rectangle legend; // legend position
    private Rectangle[] legendBounds;
	/**
	 * Shared tracker; addImage registers every image under ID 0, so waitForAll also waits for
	 * images added earlier.
	 */
    private MediaTracker imageTracker;
    /**
     * Shared by the grid and zoom double-click tests.
     */
    private long lastClickTime;
    private int selectedSerie, selectedSample, lastSelectedSeries, lastSelectedSample;
    private Image offscreen; // double buffering image
    private Graphics external_gc;
    private boolean externalGraphicsOn;
    private Frame servletFrame;
    private Chart2 c2;
    private static final int DOUBLE_CLICK_TIME = 350; // milliseconds
	// Box size steps
    private final double[] STEPS = {1.0, 2.0, 2.5, 5.0};
    private static Color[] DEFAULT_SERIES_COLORS = {new Color(132, 130, 255), new Color(132, 32, 99),
            new Color(165, 227, 231), new Color(99, 0, 132), new Color(255, 130, 132), new Color(0, 130, 198),
            new Color(198, 195, 255), new Color(0, 0, 132), new Color(255, 0, 255), new Color(255, 255, 0),
            new Color(0, 255, 255), new Color(132, 0, 132), new Color(132, 0, 0), new Color(0, 130, 132),
            new Color(0, 0, 255), new Color(0, 207, 255), new Color(107, 255, 255), new Color(206, 255, 206),
            new Color(255, 255, 156), new Color(255, 255, 198)};
    // Angled label painting
    private Image rotateImage;
    private Image pixel_grabber_image;
    private Class bufferedImageClass;
    private Constructor bufferedImageConstructor;
    private boolean bufferedImageClass_tried_loading;
    private int TYPE_INT_RGB;

    /**
     * Constructs PlotterChart
     */
    public PlotterChart() {
        // The default chart has a single series.
        this(1);
    }

    /**
     * Constructs PlotterChart with the specified series count
     */
    public PlotterChart(int seriesCount) {

        // The formatter takes the default locale in effect when the chart is constructed.
        numberFormatter = NumberFormat.getInstance();

        // These cursors are static, so each new chart replaces the shared instances used by every
        // chart.
        RESIZE_CURSOR = new Cursor(Cursor.N_RESIZE_CURSOR);
        RESIZE_HOR_CURSOR = new Cursor(Cursor.E_RESIZE_CURSOR);
        HAND_CURSOR = new Cursor(Cursor.HAND_CURSOR);
        DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
        GRID_CURSOR_VERT = new Cursor(Cursor.N_RESIZE_CURSOR);
        GRID_CURSOR_HORZ = new Cursor(Cursor.E_RESIZE_CURSOR);
        old_cursor = null;
        new_cursor = DEFAULT_CURSOR;
        // The cursor is applied at once, before any mouse event arrives.
        setCursor(new_cursor);

        floatingOnLegendOn = true;

        // Any failure while creating Chart2 or setting its version, including an Error, is
        // rethrown as IllegalAccessError, so the chart is never built without it.
        try {
            c2 = new Chart2();
            c2.version = getVersion();
        } catch (Throwable t) {
            throw new IllegalAccessError("No valid license");
        }

        // Enabling these masks lets the component receive component, mouse and mouse-motion events
        // through its own event processing even when no listener is registered.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);

        // A negative series count throws NegativeArraySizeException here. Unlike setSeriesCount,
        // the constructor does not raise a count of 0 to 1.
        seriesOn = new boolean[seriesCount];
        plots = new double[seriesCount][0][3];
        plotSize = new int[seriesCount][0];
        plotSize_all = new int[seriesCount];
        plotStyle = new int[seriesCount];
        plotLabels = new String[seriesCount][0];
        plotLabelsOn = false;
        plotLabelStyle = BELOW_AND_FLOATING;
        XRangeLabels = new Hashtable();
        XRangeLabelLinesOn = new Hashtable();
        XRangeLabelColors = new Hashtable();
        XRangeLabelStyle = BELOW;
        connectedLinesOn = new boolean[seriesCount];
        lineWidth = new int[seriesCount];
        plotSortingOn = new boolean[seriesCount];
        // Each series starts visible, drawn as filled circles with line width 1 and sorting on;
        // connected lines stay off.
        for (int i = 0; i < seriesCount; i++) {
            seriesOn[i] = true;
            plotStyle[i] = PLOT_STYLE_CIRCLE_FILLED;
            lineWidth[i] = 1;
            plotSortingOn[i] = true;
        }
        plotImages_all = new String[seriesCount];
        setSeriesColors(null);
        legendSelection = new boolean[seriesCount];
        labels = new Hashtable();
        labelFonts = new Hashtable();
        labelAngles = new Hashtable();
        images = new Hashtable();
        imageTracker = new MediaTracker(this);
        graphInsets = new Insets(-1, -1, -1, -1);
        gridAdjustment = new boolean[4];
        gridEdgeToAdjust = -1;
        urlList = new Hashtable();
        autoLabelSpacingOn = false;
        seriesLabels = new String[seriesCount];
        seriesLabelColors = new Color[seriesCount];
        XValueLabelsOn = new boolean[seriesCount];
        YValueLabelsOn = new boolean[seriesCount];
        XValueDecimalCount = new int[seriesCount];
        YValueDecimalCount = new int[seriesCount];
        preferredSize = new Dimension(300, 200);
        automaticRepaintOn = true;
        selectedSerie = -1;
        selectedSample = -1;
        listeners = new Vector();
        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;

        XUpperRange = 100;
        YUpperRange = 100;

        XCurrentUpperRange = 100;
        YCurrentUpperRange = 100;

        XAxisOn = true;
        YAxisOn = true;

        rangeOn = new boolean[4];
        rangeOn[LEFT] = true;
        rangeOn[BOTTOM] = true;
        rangeColor = new Color[4];

        // Integer.MAX_VALUE leaves the number of value lines with no practical cap.
        XMaxValueLineCount = Integer.MAX_VALUE;
        YMaxValueLineCount = Integer.MAX_VALUE;

        rangeAdjusterOn = new boolean[4];
        // Only the RIGHT and BOTTOM adjusters get bounds; the LEFT and TOP entries stay null.
        rangeAdjusterBounds = new Rectangle[4];
        rangeAdjusterBounds[RIGHT] = new Rectangle();
        rangeAdjusterBounds[BOTTOM] = new Rectangle();
        adjusterIndex = -1;

        XValueLinesOn = true;
        YValueLinesOn = true;

        targetsLabel = new Hashtable();
        targetsValue = new Hashtable();
        targetsColor = new Hashtable();
        targetsStyle = new Hashtable();

        legend = new Rectangle();
        legendOn = false;
        visibleLegend = new Rectangle();
        verticalLegendScroller = new Rectangle();
        horizontalLegendScroller = new Rectangle();
        legendPosition = RIGHT;
        legendLabels = null;

        mousePosition = new Point();

        mousePressX = -1;
        mousePressY = -1;

        setBackground(new Color(231, 221, 231));
        setFont(new Font("Arial", Font.PLAIN, 11));
        setFont("titleFont", new Font("Arial", Font.BOLD, 14));
        setFont("plotLabelFont", new Font("Arial", Font.PLAIN, 11));
        chartBackground = Color.white;
        chartForeground = new Color(128, 128, 128);
        setForeground(Color.black);
        setBackground(new Color(231, 221, 231));

        // Until this line the field holds 0, so anything earlier in this constructor that reads
        // getSeriesCount() sees 0.
        this.seriesCount = seriesCount;

        chartTitle = null;
        chartTitleOn = false;
        // Sets the current size; the preferredSize field above is a separate Dimension with the
        // same 300 by 200 value.
        setSize(300, 200);

    }

    /**
     * Resets the chart to its initial configuration with a single series.
     */
    public void reset() {
        // Always drops back to one series, whatever count the chart was built with. The per-series
        // arrays are reallocated at length 1, and all earlier points and labels are discarded.
        seriesCount = 1;
        plots = new double[seriesCount][0][3];
        plotSize = new int[seriesCount][0];
        plotSize_all = new int[seriesCount];
        plotLabels = new String[seriesCount][0];
        plotLabelsOn = false;
        plotLabelStyle = BELOW_AND_FLOATING;
        // These tables are cleared in place rather than replaced, so the same Hashtable objects
        // stay in use.
        XRangeLabels.clear();
        XRangeLabelLinesOn.clear();
        XRangeLabelColors.clear();
        XRangeLabelStyle = BELOW;
        lineWidth = new int[1];
        connectedLinesOn = new boolean[1];
        seriesOn = new boolean[1];
        plotSortingOn = new boolean[1];
        plotStyle = new int[seriesCount];
        lineWidth[0] = 1;
        seriesOn[0] = true;
        plotSortingOn[0] = true;
        plotStyle[0] = PLOT_STYLE_CIRCLE_FILLED;
        plotImages_all = new String[seriesCount];
        setSeriesColors(null);
        legendSelection = new boolean[seriesCount];
        seriesLabels = new String[seriesCount];
        floatingOnLegendOn = true;
        displayVersionOn = false;
        images.clear();
        // Images registered with the previous tracker are no longer tracked by this chart.
        imageTracker = new MediaTracker(this);
        graphInsets = new Insets(-1, -1, -1, -1);
        gridAdjustment = new boolean[4];
        gridEdgeToAdjust = -1;
        preferredSize = new Dimension(300, 200);
        automaticRepaintOn = true;
        selectedSerie = -1;
        selectedSample = -1;
        // A new vector replaces the old one, so a reset drops every registered listener.
        listeners = new Vector();
        labels.clear();
        labelFonts.clear();
        labelAngles.clear();
        mouseOverSampleIndex = -1;
        mouseOverSeriesIndex = -1;
        urlList.clear();
        autoLabelSpacingOn = false;

        XUpperRange = 100;
        YUpperRange = 100;

        XCurrentUpperRange = 100;
        YCurrentUpperRange = 100;
        XLowerRange = YLowerRange = XCurrentLowerRange = YCurrentLowerRange = 0;
        XRangeDecimalCount = YRangeDecimalCount = 0;

        XAxisOn = true;
        YAxisOn = true;

        rangeOn = new boolean[4];
        rangeOn[LEFT] = true;
        rangeOn[BOTTOM] = true;
        rangeColor = new Color[4];

        XMaxValueLineCount = Integer.MAX_VALUE;
        YMaxValueLineCount = Integer.MAX_VALUE;

        rangeAdjusterOn = new boolean[4];
        // As in the constructor, only the RIGHT and BOTTOM adjusters get bounds.
        rangeAdjusterBounds = new Rectangle[4];
        rangeAdjusterBounds[RIGHT] = new Rectangle();
        rangeAdjusterBounds[BOTTOM] = new Rectangle();
        adjusterIndex = -1;

        XValueLinesOn = true;
        YValueLinesOn = true;

        targetsLabel.clear();
        targetsValue.clear();
        targetsColor.clear();
        targetsStyle.clear();

        gridLines = null;
        gridLineColors = null;

        seriesLabels = new String[seriesCount];
        seriesLabelColors = new Color[seriesCount];

        XValueLabelsOn = new boolean[seriesCount];
        YValueLabelsOn = new boolean[seriesCount];

        XValueDecimalCount = new int[seriesCount];
        YValueDecimalCount = new int[seriesCount];

        legend = new Rectangle();
        legendOn = false;
        visibleLegend = new Rectangle();
        verticalLegendScroller = new Rectangle();
        horizontalLegendScroller = new Rectangle();
        legendPosition = RIGHT;
        legendLabels = null;

        mousePosition = new Point();

        mousePressX = -1;
        mousePressY = -1;

        setBackground(new Color(231, 221, 231));
        setFont(new Font("Arial", Font.PLAIN, 11));
        setFont("titleFont", new Font("Arial", Font.BOLD, 14));
        chartBackground = Color.white;
        chartForeground = new Color(128, 128, 128);
        setForeground(Color.black);
        setBackground(new Color(231, 221, 231));

        chartTitle = null;
        chartTitleOn = false;

        // Clears any locale set on the chart.
        setLocale(null);
    }

    /**
     * Sets the count of the series (at least 1).
     * Ensures that the labels, plots and other settings of the
     * series that still exist are kept.
     */
    public void setSeriesCount(int seriesCount) {
        if (seriesCount != getSeriesCount()) {
            // Counts below 1 are raised to 1, so every per-series array keeps at least one slot.
            // The check above compares the requested value, so asking for 0 while the count is
            // already 1 still rebuilds the arrays at the same size.
            this.seriesCount = Math.max(1, seriesCount);

            double[][][] newPlots = new double[this.seriesCount][][];
            for (int i = 0; i < this.seriesCount; i++) {
                // Series that survive the resize keep their points; series beyond the old count
                // start with no points.
                if (i < plots.length) {
                    newPlots[i] = new double[plots[i].length][2];
                    for (int j = 0; j < plots[i].length; j++) {
                        newPlots[i][j][0] = plots[i][j][0];
                        newPlots[i][j][1] = plots[i][j][1];
                    }
                } else {
                    newPlots[i] = new double[0][2];
                }
            }
            plots = newPlots;

            int[][] newPlotSize = new int[this.seriesCount][];
            for (int i = 0; i < this.seriesCount; i++) {
                if (i < plotSize.length) {
                    newPlotSize[i] = new int[plotSize[i].length];
                    System.arraycopy(plotSize[i], 0, newPlotSize[i], 0, plotSize[i].length);
                } else {
                    newPlotSize[i] = new int[0];
                }
            }
            plotSize = newPlotSize;

            String[][] newPlotLabels = new String[this.seriesCount][];
            for (int i = 0; i < this.seriesCount; i++) {
                if (i < plotLabels.length) {
                    newPlotLabels[i] = new String[plotLabels[i].length];
                    System.arraycopy(plotLabels[i], 0, newPlotLabels[i], 0, plotLabels[i].length);
                } else {
                    newPlotLabels[i] = new String[0];
                }
            }
            plotLabels = newPlotLabels;

            boolean[] newSeriesOn = new boolean[this.seriesCount];
            int[] newPlotSize_all = new int[this.seriesCount];
            int[] newLineWidth = new int[this.seriesCount];
            int[] newPlotStyle = new int[this.seriesCount];
            boolean[] newConnectedLinesOn = new boolean[this.seriesCount];
            boolean[] newPlotSortingOn = new boolean[this.seriesCount];
            String[] newSeriesLabels = new String[this.seriesCount];
            Color[] newSeriesLabelColors = new Color[this.seriesCount];
            boolean[] newXValueLabelsOn = new boolean[this.seriesCount];
            boolean[] newYValueLabelsOn = new boolean[this.seriesCount];
            int[] newXValueDecimalCount = new int[this.seriesCount];
            int[] newYValueDecimalCount = new int[this.seriesCount];
            // Each copy is limited to the shorter of the old and new lengths. Shrinking drops the
            // settings of removed series, and growing leaves the new slots at false, 0 or null
            // until the loop below.
            System.arraycopy(seriesOn, 0, newSeriesOn, 0, Math.min(seriesOn.length, newSeriesOn.length));
            System.arraycopy(plotSize_all, 0, newPlotSize_all, 0, Math.min(plotSize_all.length, newPlotSize_all.length));
            System.arraycopy(plotStyle, 0, newPlotStyle, 0, Math.min(plotStyle.length, newPlotStyle.length));
            System.arraycopy(lineWidth, 0, newLineWidth, 0, Math.min(lineWidth.length, newLineWidth.length));
            System.arraycopy(connectedLinesOn, 0, newConnectedLinesOn, 0, Math.min(connectedLinesOn.length, newConnectedLinesOn.length));
            System.arraycopy(plotSortingOn, 0, newPlotSortingOn, 0, Math.min(plotSortingOn.length, newPlotSortingOn.length));
            System.arraycopy(seriesLabels, 0, newSeriesLabels, 0, Math.min(seriesLabels.length, newSeriesLabels.length));
            System.arraycopy(seriesLabelColors, 0, newSeriesLabelColors, 0, Math.min(seriesLabelColors.length, newSeriesLabelColors.length));
            System.arraycopy(XValueLabelsOn, 0, newXValueLabelsOn, 0, Math.min(XValueLabelsOn.length, newXValueLabelsOn.length));
            System.arraycopy(YValueLabelsOn, 0, newYValueLabelsOn, 0, Math.min(YValueLabelsOn.length, newYValueLabelsOn.length));
            System.arraycopy(XValueDecimalCount, 0, newXValueDecimalCount, 0, Math.min(XValueDecimalCount.length, newXValueDecimalCount.length));
            System.arraycopy(YValueDecimalCount, 0, newYValueDecimalCount, 0, Math.min(YValueDecimalCount.length, newYValueDecimalCount.length));
            // Starts at the old length, so only newly added series get the defaults, and series
            // kept from before keep their own settings. When the count shrinks, this loop does not
            // run.
            for (int i = plotSize_all.length; i < newPlotSize_all.length; i++) {
                newSeriesOn[i] = true;
                newPlotSortingOn[i] = true;
                newPlotSize_all[i] = 0;
                newPlotStyle[i] = PLOT_STYLE_CIRCLE_FILLED;
                newLineWidth[i] = 1;
            }
            seriesOn = newSeriesOn;
            plotSize_all = newPlotSize_all;
            plotStyle = newPlotStyle;
            lineWidth = newLineWidth;
            connectedLinesOn = newConnectedLinesOn;
            plotSortingOn = newPlotSortingOn;
            seriesLabels = newSeriesLabels;
            seriesLabelColors = newSeriesLabelColors;
            XValueLabelsOn = newXValueLabelsOn;
            YValueLabelsOn = newYValueLabelsOn;
            XValueDecimalCount = newXValueDecimalCount;
            YValueDecimalCount = newYValueDecimalCount;
            // The selection flags are resized to match the legend label count and keep the flags
            // of labels that still exist. When the lengths already match, the array is left as is.
            String[] legendLabels = getLegendLabels();
            if (legendSelection.length != legendLabels.length) {
                boolean[] newLegendSelection = new boolean[legendLabels.length];
                System.arraycopy(legendSelection, 0, newLegendSelection, 0, Math.min(legendSelection.length, newLegendSelection.length));
                legendSelection = newLegendSelection;
            }
            if (selectedSerie >= this.seriesCount) selectedSerie = selectedSample = -1;
            autoRepaint();
        }
    }

    /**
     * Sets all series on/off.
     * @param visible If true, makes all series visible, otherwise hides all series.
     */
    public void setSeriesOn(boolean visible) {
        // Each series goes through the indexed setter, so a repaint is requested once per series.
        for (int i = 0; i < seriesOn.length; i++) setSeriesOn(i, visible);
    }

    /**
     * Sets the specified series on/off.
     * @param index Is used to access the series. It ranges from 0 to series count -1.
     * @param visible If true, makes the series visible, otherwise hides it.
     * @exception java.lang.IllegalArgumentException The specified series does not exist. Only if the index is out of bounds.
     */
    public void setSeriesOn(int index, boolean visible) {
        // An out-of-range index is rethrown as IllegalArgumentException. The flag array is left
        // unchanged and no repaint is requested.
        try {
            seriesOn[index] = visible;
        } catch (IndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Invalid series: " + index);
        }
        autoRepaint();
    }

    /**
     * Returns if a series is on/off.
     * @param index Is used to access the series. It ranges from 0 to series count -1.
     * @exception java.lang.IllegalArgumentException The specified series does not exist. Only if the index is out of bounds.
     */
    public boolean isSeriesOn(int index) {
        // Same index rule as the setter: out-of-range indexes become IllegalArgumentException.
        try {
            return seriesOn[index];
        } catch (IndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("Invalid series: " + index);
        }
    }

    /**
     * Sets the chart title.
     */
    public void setTitle(String title) {
        // Unlike setTitleOn, this requests a repaint even when the title is unchanged.
        chartTitle = title;
        autoRepaint();
    }

    /**
     * Returns the chart title.
     * @return The chart title.
     */
    public String getTitle() {
        return chartTitle;
    }

    /**
     * Enables/disables the chart title on display.
     */
    public void setTitleOn(boolean flag) {
        // Repaints only when the flag actually changes.
        if (flag != chartTitleOn) {
            chartTitleOn = flag;
            autoRepaint();
        }
    }

    /**
     * Returns whether chart title is on display.
     */
    public boolean isTitleOn() {
        return chartTitleOn;
    }

    /**
     * Returns the series count for this plot
     */
    public int getSeriesCount() {
        return seriesCount;
    }

	/**
	 * Create a plot set.
	 * @param series the zero-based series.
	 * @param values the x,y pairs of values.
	 * @see #setPlots(int, double[][], int[])
	 * @see #getPlots(int)
	 */
	public void setPlots(int series, double[][] values) 
	{
		setPlots(series, values,0);
	}
	
	/**
	 * Create a plot series. If sorting on, the plot series
	 * are sorted automatically.
	 * @param series the zero-based plot series.
	 * @param values the x,y pairs of values.
	 * @param size the size of the samples (points) of the series.
	 * @see #setPlots(int, double[][])
	 * @see #getPlots(int)
	 */
	public void setPlots(int series, double[][] values, int size) 
	{
		// Java already zero-fills new int arrays. All-zero sizes keep the existing per-point
		// sizes, and the single size goes to plotSize_all instead.
		int[] sizes = new int[ values.length ];
		for (int i=0; i < sizes.length; i++ ) { sizes[i] = 0; }
		setPlots( series, values, sizes );
		plotSize_all[ series ] = size;
	}
		
	/**
	 * Create a plot series.
	 * @param series the zero-based plot series.
	 * @param values the x,y pairs of values.
	 * @param sizes an array of sizes for each sample.
	 * @see #setPlots(int, double[][])
	 * @see #getPlots(int)
	 */
	public void setPlots(int series, double[][] values, int[] sizes) 
	{
		if (values == null || series >= getSeriesCount() || series < 0)  {
			return;
		}
		// A null sizes array gives sizeCount 0, so no per-point size changes.
		int sizeCount = (sizes != null) ? sizes.length : 0;

		// [x,y,size] - tag each value with its size so the sizes stay
		// associated with the sorted values.
		double[][] sorted = new double[ values.length ][3];															
		for (int i=0; i < values.length; i++) {
			sorted[i][0] = values[i][0];
			sorted[i][1] = values[i][1];
			if (sizes != null && i < sizes.length) {
				sorted[i][2] = sizes[i];
			}
		}
																				
		// Sorting the tagged copy moves each [x,y] row and its size together. With sorting off,
		// the rows keep the caller's order, and setPlot's ordered insertion only keeps x ascending
		// if they already are.
		if (plotSortingOn[series]) {
			qsort(series, sorted, 0, sorted.length-1);
		}
		// A fresh array is built, so the caller's values array is not kept. All earlier rows of
		// this series are dropped.
		plots[series] = new double[values.length][2];
		
		// Check if we need grow to accommodate sizes values.
		if (values.length > plotSize[series].length || sizeCount > plotSize[series].length) {
			int[] grownPlotSize = new int[ Math.max(values.length,sizeCount) ];
			System.arraycopy( plotSize[series], 0, grownPlotSize, 0, plotSize[series].length );
			plotSize[series] = grownPlotSize;
		}

		// set the sorted plots values
		for (int i=0; i < values.length; i++) {
			plots[series][i][0] = sorted[i][0];
			plots[series][i][1] = sorted[i][1];
		}
		
		// Overlay the sizes onto the existing sizes; sizes of 0 keep the
		// existing value.
		for (int i=0; i < sorted.length; i++) {
			// Only positive sizes overwrite a stored size. A size of 0, which setPlots(int,
			// double[][], int) passes for every point, or a negative size leaves the stored
			// per-point size as it was, as does a row that was given no size.
			if (sorted[i][2] > 0) {
				// The size travelled through the sort as a double. Every int is exactly
				// representable as a double, so this cast gives back the original value, e.g. 7 ->
				// 7.0 -> 7.
				plotSize[series][i] = (int)sorted[i][2];
			}
		}
				
		autoRepaint();
	}

	/**
	 * Get a specific plot series.
	 * @param series the zero-based plot series.
	 * @return the x,y pairs of values
	 */
	public double[][] getPlots(int series) 
	{
		if (plots == null) return null;
		try {
			// Returns the stored array, not a copy, so edits by the caller change the chart's
			// data. A negative or too-large series is reported as IllegalArgumentException.
			return plots[series];
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+series);
		}
	}
	
	/**
	 * Add a plot sample to a series.
	 * @param series zero-based plot series
	 * @param x sample x value
	 * @param y sample y value
	 * @see #setPlot(int, double, double, int)
	 */
	public void setPlot(int series, double x, double y)
	{
		setPlot(series, x, y, 0 );
	}
	
	/**
	 * Add a plot sample to a series.
	 * @param series zero-based plot series
	 * @param x sample x value
	 * @param y sample y value
	 * @param size the size of the sample.
	 * @see #setPlots(int, double[][], int)
	 */
	public void setPlot(int series, double x, double y, int size)
	{
		if (plots == null) {
			return;
		}
		if (series >= plots.length || series < 0) {
			throw new IllegalArgumentException("Invalid series: "+series);
		}
		
		double[][] series_plots = plots[series];
		int[] series_sizes = plotSize[series];
		// An empty series gets a one-row array. Any per-point sizes already stored for it are
		// replaced by the single new size.
		if (series_plots.length == 0) {
			series_plots = new double[1][2];
			series_sizes = new int[1];
			series_plots[0][0] = x;
			series_plots[0][1] = y;
			series_sizes[0] = size;
		}
		else {
			// Stops at the first row whose x is larger than the new one and inserts there, so x
			// stays ascending. An equal x replaces that row's y and size instead of adding a
			// duplicate. This only keeps the order if the existing rows are already ascending.
			int i;
			for (i=0; i < series_plots.length; i++) {
				if (x < series_plots[i][0]) {
					double[][] grownPlots = new double[series_plots.length+1][2];
					System.arraycopy(series_plots, 0, grownPlots, 0, i);
					grownPlots[i][0] = x;
					grownPlots[i][1] = y;
					System.arraycopy(series_plots, i, grownPlots, i+1, 
						series_plots.length-i);
					series_plots = grownPlots;

					// Sizes are shifted at the same index as the rows so plotSize[series][i] keeps
					// matching plots[series][i].
					int[] grownSizes = new int[series_sizes.length+1];
					System.arraycopy(series_sizes, 0, grownSizes, 0, i);
					grownSizes[i] = size;
					System.arraycopy(series_sizes, i, grownSizes, i+1, 
						series_sizes.length-i);
					series_sizes = grownSizes;
					break;
				}
				else if (x == series_plots[i][0]) {
					series_plots[i][1] = y;
					series_sizes[i] = size;
					break;
				}
			}
			// This holds only when the loop neither inserted nor replaced, i.e. x is above every
			// existing x. E.g. rows at x 1,3 and a new x of 5 give 1,3,5.
			if (i == series_plots.length) {
				double[][] grownPlots = new double[series_plots.length+1][2];
				System.arraycopy(series_plots, 0, grownPlots, 0, series_plots.length);
				grownPlots[series_plots.length][0] = x;
				grownPlots[series_plots.length][1] = y;
				series_plots = grownPlots;

				int[] grownSizes = new int[series_sizes.length+1];
				System.arraycopy(series_sizes, 0, grownSizes, 0, series_sizes.length);
				grownSizes[series_plots.length-1] = size;
				series_sizes = grownSizes;
			}
		}
		// Rows and sizes are stored together so they stay aligned after a grow.
		plots[series] = series_plots;
		plotSize[series] = series_sizes;
		autoRepaint();
	}

	/**
	 * Set the size of each plot point.
	 * @param size the size.
	 * @param series the zero-based series. -1 for all series.
	 */
	public void setPlotSize(int series, int size)
	{
		try {
			// -1 sets every series. Any other negative index fails in the array access and is
			// reported as IllegalArgumentException.
			if (series == -1) {
				for (int i=0; i < plotSize_all.length; i++) {
					plotSize_all[i] = size;
				}
			} else {
				plotSize_all[series] = size;
			}
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+series);
		}
		autoRepaint();
	}
	/**
	 * Set the plot sizes for each plot.
	 * @param sizes array of plot sizes
	 * @param series the zero-based series. -1 for all series.
	 */
	public void setPlotSize(int series, int[] sizes)
	{
		if (sizes == null) {
			return;
		}
		try {
			if (series == -1) {
				for (int i=0; i < plotSize.length; i++) {
				
					// grow the size array as required.
					if (sizes.length > plotSize[i].length) {
						plotSize[i] = new int[ sizes.length ];
					}
					System.arraycopy( sizes, 0, plotSize[i], 0, sizes.length );
				} 
			} else {				
				// grow the size array as required.
				if (sizes.length > plotSize[series].length) {
					plotSize[series] = new int[ sizes.length ];
				}
				System.arraycopy( sizes, 0, plotSize[series], 0, sizes.length );
			}
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+series);
		}
		autoRepaint();
	}

	/**
	 * Get the plot samples size.
	 * @param series the series.
	 * @return the plot samples size.
	 */
	public int getPlotSize(int series)
	{
		try {
			return plotSize_all[series];
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+series);
		}
	}

	/**
	 * Set the plot samples labels at the top of each plot sample.
	 * @param labels the labels.
	 * @param series the zero-based series.
	 * @see #getPlotLabels(int)
	 */
	public void setPlotLabels(int series, String[] labels)
	{
		if (labels == null) return;
		try {
				// grow the plot labels array as required.
				if (labels.length > plotLabels[series].length) {
					plotLabels[series] = new String[ labels.length ];
				}
				System.arraycopy(labels, 0, plotLabels[series], 0, labels.length );
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+series);
		}
		// The angled label cache is cleared after label text changes, as setXRangeLabels and
		// setSeriesLabels also do.
		Chart.getAngledLabelCache().clear();
		autoRepaint();
	}

	/**
	 * Get the plot samples label for the given series.
	 * @param series the series.
	 * @return the labels -- String[0] if there are no labels.
	 * @see #setPlotLabels(int, String[])
	 */
	public String[] getPlotLabels( int series )
	{
		try {
			// Returns the stored array. An unset or out-of-range series yields an empty array
			// rather than an exception.
			if (plotLabels != null && plotLabels[series] != null) {
				return plotLabels[series];
			}
		}
		catch (IndexOutOfBoundsException ex) {
		}
		return new String[0];
	}

	/**
	 * Allow sorting or not on the series values of a specific series.
	 * @param series zero-based series to set the flag of, or -1 for all series.
	 * @param sortingOn true for ON.
	 */
	public void setPlotSortingOn(int series, boolean sortingOn)
	{
		// Any negative series, not only -1, sets all series, and a series past the end is ignored.
		// There is no repaint: the flag only affects later setPlots calls, and existing rows are
		// not re-sorted.
		if (series >= 0 && series < plotSortingOn.length ) {
			plotSortingOn[series] = sortingOn;
		} 
		else if (series < 0 ) {
			for (int i=0; i < plotSortingOn.length; i++) {
				plotSortingOn[i] = sortingOn;
			}
		}
	}

	/**
	 * Get the value of the flag which determines if series values are sorted or not.
	 * @param series series.
	 * @return true if plot series sorting is on; false if not.
	 */
	public boolean isPlotSortingOn(int series)
	{
		if (series < 0 || series >= plots.length) return false;
			
		return plotSortingOn[series];
	}
	/**
	 * Set an optional label for the x value range.<p>
	 * For example: 2, "Feb".
	 * @param XRangeLabel the x value range.
	 * @param label label string
	 */
	public void setXRangeLabel( double XRangeLabel, String label )
	{
		// Double keys compare by bit pattern, so 0.0 and -0.0 are separate entries while NaN
		// matches NaN.
		Double key = new Double( XRangeLabel );
		XRangeLabels.remove( key );
		if (label != null) {
			XRangeLabels.put( new Double(XRangeLabel), label );
		}
		autoRepaint();
	}
	/**
	 * Get the x value range label.
	 * @param XRangeLabel the x value range.
	 * @return String the label or null if not set.
	 * @see #setXRangeLabel( double, String )
	 */
	public String getXRangeLabel( double XRangeLabel )
	{
		return (String)XRangeLabels.get( new Double(XRangeLabel) );
	}
	/**
	 * Turn the x range label line on or off.
	 * @param XRangeLabel the x value range.
	 * @param xrangeLabelLineOn true to turn on.
	 */
	public void setXRangeLabelLineOn( double XRangeLabel, boolean xrangeLabelLineOn )
	{
		Double key = new Double(XRangeLabel);
		XRangeLabelLinesOn.remove( key );
		// The entry is always stored, even for true, although an absent entry already reads as
		// true.
		XRangeLabelLinesOn.put( new Double(XRangeLabel), new Boolean(xrangeLabelLineOn) );
		autoRepaint();
	}
	/**
	 * Get the XRangeLabel line is on or off.
	 * @param XRangeLabel the x value range.
	 * @return true if XRangeLabel line is on -- default is true.
	 */
	public boolean getXRangeLabelLineOn( double XRangeLabel )
	{
		Boolean visible = (Boolean)XRangeLabelLinesOn.get( new Double(XRangeLabel) );
		if (visible == null) {
			return true;
		}
		return visible.booleanValue();
	}
	/**
	 * Set a color for the x value range label.
	 * @param XRangeLabel the x value range.
	 * @param color the color.
	 */
	public void setXRangeLabelColor(double XRangeLabel, Color color )
	{
		Double key = new Double(XRangeLabel);
		XRangeLabelColors.remove( key );
		if (color != null) {
			XRangeLabelColors.put( new Double(XRangeLabel), color );
		}
		autoRepaint();
	}

	/**
	 * Get the java.awt.Color for the x value range label.
	 * @param XRangeLabel the x value range.
	 * @return java.awt.Color for the x value range label.
	 */
	public Color getXRangeLabelColor(double XRangeLabel )
	{
		return (Color)XRangeLabelColors.get( new Double(XRangeLabel) );
	}
    /**
	 * Set the default color for all x value range labels.
	 * @param color the default color
	 */
	public void setXRangeLabelsColor(Color color)
	{
		XRangeLabelsColor = color;
		autoRepaint();
	}
	/**
	 * Get the default x value range labels color.
	 * @return the default x value range labels color.
	 */
	public Color getXRangeLabelsColor()
	{
		// Without a default color the component's foreground is used, so it follows setForeground.
		return (XRangeLabelsColor!=null) ? XRangeLabelsColor : getForeground();
	}


    /**
	 * Set all x value range labels. Values not setup are NOT deleted unless their values
	 * are null. If either array is null all x value range labels are removed.
	 * @param XRangeLabels the x value range values.
	 * @param labels label pertaining to each corresponding x value labels[i] for values[i].
	 */
	public void setXRangeLabels( double[] XRangeLabels, String[] labels )
	{
		// Either array being null clears every x range label. Otherwise only the first
		// min(lengths) pairs are applied, e.g. 3 values and 2 labels update 2 entries, and keys
		// not listed are kept.
		if (XRangeLabels == null || labels == null) {
			this.XRangeLabels.clear();
			return;
		}
		for (int i=0; i < Math.min(XRangeLabels.length, labels.length); i++) {
			Double key = new Double(XRangeLabels[i]);
			this.XRangeLabels.remove(key);
			if (labels[i] != null) {
				this.XRangeLabels.put(key, labels[i] );
			}
		}
		Chart.getAngledLabelCache().clear();
		autoRepaint();
	}

	/**
	 * Get the x value positions for the x value label ranges set by the application,
	 * sorted in ascending order.
	 * @return the x value positions for the x value label ranges setup.
	 */
	public double[] getXRangeLabelsPos( )
	{
		// Rows are three wide to match the [x,y,size] layout that setPlots hands to qsort. The key
		// is unboxed to double and fills columns 0 and 1.
		double[][] x = new double[XRangeLabels.size()][3];

		// sort the x ranges
		Enumeration keys = XRangeLabels.keys();
		for (int i=0; keys.hasMoreElements(); ) {
			Double key = (Double)keys.nextElement();
			x[i][0] = key;
			x[i++][1] = key;
		}
		qsort(-1, x, 0, x.length-1);
		
		// copy the actual x positions
		double[] XRanges = new double[x.length];
		for (int i=0; i < XRanges.length; ) {
			XRanges[i] = x[i++][0];
		}
		return XRanges;
	}

	/**
	 * Get the x value range labels setup.
	 * @return the x value range labels.
	 */
	public String[] getXRangeLabels( )
	{
		String[] labels = new String[XRangeLabels.size()];
		int i = 0;
		// Order follows Hashtable enumeration, not x order, so index i here need not pair with
		// index i of getXRangeLabelsPos.
		for (Enumeration k = XRangeLabels.elements(); k.hasMoreElements();){
			labels[i++] = (String)k.nextElement();
		}
		return labels;
	}

	/**
	 * Set the line visibility for all x value range labels.
	 * @param XRangeLabels the x value range values.
	 * @param XRangeLabelLinesVisible true for x value range label line visibility pertaining
	 *              to each corresponding x value XRangeLabelLinesVisible[i] for values[i].
	 */
	public void setXRangeLabelLinesOn( double[] XRangeLabels,
			boolean[] XRangeLabelLinesVisible )
	{
		if (XRangeLabels == null || XRangeLabelLinesVisible == null) {
			this.XRangeLabelLinesOn.clear();
			return;
		}
		for (int i=0; i < Math.min(XRangeLabels.length, XRangeLabelLinesVisible.length); i++) {
			Double key = new Double(XRangeLabels[i]);
			XRangeLabelLinesOn.remove(key);
			XRangeLabelLinesOn.put( key, new Boolean(XRangeLabelLinesVisible[i]) );
		}
		autoRepaint();
	}

	/**
	 * Get the x value range label line visibility setup.
	 * @return the x value range label line visibilities.
	 */
	public boolean[] getXRangeLabelLinesOn()
	{
		boolean[] linesOn = new boolean[XRangeLabelLinesOn.size()];
		int i = 0;
		// Same Hashtable enumeration order, and the x values these belong to are not returned.
		for (Enumeration k = XRangeLabelLinesOn.elements(); k.hasMoreElements(); ){
			Boolean visible = (Boolean)k.nextElement();
			linesOn[i++] = visible.booleanValue();
		}
		return linesOn;
	}

	/**
	 * Set the color for all x value range labels.
	 * @param XRangeLabels the x value range values.
	 * @param XRangeLabelColors color for each corresponding x value XRangeLabelColors[i]
	 *            for values[i].
	 */
	public void setXRangeLabelColors( double[] XRangeLabels, Color[] XRangeLabelColors )
	{
		if (XRangeLabels == null || XRangeLabelColors == null) {
			this.XRangeLabelColors.clear();
			return;
		}
		for (int i=0; i < Math.min(XRangeLabels.length, XRangeLabelColors.length); i++) {
			Double key = new Double(XRangeLabels[i]);
			this.XRangeLabelColors.remove(key);
			if (XRangeLabelColors[i] != null) {
				this.XRangeLabelColors.put(key, XRangeLabelColors[i] );
			}
		}
		autoRepaint();
	}

	/**
	 * Get all x value range label colors setup.
	 * @return the x value range label colors.
	 */
	public Color[] getXRangeLabelColors( )
	{
		Color[] colors = new Color[XRangeLabelColors.size()];
		int i = 0;
		for (Enumeration k = XRangeLabelColors.elements(); k.hasMoreElements(); ){
			colors[i++] = (Color)k.nextElement();
		}
		return colors;
	}

	/**
	 * Set the style in which to show the ranges for the x value range labels.
	 * @param XRangeLabelStyle the style.
	 */
	public void setXRangeLabelStyle(int XRangeLabelStyle)
	{
		// Repaints only when the style actually changes.
		if (this.XRangeLabelStyle != XRangeLabelStyle) {
			this.XRangeLabelStyle = XRangeLabelStyle;
			this.autoRepaint();
		}
	}
	/**
	 * Set the flag that switches auto x axis label shrinking on or off. The 
	 * labels are shrunk in number if need be to prevent label overlaps -- default is off. 
	 * @param autoLabelSpacingOn true to have auto x axis label shrinking.
	 */
	public void setAutoLabelSpacingOn(boolean autoLabelSpacingOn)
	{
		if (autoLabelSpacingOn != this.autoLabelSpacingOn) {
			this.autoLabelSpacingOn = autoLabelSpacingOn;
			this.autoRepaint();
		}
	}
	/**
	 * Get the flag that switches auto x axis label shrinking on or off. The
	 * labels are shrunk in number if need be to prevent label overlaps.
	 * @return value of autoLabelSpacingOn flag.
	 */
	public boolean isAutoLabelSpacingOn()
	{
		return autoLabelSpacingOn;
	}
	/**
	 * Get the style in which the ranges for the x value range labels are displayed.
	 * @return the style.
	 */
	public int getXRangeLabelStyle()
	{
		return XRangeLabelStyle;
	}
	/**
	 * Set all of the vertical grid lines.
	 * @param gridLines the vertical grid lines.
	 */
	public void setGridLines(double[] gridLines)
	{
		// The caller's array is kept by reference, so setGridLine may later write into it.
		this.gridLines = gridLines;
		autoRepaint();
	}

	/**
	 * Get all of the vertical grid lines -- as set by the application.
	 * @return the vertical grid lines.
	 */
	public double[] getGridLines()
	{
		return gridLines;
	}
    /**
	 * Set an individual vertical grid line.
	 * @param index grid line index.
	 * @param value the value of the grid line or Integer.MIN_VALUE to not display.
	 */
	public void setGridLine(int index, double value)
	{
		if (index < 0) {
			throw new IllegalArgumentException("Illegal vertical grid line index: "+index); 
		}
		if (gridLines == null) {
			gridLines = new double[index+1];
			// Integer.MIN_VALUE marks a slot with no grid line, and fresh slots start with it.
			for (int i=0; i < gridLines.length; gridLines[i++] = Integer.MIN_VALUE );
		}
		if ( index >= gridLines.length ) {
			double[] grownGridLines = new double[index+1];
			System.arraycopy( gridLines, 0, grownGridLines, 0, gridLines.length );
			// Stops one short of the end because the new last slot gets the value just below. E.g.
			// 2 lines and index 5: slots 2..4 get Integer.MIN_VALUE and slot 5 gets the value.
			for (int i=gridLines.length; i < grownGridLines.length-1; grownGridLines[i++] = Integer.MIN_VALUE ); 
			gridLines = grownGridLines;
		}
		gridLines[index] = value;

		autoRepaint();
	}
	
	/**
	 * Get a specific vertical grid line as set by the application.
	 * @param index grid line index.
	 * @return the grid line value or Integer.MIN_VALUE if none for the given index.
	 */
	public double getGridLine(int index)
	{
		if (gridLines == null || index >= gridLines.length ) {
			return Integer.MIN_VALUE;
		}
		return gridLines[index];
	}
	/**
	 * Set the colors for the vertical grid lines.
	 * @param color the grid line color
	 */
	public void setGridLinesColor( Color color )
	{
		// Does nothing until grid lines exist. Grid lines added later get no color entry and fall
		// back to the foreground.
		if (gridLines != null) {
			Color[] gridLineColors = new Color[gridLines.length];
			for (int i=0; i < gridLines.length; i++) {
				gridLineColors[i] = color;
			}
			setGridLineColors(gridLineColors);
		}
	}

	/**
	 * Set the colors for the vertical grid lines.
	 * @param gridLineColors the grid line colors.
	 */
	public void setGridLineColors( Color[] gridLineColors )
	{
		this.gridLineColors = gridLineColors;
		autoRepaint();
	}
	/**
	 * Get the colors for the vertical grid lines.
	 * @return the grid line colors (may be null).
	 */
	public Color[] getGridLineColors()
	{
		return gridLineColors;
	}
	/**
	 * Set the color for an individual vertical grid line.
	 * @param index grid line index.
	 * @param color the color of the grid line.
	 */
	public void setGridLineColor( int index, Color color )
	{
		if (index < 0) {
			throw new IllegalArgumentException("Illegal vertical grid line index: "+index); 
		}
		if (gridLineColors == null) {
			// Slots between the old end and index stay null.
			gridLineColors = new Color[index+1];
		}
		if ( index >= gridLineColors.length ) {
			Color[] grownGridLineColors = new Color[index+1];
			System.arraycopy( gridLineColors, 0, grownGridLineColors, 0, gridLineColors.length );
			gridLineColors = grownGridLineColors;
		}
		gridLineColors[index] = color;
		autoRepaint();
	}
	/**
	 * Get the color for a specific vertical grid line as set by the application.
	 * @param index grid line index.
	 * @return the grid line color or getForeground() if none for the given index.
	 */
	public Color getGridLineColor( int index )
	{
		// The foreground is only the fallback past the end of the array. A null slot inside it is
		// returned as null.
		if ( gridLineColors == null || index >= gridLineColors.length ) {
			return getForeground();
		}
		return gridLineColors[index];
	}

	/**
	 * Get the sample label for a specific point in the specified series.
	 * @param series the series.
	 * @param point the point in the series.
	 * @return String the label or null if not set.
	 */
	public String getPlotLabel( int series, int point )
	{
		try {
			if (plotLabels != null && plotLabels[series] != null) {
				return plotLabels[series][point];
			}
		}
		catch (IndexOutOfBoundsException ex) {
		}
		return null;
	}
	/**
	 * Turn the sample labels on or off.
	 * @param plotLabelsOn true to turn sample labels on.
	 * @see #setPlotLabels(int, String[])
	 */
	public void setPlotLabelsOn(boolean plotLabelsOn)
	{
		if (this.plotLabelsOn != plotLabelsOn) {
			this.plotLabelsOn = plotLabelsOn;
			autoRepaint();
		}
	}
	/**
	 * Check if sample labels are on or off.
	 * @return true if sample labels are on.
	 */
	public boolean isSampleLabelsOn()
	{
		return plotLabelsOn;
	}
	/**
	 * Set the style for the sample labels.
	 * @param plotLabelStyle the style.
	 * @see #setPlotLabelsOn(boolean)
	 */
	public void setPlotLabelStyle(int plotLabelStyle)
	{
		if (this.plotLabelStyle != plotLabelStyle) {
			this.plotLabelStyle = plotLabelStyle;
			this.autoRepaint();
		}
	}

	/**
	 * Get the style for the sample labels.
	 * @return the style.
	 */
	public int getPlotLabelStyle()
	{
		return plotLabelStyle;
	}
	/**
	 * Set the connected lines between series points on or off.
	 * @param series zero-based series to set the flag of, or -1 for all series.
	 * @param connectedLinesOn true for on.
	 */
	public void setConnectedLinesOn(int series, boolean connectedLinesOn)
	{
		// Any negative series sets all series. A series past the end is ignored, yet a repaint
		// still happens.
		if (series >= 0 && series < this.connectedLinesOn.length ) {
			this.connectedLinesOn[series] = connectedLinesOn;
		} 
		else if (series < 0 ) {
			for (int i=0; i < this.connectedLinesOn.length; i++) {
				this.connectedLinesOn[i] = connectedLinesOn;
			}
		}
		autoRepaint();
	}
	/**
	 * Check if the connected lines between series points on or off.
	 * @param series zero-based series.
	 * @return true if the connected lines are on, false if not.
	 */
	public boolean isConnectedLinesOn(int series)
	{
		if (series < 0 || series >= plots.length) return false;
			
		return this.connectedLinesOn[series];
	}
	/**
	 * Set the series line thickness.
	 * @param series zero-based series to set the line width of, or -1 for all series.
	 * @param width the series line width in pixels.
	 */
	public void setLineWidth(int series, int width)
	{
		if (series >= 0 && series < this.lineWidth.length ) {
			this.lineWidth[series] = width;
		} 
		else if (series < 0 ) {
			for (int i=0; i < this.lineWidth.length; i++) {
				this.lineWidth[i] = width;
			}
		}
		autoRepaint();
	}
	/**
	 * Get the series line thickness for the given series.
	 * @param series zero-based series.
	 * @return the series line width in pixels.
	 */
	public int getLineWidth( int series )
	{
		if (series >= 0 && series < this.lineWidth.length ) {
			return this.lineWidth[series];
		}
		// An out-of-range series falls back to the width of series 0.
		return this.lineWidth[0];
	}
	/**
	 * Set the style with which to draw all sample series.
	 * @param style the style.
	 */
	public void setPlotStyle(int style)
	{
		// Each delegated call repaints, so this repaints once per series.
		for (int i=0; i < plotStyle.length; i++) {
			setPlotStyle( i, style );
		}
	}
	/**
	 * Set the style with which to draw a sample series.
	 * @param style the style.
	 * @param series the zero-based sample series
	 */
	public void setPlotStyle(int series, int style)
	{
		try {
			plotStyle[series] = style;
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+series);
		}
		autoRepaint();
	}

	/**
	 * Get the style with which a sample series is drawn.
	 * @param series the zero-based sample series.
	 * @return the style.
	 */
	public int getPlotStyle( int series )
	{
		try {
			return plotStyle[series];
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+series);
		}
	}
	/**
	 * Set the image that is the representation of a plot sample for the
	 * given series.
	 * @param series the zero-based series; -1 for all series.
	 * @param imagePath the path to the image, or null to clear.
	 */
	public void setPlotImage( int series, String imagePath )
	{
		// Series indices are limited to below 1000. -1 sets the shared image, which is separate
		// from the per-series entries.
		if (series < -1 || series >= 1000) return;
		if (series == -1) {
			plotImage = imagePath;
		} else {
			// Grows to exactly series+1 entries; new slots in between stay null.
			int len = Math.max(plotImages_all.length, series+1);
			if (series >= plotImages_all.length) {
				String[] grownImages = new String[len];
				for (int i=0; i < plotImages_all.length; i++) {
					grownImages[i] = plotImages_all[i];
				}
				plotImages_all = grownImages;
			}
			plotImages_all[series] = imagePath;
		}
		autoRepaint();
	}
	/**
	 * Get the plot sample image path as set by the application.
	 * @param series the zero-based series.
	 * @return The plot sample image path or null if non set.
	 */
	public String getPlotImage( int series )
	{
		if (series == -1) {
			return plotImage;
		}
		if (series >= 0 && series < plotImages_all.length) {
			return plotImages_all[series];
		}
		return null;
	}
	
	/**
	 * Set the colors for the series 0...n. If there are more series than colors
	 * defined then the colors are repeated. If seriesColors is null then defaults
	 * are set.
	 * @param seriesColors chart display series colors.
	 */
	public void setSeriesColors( Color[] seriesColors )
	{
		if (seriesColors != null) {
			// The caller's array is kept by reference. For null, a copy of DEFAULT_SERIES_COLORS
			// is made so setSeriesColor cannot change the defaults.
			this.seriesColors = seriesColors;
		} else {
			this.seriesColors = new Color[ DEFAULT_SERIES_COLORS.length ];
			System.arraycopy( DEFAULT_SERIES_COLORS, 0,
				this.seriesColors, 0, this.seriesColors.length );
		}
		autoRepaint();
	}

	/**
	 * Get the colors assigned to each series 0...n. If there are more series than 
	 * colors defined then the colors are repeated.
	 * @return seriesColors the series colors or null if none set.
	 */
	public Color[] getSeriesColors( )
	{
		return seriesColors;
	}

	/**
	 * Set the color for an individual series index. If the series index
	 * is greater than the length of the series colors array then the index
	 * is wrapped round to zero.
	 * @param index series index
	 * @param color the series color
	 * @throws IllegalArgumentException if index < 0.
	 */
	public void setSeriesColor( int index, Color color )
	{
		if (index < 0) {
			throw new IllegalArgumentException("Negative index");
		}
		// The index wraps modulo the array length; with 3 colors, index 7 writes slot 1.
		seriesColors[index%seriesColors.length] = color;
		autoRepaint();
	}

	/**
	 * Get the color for an individual series index. If the series index
	 * is greater than the length of the series colors array then the index
	 * is wrapped round to zero. If seriesColors is null then the default
	 * colors are returned.
	 * @param index series index
	 * @return the series color
	 */
	public Color getSeriesColor( int index )
	{
		// index must be non-negative, since Java's % keeps the sign of the dividend.
		Color color = DEFAULT_SERIES_COLORS[index%DEFAULT_SERIES_COLORS.length];
		if (seriesColors != null && seriesColors.length > 0) {
			color = this.seriesColors[index%seriesColors.length];
			// A null slot falls back to a default picked modulo min(series colors, defaults). E.g.
			// with 4 colors, slot 1 null and at least 4 defaults, index 5 gets default 1.
			if (color == null) {
				int min = Math.min(seriesColors.length,DEFAULT_SERIES_COLORS.length);
				color = DEFAULT_SERIES_COLORS[index%min];
			}
		}
		return color;
	}
	/**
	 * Set the labels for all of the series (a label in this case is a description
	 * or name for the series). Any existing series labels which are not addressed
	 * in the seriesLabels param are set to null -- removed.
	 * @param seriesLabels the series labels. If seriesLabels param is null all
	 * series labels are set to null.
	 */
	public void setSeriesLabels(String[] seriesLabels)
	{
		// Loops over seriesCount, so this.seriesLabels must hold at least that many entries.
		// Entries the argument does not reach are set to null, and values are copied rather than
		// the array.
		for (int i=0; i < seriesCount; i++) {
			if (seriesLabels == null) {
				this.seriesLabels[i] = null;
			}
			else if (i < seriesLabels.length) {
				this.seriesLabels[i] = seriesLabels[i];
			}
			else {
				this.seriesLabels[i] = null;
			}
		}
		Chart.getAngledLabelCache().clear();
		autoRepaint();
	}

	/**
	 * Get the label for all of the series (a label in this case is a description
	 * or name for the series).
	 * @return the seriesLabels.
	 * @see #setSeriesLabels(String[])
	 */
	public String[] getSeriesLabels( )
	{
		// Returns the stored array itself, not a copy.
		return this.seriesLabels;
	}

	/**
	 * Set the series index description/name used for the series legend.
	 * @param index the series index 0...n.
	 * @param label the series name.
	 */
	public void setSeriesLabel( int index, String label )
	{
		try {
			this.seriesLabels[index] = label;
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+index);
		}
		autoRepaint();
	}

	/**
	 * Get the series index description/name used for the series legend.
	 * @param index the series index 0...n.
	 * @return String the series description.
	 */
	public String getSeriesLabel(int index)
	{
		try {
			return this.seriesLabels[index];
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series: "+index);
		}
	}

	/**
	 * Set the color of the series labels (a label in this case is a description
	 * or name for the series).
	 * @param index the series index 0...n.
	 * @param color series label color.
	 */
	public void setSeriesLabelColor(int index, Color color)
	{
		try {
			// Compares references, so an equal but distinct Color is still stored and repainted.
			if (this.seriesLabelColors[index] != color) {
				this.seriesLabelColors[index] = color;
				autoRepaint();
			}
		}
		catch (IndexOutOfBoundsException ex) {
			throw new IllegalArgumentException("Invalid series index: "+index);
		}
	}
	/**
	 * Setup your own chart label(s). Labels are referenced by a String id.
	 * @param labelId the id of the label -- just a name for the label.
	 * @param label optional label to associate with id; null or empty removes it.
	 */
	public void setLabel( String labelId, String label )
	{
		if (labelId == null || labelId.length() <= 0) return;
		
		// normalize the label id -- case insensitive.
		labelId = labelId.toLowerCase().trim();
		// Ids are lowercased and trimmed, so "Title" and " title " name the same label. A null or
		// empty label removes the entry.
		if (label != null && label.length() > 0) {
			labels.put( labelId, label );
		} else {
			labels.remove( labelId );
		}
		
		autoRepaint();
	}
	
	/**
	 * Get the label for an id.
	 * @param labelId the id of the label.
	 * @return The label string or null if none set.
	 */
	public String getLabel( String labelId )
	{
		if (labelId != null) {
			labelId = labelId.toLowerCase().trim();
			return (String)labels.get( labelId );
		}
		return null;
	}
	/**
	 * Set the label angle for the label.
	 * @param labelId the id of the label (just a name for the label).
	 * @param degrees the degrees at which to display the label at. If 0 the
	 * label is displayed horizontally (normal).
	 */
	public void setLabelAngle( String labelId, int degrees )
	{
		if (labelId == null || labelId.length() <= 0) return;
		// Java's % keeps the sign, so 450 becomes 90 and -450 becomes -90, and negative angles
		// stay negative.
		degrees %= 360;
		
		// normalize the label id -- case insensitive.
		labelId = labelId.toLowerCase().trim();
		labelAngles.put( labelId, new Integer(degrees) );

		// clear the cached angled label images.
		Chart.getAngledLabelCache().clear();
		
		autoRepaint();
	}
	/**
	 * Get the label angle for the label.
	 * @param labelId the id of the label.
	 * @return angle at which to display the label at, 0 if none set.
	 */
	public int getLabelAngle( String labelId )
	{
		if (labelId != null) {
			labelId = labelId.toLowerCase().trim();
			if (labelAngles.get( labelId )!=null) {
				return ((Integer)labelAngles.get( labelId )).intValue();
			}
		}
		return 0;
	}

  /**
   * Tell whether the X-axis vaule lines are drawn or not.
   * @return True if the X-axis vaule lines is drawn, False otherwise
   * @see #setXValueLinesOn
   */
  public boolean isXValueLinesOn () {
    return (this.XValueLinesOn);
  }

  /**
   * Tell whether the Y-axis vaule lines are drawn or not.
   * @return True if the Y-axis vaule lines is drawn, False otherwise
   * @see #setYValueLinesOn
   */
  public boolean isYValueLinesOn () {
    return (this.YValueLinesOn);
  }

  /**
   * Get the color of the X-axis value lines.
   * @return The color of the X-axis value lines.
   * @see #setXValueLinesColor
   */
  public Color getXValueLinesColor () {
    // A null color means the default light gray, so passing null to the setter restores the
    // default. A new Color is created on each call.
    if(this.XValueLinesColor != null)
      return(this.XValueLinesColor);
    else
      return(new Color(208, 208, 208));
  }

  /**
   * Get the color of the Y-axis value lines.
   * @return The color of the Y-axis value lines.
   * @see #setYValueLinesColor
   */
  public Color getYValueLinesColor () {
    if(this.YValueLinesColor != null)
      return(this.YValueLinesColor);
    else
      return(new Color(208, 208, 208));
  }

  /**
   * Gets the label to draw to the left of Y-axis target lines.
   * @param targetKey The key of the target line
   * @return The target label from the key and the target properties
   * @see #setTargetValueLine(String,double,Color,int)
   */
  String getTargetLabel(String targetKey) {
    String label = "";
    // The key must have been added with setTargetValueLine; an unknown key gives null from the
    // table and unboxing it throws a NullPointerException.
    int targetStyle = ((Integer)this.targetsStyle.get(targetKey)).intValue();
    String formattedValue = formatNumber(((Double)this.targetsValue.get(targetKey)).doubleValue(),
	                                 this.YRangeDecimalCount);

    // Prefix and postfix decorate only the formatted value, so they appear with styles 2 and 3 but
    // not with style 1. Example: prefix "$", value 12.5 with 1 decimal, style 2 gives "$12.5" when
    // the formatter yields "12.5".
    if(getLabel("rangeLabelPrefix") != null) {
      formattedValue = getLabel("rangeLabelPrefix") + formattedValue;
    }

    if(getLabel("rangeLabelPostfix") != null) {
      formattedValue = formattedValue + getLabel("rangeLabelPostfix");
    }

    // Styles: 0 no label, 1 name, 2 value, 3 name and value
    switch (targetStyle) {
      case TARGET_LINE_NO_LABEL:
	label = "";
	break;
      case TARGET_LINE_ID_LABEL:
	label = targetKey;
	break;
      case TARGET_LINE_VALUE_LABEL:
	label = formattedValue;
	break;
      case TARGET_LINE_ID_AND_VALUE_LABEL:
	// Position 0 puts the name first, as "Goal 50", position 1 puts it last, as "50 Goal".
	if(this.targetLabelsPosition == 0)
	  label = targetKey + " " + formattedValue;
	else
	  label = formattedValue + " " + targetKey;
	break;
    }
    // A style outside 0 to 3 matches no case and returns the empty string.
    return(label);
  }

  /**
   * Returns the colors to use on series labels.
   * @param seriesIndex The index of the series that the color should
   *                    be returned for
   * @return The color to use on the specified series labels, or null
   *         not specified
   * @see #setSeriesLabelColor
   */
  public Color getSeriesLabelColor(int seriesIndex) {
    // Only the upper bound is checked; the index must not be negative. Indexes past the array
    // return null, meaning no color is set.
    if(seriesIndex < this.seriesLabelColors.length)
      return(this.seriesLabelColors[seriesIndex]);
    else
      return(null);
  }

  /**
   * Tell whether to display series labels or not. The style used
   * to display them is decided by setSeriesLabelStyle.
   * @param on Whether to display series labels or not
   * @see #setSeriesLabelStyle
   * @see #isSeriesLabelsOn
   */
  public void setSeriesLabelsOn(boolean on) {
    // Repaints only when the value actually changes.
    if(this.seriesLabelsOn != on) {
      this.seriesLabelsOn = on;
      autoRepaint();
    }
  }

  /**
   * Tell whether to display series labels or not.
   * @return Whether to display series labels or not
   * @see #setSeriesLabelsOn
   */
  public boolean isSeriesLabelsOn() {
    return(this.seriesLabelsOn);
  }

  /**
   * Specifies how to display series labels if they are displayed.
   * @param style The series label style
   * @see #getSeriesLabelStyle
   * @see #setSeriesLabelsOn
   */
  public void setSeriesLabelStyle(int style) {
    if(this.seriesLabelStyle != style) {
      this.seriesLabelStyle = style;
      autoRepaint();
    }
  }

  /**
   * Returns the series label style.
   * @return The series label style
   * @see #setSeriesLabelStyle
   */
  public int getSeriesLabelStyle() {
    return(this.seriesLabelStyle);
  }

  /**
   * Set whether value labels are displayed on the X-axis.
   *
   * @param on Whether value labels are displayed or not
   * @see #isXValueLabelsOn
   */
  public void setXValueLabelsOn(boolean on) {
    setXValueLabelsOn(-1, on);
  }

  /**
   * Specifies whether value labels are displayed on the X-axis
   * for the specified series or not.
   *
   * @param seriesIndex The index of the series to specify label display for,
   *                    or -1 for all series
   * @param on Whether value labels are displayed or not
   * @see #isXValueLabelsOn
   */
  public void setXValueLabelsOn(int seriesIndex, boolean on) {
    // -1 sets every series; any other index outside the array is ignored, but the cache is still
    // cleared and the chart repainted.
    if (seriesIndex >= 0 && seriesIndex < this.XValueLabelsOn.length)
      this.XValueLabelsOn[seriesIndex] = on;
    else if (seriesIndex == -1)
      for (int i=0; i<this.XValueLabelsOn.length; i++)
	this.XValueLabelsOn[i] = on;

    // The cache is reached through a static Chart method, so clearing it affects every user of
    // that cache, and happens even when no flag changed.
    Chart.getAngledLabelCache().clear();

    autoRepaint();
  }

  /**
   * Ask if value labels are displayed on the X-axis.
   *
   * @return Returns true if any of the series have value labels on the X-axis
   * @see #isXValueLabelsOn
   */
  public boolean isXValueLabelsOn() {
    return(isXValueLabelsOn(-1));
  }

  /**
   * Ask if value labels are displayed on the X-axis for the specified
   * series.
   *
   * @param seriesIndex The index of the series to specify label display for
   * @return Returns true if the specified series have value labels on the X-axis
   * @see #setXValueLabelsOn
   */
  public boolean isXValueLabelsOn(int seriesIndex) {
    if(seriesIndex >= 0 && seriesIndex < this.XValueLabelsOn.length)
      return(this.XValueLabelsOn[seriesIndex]);
    else {
      // For -1 the answer is true if any series has labels on; other out-of-range indexes give
      // false.
      if(seriesIndex == -1)
	for(int i=0; i<this.XValueLabelsOn.length; i++)
	  if(this.XValueLabelsOn[i])
	    return(true);
      return(false);
    }
  }

  /**
   * Set whether value labels are displayed on the Y-axis.
   *
   * @param on Whether value labels are displayed or not
   * @see #isYValueLabelsOn
   */
  public void setYValueLabelsOn(boolean on) {
    setYValueLabelsOn(-1, on);
  }

  /**
   * Specifies whether value labels are displayed on the Y-axis
   * for the specified series or not.
   *
   * @param seriesIndex The index of the series to specify label display for,
   *                    or -1 for all series
   * @param on Whether value labels are displayed or not
   * @see #isYValueLabelsOn
   */
  public void setYValueLabelsOn(int seriesIndex, boolean on) {
    if (seriesIndex >= 0 && seriesIndex < this.YValueLabelsOn.length)
      this.YValueLabelsOn[seriesIndex] = on;
    else if (seriesIndex == -1)
      for (int i=0; i<this.YValueLabelsOn.length; i++)
	this.YValueLabelsOn[i] = on;

    Chart.getAngledLabelCache().clear();

    autoRepaint();
  }

  /**
   * Ask if value labels are displayed on the Y-axis.
   *
   * @return Returns true if any of the series have value labels on the Y-axis
   * @see #isYValueLabelsOn
   */
  public boolean isYValueLabelsOn() {
    return(isYValueLabelsOn(-1));
  }

  /**
   * Ask if value labels are displayed on the Y-axis for the specified
   * series.
   *
   * @param seriesIndex The index of the series to specify label display for
   * @return Returns true if the specified series have value labels on the Y-axis
   * @see #setYValueLabelsOn
   */
  public boolean isYValueLabelsOn(int seriesIndex) {
    if(seriesIndex >= 0 && seriesIndex < this.YValueLabelsOn.length)
      return(this.YValueLabelsOn[seriesIndex]);
    else {
      // For -1 the answer is true if any series has labels on; other out-of-range indexes give
      // false.
      if(seriesIndex == -1)
	for(int i=0; i<this.YValueLabelsOn.length; i++)
	  if(this.YValueLabelsOn[i])
	    return(true);
      return(false);
    }
  }

  /**
   *  Configure the value labels to display
   *
   *  @param style The value label style: 0, 1, 2 or 4
   *  @see #getValueLabelStyle
   */
  public void setValueLabelStyle(int style) {
    // Style 3 is not accepted; only 0, 1, 2 and 4 pass, and anything else throws before the stored
    // style is touched.
    switch(style) {
      case CENTER:
      case OVER:
      case UNDER:
      case FLOATING:
	if(style != this.valueLabelStyle) {
	  this.valueLabelStyle = style;
	  autoRepaint();
	}
	break;
      default:
	throw(new IllegalArgumentException("Invalid valueLabelStyle: " + style));
    }
  }

  /**
   *  Returns the value label style.
   *
   * @return The value label style
   * @see #setValueLabelStyle
   */
  public int getValueLabelStyle() {
    return(this.valueLabelStyle);
  }

  /**
   * Tell whether displaying a floating label is allowed or not.
   * @param floatingOnLegendOn Whether displaying a floating label
   *                           is allowed or not
   */
  public void setFloatingOnLegendOn(boolean floatingOnLegendOn) {
    this.floatingOnLegendOn = floatingOnLegendOn;
    autoRepaint();
  }

  /**
   * Whether displaying a floating label is allowed or not.
   * @return Whether displaying a floating label is allowed or not
   */
  public boolean isFloatingOnLegendOn() {
    return(this.floatingOnLegendOn);
  }

  /**
   * Sets whether the version line is painted over the top of the chart.
   * @param displayVersionOn Whether the version line is displayed or not
   */
  public void setDisplayVersionOn(boolean displayVersionOn) {
    this.displayVersionOn = displayVersionOn;
    autoRepaint();
  }

  /**
   * Display floating label for the specified series and sample point.
   *
   * @param seriesIndex The index of the series to display value for
   * @param sampleIndex The index of the sample point to display value for
   */
  public void displayFloatingLabel(int seriesIndex, int sampleIndex) {
    // Calls repaint directly rather than autoRepaint, so the floating label is redrawn for every
    // call.
    this.mouseOverSampleIndex = sampleIndex;
    this.mouseOverSeriesIndex = seriesIndex;
    repaint();
  }

  /**
   * Sets whether the legend is turned on or off.
   *
   * @param on The flag to show on or off
   * @see #isLegendOn
   * @see #setLegendLabels
   * @see #setLegendColors
   */
  public void setLegendOn(boolean on) {
    if (on != this.legendOn) {
      this.legendOn = on;
      this.legend.width = 0;  // Recalculate legend
      autoRepaint();
    }
  }

  /**
   * Gets whether the legend is turned on or off.
   *
   * @return True if the legend is on
   * @see #setLegendOn
   * @see #setLegendLabels
   * @see #setLegendColors
   */
  public boolean isLegendOn() {
    return (this.legendOn);
  }

  /**
   * Places the legend.
   * @param position The position of the legend: TOP, BOTTOM, LEFT or
   *                 RIGHT
   * @see #getLegendPosition
   */
  public void setLegendPosition(int position) {
    if (position != this.legendPosition) {
      // An unchanged position returns early, so validation only runs for a new value.
      if (position == TOP || position == BOTTOM || position == LEFT ||
	  position == RIGHT) {
	this.legendPosition = position;
	autoRepaint();
      } else {
	throw new IllegalArgumentException("Should be TOP, BOTTOM, LEFT, or RIGHT");
      }
    }
  }

  /**
   * Gets position of the legend.
   * @return The position of the legend
   * @see #setLegendPosition
   */
  public int getLegendPosition() {
    return (this.legendPosition);
  }

  /**
   * Set how many legend columns to use when the legend is places on
   * the top or bottom of the chart. Use 0 for one legend on each row,
   * which is more readable for long legend labels. 
   * 
   * @param columns The number of columns to use, or 0 to use a single line
   */
  public void setLegendColumns(int columns) {
    // Stores without repainting; the new column count shows on the next repaint.
    this.legendColumns = Math.max(0, columns);
  }

  public int getLegendColumns() {
    return(this.legendColumns);
  }

  /**
   * Sets colors to be used by legend. A null entry means that the
   * default color is used.
   * @param colors The colors to use in the legend
   * @see #getLegendColors
   * @see #setLegendLabels
   * @see #setLegendOn
   */
  public void setLegendColors(Color[] colors) {
    this.legendColors = colors;
    autoRepaint();
  }

  /**
   * Get the colors used by the legend.
   * @return An array of Color objects, corresponding to the colors
   *         being used for the legend. A color contains a "null"
   *         value if a default color should be used
   * @see #setLegendColors
   */
  public Color[] getLegendColors() {
    return(this.legendColors);
  }

  /**
   * Sets a single legend color.
   *
   * @param index The index number of the series to set the color for
   * @param color The color to use
   * @see #setLegendColors
   */
  public void setLegendColor(int index, Color color) {
    if (this.legendColors == null) {
      // Created just large enough for this index, e.g. index 2 gives three slots with 0 and 1 left
      // null, which means default color.
      this.legendColors = new Color[index+1];
    }

    // Grows to index+1 and copies old entries. Example: length 3, index 5 gives length 6 with
    // slots 3 and 4 null.
    if (index >= this.legendColors.length) {
      Color[] temp = new Color[index+1];
      System.arraycopy(this.legendColors, 0, temp, 0, this.legendColors.length);
      this.legendColors = temp;
    }

    // The index must not be negative; -1 passes both checks above and then fails here with an
    // array exception.
    this.legendColors[index] = color;
    autoRepaint();
  }

  /**
   * Returns the color for a legend item.
   *
   * @param index The index of the legend item
   * @return THe color used by the legend item
   * @see #setLegendColor
   */
  public Color getLegendColor(int index) {
    if (this.legendColors != null && index >= 0 && index < this.legendColors.length) {
      if (this.legendColors[index] != null) {
	return (this.legendColors[index]);
      } else {
	return (getSeriesColor(index)); // Defaults to series color if not present
      }
    } else {
      return (getSeriesColor(index)); // Defaults to series color if not present
    }
  }

  /**
   * Sets the legend labels.
   * @param labels The legend labels
   * @see #getLegendLabels
   * @see #setLegendOn
   * @see #setLegendColors
   */
  public void setLegendLabels(String[] labels) {
    this.legendLabels = labels;
    autoRepaint();
  }

  /**
   * Gets the legend labels.
   * @return The legend labels
   * @see #setLegendLabels
   */
  public String[] getLegendLabels() {
    if (this.legendLabels != null) {
      return (this.legendLabels);
    } else {
      // Return default labels if not specified
      return (getSeriesLabels());
    }
  }

  /**
   * Specifies the image to use for a legend item.
   *
   * @param item The item to specify the image for, starting with 0
   * @param name The image, or null to remove it
   * @see #getLegendImage(int)
   * @see #setLegendLabels(String[])
   */
  public void setLegendImage(int item, String name) {
    // Items outside 0 to 999 are ignored without repainting, which caps the array at 1000 entries.
    if (item >= 0 && item < 1000) {
      if (this.legendImages == null) {
	this.legendImages = new String[ item+1 ];
      }

      if (item >= this.legendImages.length) {
	String[] temp = new String[ item+1 ];
	System.arraycopy(this.legendImages, 0, temp, 0, this.legendImages.length);
	this.legendImages = temp;
      }

      this.legendImages[ item ] = name;
      autoRepaint();
    }
  }

  /**
   * Gets the image of the specified legend item.
   *
   * @param item The index of the legend item
   * @return The image of the legend item
   * @see #setLegendImage(int, String)
   */
  public String getLegendImage(int item) {
    if (this.legendImages != null && item >= 0 && item < this.legendImages.length) {
      return (this.legendImages[item]);
    } else {
      return (null);
    }
  }

  /**
   * Sets the upper range of the X-axis. If this value is less than
   * the lower range, the axis is upside down.
   * @param Range The upper range of the X-axis
   * @see #setXCurrentUpperRange
   * @see #setXLowerRange
   */
  public void setXUpperRange(double Range) {
    // Detect whether the new value flips the axis direction
    boolean inverted = (this.XUpperRange > this.XLowerRange && Range < this.XLowerRange) |
	(this.XUpperRange < this.XLowerRange && Range > this.XLowerRange);

    // The flip test uses the old bounds. Example: lower 0, upper 100; a new upper of -10 crosses
    // the lower bound and counts as a flip. A new upper equal to the lower bound never counts as a
    // flip. The current upper is then clamped toward the new bound. Example: current upper 80, new
    // upper 50 gives current upper 50, while a new upper of 120 leaves it at 80 unless the
    // adjuster on side 3 is off.
    this.XUpperRange = Range;

    // Make sure the current upper range is is below the new upper range
    if(this.XUpperRange >= this.XLowerRange)
      this.XCurrentUpperRange = Math.min(this.XCurrentUpperRange, Range);
    else
      this.XCurrentUpperRange = Math.max(this.XCurrentUpperRange, Range);

    // Reset the current range if it isn't adjustable or the axis was flipped
    if(!this.rangeAdjusterOn[BOTTOM] || inverted)
      this.XCurrentUpperRange = Range;

    autoRepaint();
  }

  /**
   * Returns the upper range of the X-axis.
   * @return The upper range of the X-axis
   * @see #setXUpperRange
   */
  public double getXUpperRange () {
    return this.XUpperRange;
  }

  /**
   * Sets the lower range of the X-axis.
   * @param Range The lower range of the X-axis
   * @see #setXUpperRange
   * @see #setXCurrentLowerRange
   */
  public void setXLowerRange(double Range) {
    // Detect whether the new value flips the axis direction
    boolean inverted = (this.XLowerRange < this.XUpperRange && Range > this.XUpperRange) |
	(this.XLowerRange > this.XUpperRange && Range < this.XUpperRange);

    // Mirror of setXUpperRange. Example: upper 100, lower 0, current lower 10; a new lower of 30
    // raises the current lower to 30, and a new lower of 150 flips the axis and resets the current
    // lower to 150.
    this.XLowerRange = Range;

    // Make sure the current lower range is is above the new lower range
    if(this.XUpperRange >= this.XLowerRange)
      this.XCurrentLowerRange = Math.max(this.XCurrentLowerRange, Range);
    else
      this.XCurrentLowerRange = Math.min(this.XCurrentLowerRange, Range);

    // Reset the current range if it isn't adjustable or the axis was flipped
    if(!this.rangeAdjusterOn[BOTTOM] || inverted)
      this.XCurrentLowerRange = Range;

    autoRepaint();
  }

  /**
   * Returns the lower range of the X-axis.
   * @return The lower range of the X-axis
   * @see #setXLowerRange
   */
  public double getXLowerRange() {
    return this.XLowerRange;
  }

  /**
   * Sets the upper range of the Y-axis. If this value is less than
   * the lower range, the axis is upside down.
   * @param Range The upper range of the Y-axis
   * @see #getYUpperRange
   * @see #setYLowerRange
   */
  public void setYUpperRange(double Range) {
    // Detect whether the new value flips the axis direction
    boolean inverted = (this.YUpperRange > this.YLowerRange && Range < this.YLowerRange) |
	(this.YUpperRange < this.YLowerRange && Range > this.YLowerRange);

    // Same rules as setXUpperRange, using adjuster side 1.
    this.YUpperRange = Range;

    // Make sure the current upper range is is below the new upper range
    if(this.YUpperRange >= this.YLowerRange)
      this.YCurrentUpperRange = Math.min(this.YCurrentUpperRange, Range);
    else
      this.YCurrentUpperRange = Math.max(this.YCurrentUpperRange, Range);

    // Reset the current range if it isn't adjustable or the axis was flipped
    if(!this.rangeAdjusterOn[RIGHT] || inverted)
      this.YCurrentUpperRange = Range;

    autoRepaint();
  }

  /**
   * Returns the upper range of the Y-axis.
   * @return The upper range of the Y-axis
   * @see #setYUpperRange
   */
  public double getYUpperRange () {
    return this.YUpperRange;
  }

  /**
   * Sets the lower range of the Y-axis.
   * @param Range The lower range of the Y-axis
   * @see #getYLowerRange
   * @see #setYUpperRange
   */
  public void setYLowerRange(double Range) {
    // Detect whether the new value flips the axis direction
    boolean inverted = (this.YLowerRange < this.YUpperRange && Range > this.YUpperRange) |
	(this.YLowerRange > this.YUpperRange && Range < this.YUpperRange);

    // Same rules as setXLowerRange, using adjuster side 1.
    this.YLowerRange = Range;

    // Make sure the current lower range is is above the new lower range
    if(this.YUpperRange >= this.YLowerRange)
      this.YCurrentLowerRange = Math.max(this.YCurrentLowerRange, Range);
    else
      this.YCurrentLowerRange = Math.min(this.YCurrentLowerRange, Range);

    // Reset the current range if it isn't adjustable or the axis was flipped
    if(!this.rangeAdjusterOn[RIGHT] || inverted)
      this.YCurrentLowerRange = Range;

    autoRepaint();
  }

  /**
   * Returns the lower range of the Y-axis.
   * @return The lower range of the Y-axis
   * @see #setYLowerRange
   */
  public double getYLowerRange() {
    return this.YLowerRange;
  }

  /**
   * Sets the current upper range of the X-axis. The current range is set
   * to fit inside the range specified by setXUpperRange and setXLowerRange.
   *
   * @param Range The current upper range of the X-axis
   * @see #setXUpperRange
   * @see #setXLowerRange
   * @see #getXCurrentUpperRange
   */
  public void setXCurrentUpperRange(double Range) {
    double temp;
    // Clamps into the outer range and never past the current lower bound. Example: upper 100,
    // lower 0, current lower 20; a request of 150 gives 100 and a request of 10 gives 20. On an
    // inverted axis the comparisons swap: upper 0, lower 100, current lower 80, request -5 gives
    // 0. The adjuster flag is not consulted here.
    if(this.XUpperRange >= this.XLowerRange) {
      temp = Math.min(this.XUpperRange, Range);  // New temp upper range
      temp = Math.max(this.XCurrentLowerRange, temp); // Not beyond current lower
    } else {
      temp = Math.max(this.XUpperRange, Range);  // New temp upper range
      temp = Math.min(this.XCurrentLowerRange, temp); // Not beyond current lower
    }

    this.XCurrentUpperRange = temp;
    autoRepaint();
  }

  /**
   * Returns the current upper range of the X-axis.
   *
   * @return The current upper range of the X-axis
   * @see #setXCurrentUpperRange
   */
  public double getXCurrentUpperRange () {
    return this.XCurrentUpperRange;
  }

  /**
   * Sets the current lower range of the X-axis. The current range is set
   * to fit inside the range specified by setXUpperRange and setXLowerRange.
   *
   * @param Range The current lower range of the X-axis
   * @see #setXUpperRange
   * @see #setXLowerRange
   * @see #getXCurrentLowerRange
   */
  public void setXCurrentLowerRange(double Range) {
    double temp;
    // Mirror of setXCurrentUpperRange. Example: upper 100, lower 0, current upper 60; a request of
    // -5 gives 0 and a request of 70 gives 60.
    if(this.XUpperRange >= this.XLowerRange) {
      temp = Math.max(this.XLowerRange, Range);  // New temp lower range
      temp = Math.min(this.XCurrentUpperRange, temp); // Not beyond current upper
    } else {
      temp = Math.min(this.XLowerRange, Range);  // New temp lower range
      temp = Math.max(this.XCurrentUpperRange, temp); // Not beyond current upper
    }

    this.XCurrentLowerRange = temp;
    autoRepaint();
  }

  /**
   * Returns the current lower range of the X-axis.
   *
   * @return The current lower range of the X-axis
   * @see #setXCurrentLowerRange
   */
  public double getXCurrentLowerRange () {
    return this.XCurrentLowerRange;
  }

  /**
   * Sets the current upper range of the Y-axis. The current range is set
   * to fit inside the range specified by setYUpperRange and setYLowerRange.
   *
   * @param Range The current upper range of the Y-axis
   * @see #setYUpperRange
   * @see #setYLowerRange
   * @see #getYCurrentUpperRange
   */
  public void setYCurrentUpperRange(double Range) {
    double temp;
    // Same clamping as setXCurrentUpperRange, for the Y-axis.
    if(this.YUpperRange >= this.YLowerRange) {
      temp = Math.min(this.YUpperRange, Range);  // New temp upper range
      temp = Math.max(this.YCurrentLowerRange, temp); // Not beyond current lower
    } else {
      temp = Math.max(this.YUpperRange, Range);  // New temp upper range
      temp = Math.min(this.YCurrentLowerRange, temp); // Not beyond current lower
    }

    this.YCurrentUpperRange = temp;
    autoRepaint();
  }

  /**
   * Returns the current upper range of the Y-axis.
   *
   * @return The current upper range of the Y-axis
   * @see #setYCurrentUpperRange
   */
  public double getYCurrentUpperRange () {
    return this.YCurrentUpperRange;
  }

  /**
   * Sets the current lower range of the Y-axis. The current range is set
   * to fit inside the range specified by setYUpperRange and setYLowerRange.
   *
   * @param Range The current lower range of the Y-axis
   * @see #setYUpperRange
   * @see #setYLowerRange
   * @see #getYCurrentLowerRange
   */
  public void setYCurrentLowerRange(double Range) {
    double temp;
    // Same clamping as setXCurrentLowerRange, for the Y-axis.
    if(this.YUpperRange >= this.YLowerRange) {
      temp = Math.max(this.YLowerRange, Range);  // New temp lower range
      temp = Math.min(this.YCurrentUpperRange, temp); // Not beyond current upper
    } else {
      temp = Math.min(this.YLowerRange, Range);  // New temp lower range
      temp = Math.max(this.YCurrentUpperRange, temp); // Not beyond current upper
    }

    this.YCurrentLowerRange = temp;
    autoRepaint();
  }

  /**
   * Returns the current lower range of the Y-axis.
   *
   * @return The current lower range of the Y-axis
   * @see #setYCurrentLowerRange
   */
  public double getYCurrentLowerRange () {
    return this.YCurrentLowerRange;
  }

  /**
   * Specifies how many decimals to display in the X-axis labels,
   * if auto labels are generated.
   *
   * @param count The number of decimals
   * @see #getXRangeDecimalCount
   */
  public void setXRangeDecimalCount(int count) {
    // Stored without checks; it is the decimal count passed to formatNumber, for example for Y
    // target labels.
    this.XRangeDecimalCount = count;
    autoRepaint();
  }

  /**
   * Returns the number of decimals specified for X-axis range labels.
   *
   * @return The specified number of decimals
   * @see #setXRangeDecimalCount
   */
  public int getXRangeDecimalCount() {
    return this.XRangeDecimalCount;
  }

  /**
   * Specifies how many decimals to display in the Y-axis labels,
   * if auto labels are generated.
   *
   * @param count The number of decimals
   * @see #getYRangeDecimalCount
   */
  public void setYRangeDecimalCount(int count) {
    this.YRangeDecimalCount = count;
    autoRepaint();
  }

  /**
   * Returns the number of decimals specified for Y-axis range labels.
   *
   * @return The specified number of decimals
   * @see #setYRangeDecimalCount
   */
  public int getYRangeDecimalCount() {
    return this.YRangeDecimalCount;
  }

  /**
   * Determines whether the X-axis will be drawn or not.
   * @param on If True, the X-axis is drawn
   * @see #isXAxisOn
   */
  public void setXAxisOn(boolean on) {
    this.XAxisOn = on;
    autoRepaint();
  }

  /**
   * Returns True if the X-axis is drawn or not.
   * @return The X-axis flag
   * @see #setXAxisOn
   */
  public boolean isXAxisOn () {
    return (this.XAxisOn);
  }

  /**
   *  Specifies which color to use on the X-axis.
   *
   *  @param color The color to use
   */
  public void setXAxisColor(Color color) {
    this.XAxisColor = color;
    autoRepaint();
  }

    /**
     *  Returns the color used on the X-axis.
     *
     * @return THe color used on the X-axis
     */
  public Color getXAxisColor() {
    return(this.XAxisColor);
  }

  /**
   *  Specifies which color to use on the Y-axis.
   *
   * @param color The color to use
   */
    public void setYAxisColor(Color color) {
	this.YAxisColor = color;
	autoRepaint();
    }

    /**
     *  Returns the color used on the Y-axis.
     *
     * @return THe color used on the Y-axis
     */
  public Color getYAxisColor() {
    return(this.YAxisColor);
  }

  /**
   * Determines whether the Y-axis will be drawn or not.
   * @param on If True, the Y-axis is drawn
   * @see #isYAxisOn
   */
  public void setYAxisOn(boolean on) {
    this.YAxisOn = on;
    autoRepaint();
  }

  /**
   * Returns True if the Y-axis is drawn or not.
   * @return The Y-axis flag
   * @see #setYAxisOn
   */
  public boolean isYAxisOn () {
    return (this.YAxisOn);
  }

  /**
   * Determines whether the range will be drawn or not.
   * @param side The side of the range
   * @param on If True, the range is drawn
   * @see #isRangeOn
   */
  public void setRangeOn(int side, boolean on) {
    // A side at or past the array length is ignored; the side must not be negative.
    if(side < this.rangeOn.length) {
      this.rangeOn[side] = on;
      autoRepaint();
    }
  }

  /**
   * Returns True if the range is drawn or not.
   * @param side The side of the range
   * @return Whether the range is drawn or not
   * @see #setRangeOn
   */
  public boolean isRangeOn (int side) {
    // A negative side reads index 0; a side past the end gives false.
    if(side < this.rangeOn.length)
      return (this.rangeOn[Math.max(0, side)]);
    else
      return(false);
  }

  /**
   * Sets the range color.
   * @param side The side of the range
   * @param color The range color, or null to use the foreground color
   * @see #getRangeColor
   */
  public void setRangeColor(int side, Color color) {
    side = Math.max(0, side); // Include 0
    // A null color stores the foreground as it is now, so a later setForeground does not change
    // this side.
    if(side < this.rangeColor.length)
      this.rangeColor[side] = (color != null) ? color : getForeground();
    autoRepaint();
  }

  /**
   * Gets the range color.
   * @param side The side of the range
   * @return The range color
   * @see #setRangeColor
   */
  public Color getRangeColor(int side) {
    side = Math.min(this.rangeColor.length-1, Math.max(0, side));  // Limit to a valid index
    return((this.rangeColor[side] != null) ? this.rangeColor[side] : getForeground());
  }

  /**
   * Determines whether the X-axis value lines will be drawn or not.
   * @param on If True, the X-axis value lines are drawn
   * @see #isXValueLinesOn
   */
  public void setXValueLinesOn(boolean on) {
    this.XValueLinesOn = on;
    autoRepaint();
  }


  /**
   * Determines whether the Y-axis value lines will be drawn or not.
   * @param on If True, the Y-axis value lines are drawn
   * @see #isYValueLinesOn
   */
  public void setYValueLinesOn(boolean on) {
    this.YValueLinesOn = on;
    autoRepaint();
  }


  /**
   * Sets color of the X-axis value lines.
   * @param color The value line color
   * @see #getXValueLinesColor
   */
  public void setXValueLinesColor(Color color) {
    this.XValueLinesColor = color;
    autoRepaint();
  }


  /**
   * Sets color of the Y-axis value lines.
   * @param color The value line color
   * @see #getYValueLinesColor
   */
  public void setYValueLinesColor(Color color) {
    this.YValueLinesColor = color;
    autoRepaint();
  }

  /**
   * Adds a custom value line (target line) for the Y-axis if the specified color is
   * not null, otherwise a previously added key with the specified name is
   * removed.
   * @param key The name of the value line
   * @param value  The value line Y-axis position
   * @param color  The color of the value line
   * @param style  The style of the value label
   */
  public void setTargetValueLine(String key, double value, Color color, int style) {
    // A null color is the removal signal, and value and style are then ignored. Removing an
    // unknown key leaves the tables unchanged. A null key makes Hashtable throw.
    if (color == null) {
      this.targetsLabel.remove(key);
      this.targetsValue.remove(key);
      this.targetsColor.remove(key);
      this.targetsStyle.remove(key);
    }
    else {
      // The label table always maps a key to itself. Adding an existing key replaces its value,
      // color and style.
      this.targetsLabel.put(key, key);
      this.targetsValue.put(key, new Double(value));
      this.targetsColor.put(key, color);
      this.targetsStyle.put(key, new Integer(style));
    }
    autoRepaint();
  }


  /**
   * Defines where to place label for target lines.
   *
   * @param position The position on the target line labels, 0 or 1
   * @see #getTargetLabelsPosition
   */
  public void setTargetLabelsPosition(int position) {
    // Clamped to 0 or 1. Example: 5 becomes 1 and -3 becomes 0.
    this.targetLabelsPosition = Math.min(1, Math.max(0, position));
    autoRepaint();
  }


  /**
   * Returns where the target line labels are positioned.
   *
   * @return The position of the target line labels
   * @see #setTargetLabelsPosition
   */
  public int getTargetLabelsPosition() {
    return(this.targetLabelsPosition);
  }


  /**
   * Sets the background color of the component.
   *
   * @param color The background color
   * @see #setForeground
   */
  public void setBackground(Color color) {
    // Overridden only to add autoRepaint after the AWT setter.
    super.setBackground(color);
    autoRepaint();
  }

  /**
   * Sets the foreground color of the component.
   *
   * @param color The foreground color
   * @see #setBackground
   */
  public void setForeground(Color color) {
    // Overridden only to add autoRepaint after the AWT setter.
    super.setForeground(color);
    autoRepaint();
  }

  /**
   * Sets the chart background color.
   *
   * @param color The chart background color
   * @see #getChartBackground
   */
  public void setChartBackground(Color color) {
    this.chartBackground = color;
    autoRepaint();
  }


  /**
   * Get the chart background color.
   * @return THe chart background color
   * @see #setChartBackground
   */
  public Color getChartBackground() {
    return(this.chartBackground);
  }


  /**
   * Sets the chart foreground color.
   *
   * @param color The chart foreground color
   * @see #getChartForeground
   */
  public void setChartForeground(Color color) {
    this.chartForeground = color;
    autoRepaint();
  }


  /**
   * Get the chart foreground color.
   * @return The chart foreground color
   * @see #setChartForeground
   */
  public Color getChartForeground() {
    return(this.chartForeground);
  }


  /**
   * Adds an image for this chart under the given name, and waits until
   * it is loaded. A null image removes the image with that name.
   *
   * @param name The name of the image
   * @param image The image
   * @see #loadImage
   */
  public void addImage(String name, java.awt.Image image) {
    try {
      if(name != null) {             // First check for empty string
	if(image != null) {          // Then try for empty image
	  this.images.put(name, image); // Add the image to the images
	  // Every image goes under tracker ID 0 of the shared tracker.
	  this.imageTracker.addImage(image, 0); // ... and try to load it
	  // Blocks the calling thread until all images in the shared tracker have finished, including
	  // images added before.
	  this.imageTracker.waitForAll();     // Wait
	}
	else {                        // No image, remove the image
	  this.images.remove(name);
	}
      }
    }
    catch (InterruptedException exception) {
      // An interrupt is printed and swallowed; the image stays in the table even if it is not
      // fully loaded.
      exception.printStackTrace();
    }
  }


  /**
   * Loads an image through the default toolkit and waits until it is loaded.
   *
   * @param imageURL The image file name, or null
   * @return An image that can be used with this chart
   * @see #addImage
   * @see #setGridImage
   */
    public Image loadImage(String imageURL) {
	if(imageURL == null)
	    return(null);

	Image image = Toolkit.getDefaultToolkit().getImage(imageURL);
	// A new tracker is made for each call, so waitForID below waits only for this image, whatever
	// ID is drawn.
	MediaTracker tracker = new MediaTracker(this);
	int mediatrackerID = (int)(Math.random()*Integer.MAX_VALUE);
	tracker.addImage(image, mediatrackerID);
	// On interrupt a message is printed and the image is still returned, possibly not fully
	// loaded.
	try { tracker.waitForID(mediatrackerID); }
	catch(InterruptedException e) { System.out.println("Could not load image: " + imageURL); }
	return(image);
    }


  /**
   * Returns the Image used for the specified name.
   * @param name The name of the image
   * @return The image, or null if no image is specified
   * @see #addImage
   */
  public java.awt.Image getImage(String name) {
    // Hashtable.get throws for a null name; an unknown name returns null.
    return(Image)(this.images.get(name));
  }


  /**
   * Specifies the image to place on the chartGrid, behing the graph data in
   * the center of the chart.
   *
   * @param name The name of the image, or null for no image
   * @see #getGridImage
   * @see #addImage
   */
  public void setGridImage(String name) {
    this.gridImage = name;
    autoRepaint();
  }


  /**
   * Returns the name of the image to place on the chartGrid.
   * @param index Not used
   * @return String The image name, or null if no background image is set
   * @see #setGridImage
   * @see #addImage
   */
  public String getGridImage(int index) {
    return(this.gridImage);
  }


  /**
   * Specifies the number of lines allowed to be drawn value on
   * the X-axis lines.
   *
   * @param count The maximum number of X-axis lines, or -1 for no limit
   * @see #getXMaxValueLineCount
   * @see #setYMaxValueLineCount
   */
  public void setXMaxValueLineCount(int count) {
    if (count != this.XMaxValueLineCount) {
      // Any negative count is stored as Integer.MAX_VALUE, meaning no limit. Example: -1 and -7
      // both store MAX_VALUE and read back as -1.
      if(count > -1)
	this.XMaxValueLineCount = count;
      else
	this.XMaxValueLineCount = Integer.MAX_VALUE;
      autoRepaint();
    }
  }


  /**
   * Returns the number of X-axis value lines drawn.
   * @return The maximum number of X-axis lines, or -1 if there is no limit
   * @see #setXMaxValueLineCount
   * @see #getYMaxValueLineCount
   */
  public int getXMaxValueLineCount() {
    // Maps the stored MAX_VALUE back to -1, so setting Integer.MAX_VALUE explicitly also reads
    // back as -1.
    if(this.XMaxValueLineCount != Integer.MAX_VALUE)
      return(this.XMaxValueLineCount);
    else
      return(-1);
  }


  /**
   * Specifies the number of lines allowed to be drawn value on
   * the Y-axis lines.
   *
   * @param count The maximum number of Y-axis lines, or -1 for no limit
   * @see #getYMaxValueLineCount
   * @see #setXMaxValueLineCount
   */
  public void setYMaxValueLineCount(int count) {
    if (count != this.YMaxValueLineCount) {
      // Any negative count is stored as Integer.MAX_VALUE, meaning no limit.
      if(count > -1)
	this.YMaxValueLineCount = count;
      else
	this.YMaxValueLineCount = Integer.MAX_VALUE;
      autoRepaint();
    }
  }


  /**
   * Returns the number of Y-axis value lines drawn.
   * @return The maximum number of Y-axis lines, or -1 if there is no limit
   * @see #setYMaxValueLineCount
   * @see #getXMaxValueLineCount
   */
  public int getYMaxValueLineCount() {
    // Maps the stored MAX_VALUE back to -1.
    if (this.YMaxValueLineCount != Integer.MAX_VALUE)
      return (this.YMaxValueLineCount);
    else
      return (-1);
  }


  /**
   * Specifies whether the current range on the given side may be adjusted.
   * Switching it off for side 1 (Y-axis) or 3 (X-axis) resets the current
   * range of that axis to its full range.
   *
   * @param side   The side of the range
   * @param adjust Whether the current range may be adjusted
   * @see #isRangeAdjusterOn
   */
  public void setRangeAdjusterOn(int side, boolean adjust) {
    // Clamp to a valid index
    side = Math.min(this.rangeAdjusterOn.length-1, Math.max(0, side));
    // Because of the clamp, a side past the end sets the last entry and a negative side sets entry
    // 0.
    this.rangeAdjusterOn[side] = adjust;
    // When switched off, the current range is set to the full range
    if(!adjust) {
      // Only sides 1 and 3 are tied to an axis; switching them off sets the current range back to
      // the full range. Upper is set before lower, and both calls clamp against the other current
      // bound, which already lies within the full range, so the result is the full range.
      if(side == RIGHT) {
	setYCurrentUpperRange(getYUpperRange());
	setYCurrentLowerRange(getYLowerRange());
      }
      else if(side == BOTTOM) {
	setXCurrentUpperRange(getXUpperRange());
	setXCurrentLowerRange(getXLowerRange());
      }
    }
    autoRepaint();
  }


  /**
   * Returns whether the current range on the given side may be adjusted.
   *
   * @param side The side of the range
   * @return Whether the current range on that side may be adjusted
   * @see #setRangeAdjusterOn
   */
  public boolean isRangeAdjusterOn(int side) {
    side = Math.min(this.rangeAdjusterOn.length-1, Math.max(0, side));
    return(this.rangeAdjusterOn[side]);
  }

  /**
   * Tell if this chart should be able to zoom or not.
   *
   * @param on Whether it should be possible to zoom in on this chart
   * @see #isZoomOn
   */
  public void setZoomOn(boolean on) {
    this.zoomOn = on;
    autoRepaint();
  }

  /**
   * Tell if this chart allows zooming or not.
   *
   * @return Whether it is possible to zoom in on this chart
   * @see #setZoomOn
   */
  public boolean isZoomOn() {
    return(this.zoomOn);
  }


  /**
   * Specifies the inner insets on the chart graph, ie the size of the
   * border space around the graph that is not part of the actual graph
   * view.
   *
   * @param top  The size of the top area
   * @param left The size of the left area
   * @param bottom The size of the bottom area
   * @param right  The size of the right area
   * @see #getGraphInsets
   */
  public void setGraphInsets(int top, int left, int bottom, int right) {
    // Mutates the existing Insets object in place, so the object returned earlier by
    // getGraphInsets sees the new values.
    this.graphInsets.top = top;
    this.graphInsets.left = left;
    this.graphInsets.bottom = bottom;
    this.graphInsets.right = right;
    autoRepaint();
  }


  /**
   * Returns the inner insets on the chart graph, ie the size of the
   * border space around the graph that is not part of the actual graph
   * view. If no insets object is set, the members of the returned
   * object are -1.
   *
   * @return The graph insets
   * @see #setGraphInsets
   */
  public Insets getGraphInsets() {
    // Returns the stored object itself, not a copy, so changing its fields changes the chart
    // insets without a repaint.
    if(this.graphInsets != null)
      return(this.graphInsets);
    else
      return(new Insets(-1, -1, -1, -1));
  }


    /**
     *  Specifies wether or not the grid should be scaled a bit so the
     *  total outer grid values fits the ranges and not only the inner
     *  grid values.
     *
     *  @param side The side of the range
     * @param adjust Whether grid adjustment is enabled
     *  @see #isGridAdjustmentOn
     */
    public void setGridAdjustmentOn(int side, boolean adjust) {
	// Out-of-range sides are ignored, and nothing is repainted.
	if(side >= 0 && side < this.gridAdjustment.length)
	    this.gridAdjustment[side] = adjust;
    }


    /**
     *  Returns the grid adjustment value. The flag tells wether or not
     *  the grid should be scaled a bit so the
     *  total outer grid values fits the ranges and not only the inner
     *  grid values.
     *
     * @param side The side of the range
     * @return THe grid adjustment flag
     *  @see #setGridAdjustmentOn
     */
    public boolean isGridAdjustmentOn(int side) {
	if(side >= 0 && side < this.gridAdjustment.length)
	    return(this.gridAdjustment[side]);
	else
	    return(false);
    }


  /**
   * Sets a new font to use as the specified label type. The type is
   * trimmed and lower-cased; a null font removes the font for the type.
   *
   * @param type The label type, for example "scalelabel", "charttitle", etc
   * @param font The font that should be used to display the specified label
   *             type
   */
  public void setFont(String type, Font font) {

    // A null or blank type is ignored without repainting.
    if (type == null || type.trim().length() < 1)
      return;

    // Normalised so " ScaleLabel" and "scalelabel" address the same font entry.
    type = type.trim().toLowerCase();

    if(font != null) { this.labelFonts.put(type, font); }
    else { this.labelFonts.remove(type); }

    autoRepaint();

  }

/* Chart options */	
	public Font getFont(String type) {
		if (type == null) return getFont();
		// Keys are trimmed and lowercased, so fonts must be stored under lowercase keys. An
		// unknown key falls back to the component font.
		Font font = (Font)labelFonts.get(type.trim().toLowerCase());
		return font != null ? font : getFont();
	}
	
	public void setAutomaticRepaintOn(boolean on) {
		automaticRepaintOn = on;
	}
	public boolean isAutomaticRepaintOn() {
		return automaticRepaintOn;
	}
	public void setXValueDecimalCount(int series, int decimals) {
		// A series of -1 applies the value to every series, and other out-of-range series are ignored.
		if (series == -1) for (int i=0;i<XValueDecimalCount.length;i++) XValueDecimalCount[i] = decimals;
		else if (series >= 0 && series < XValueDecimalCount.length) XValueDecimalCount[series] = decimals;
		autoRepaint();
	}
	/**
	 * Out-of-range series read as 0.
	 */
	public int getXValueDecimalCount(int series) {
		return series < 0 || series >= XValueDecimalCount.length ? 0 : XValueDecimalCount[series];
	}
	public void setYValueDecimalCount(int series, int decimals) {
		if (series == -1) for (int i=0;i<YValueDecimalCount.length;i++) YValueDecimalCount[i] = decimals;	
		else if (series >= 0 && series < YValueDecimalCount.length) YValueDecimalCount[series] = decimals;
		autoRepaint();
	}
	public int getYValueDecimalCount(int series) {
		return series < 0 || series >= YValueDecimalCount.length ? 0 : YValueDecimalCount[series];
	}

	/**
	*
	* When sample or series is selected, the ItemListener will be notified
	* by calling the <code>itemStateChanged</code> method.
	*/
	public void addItemListener(ItemListener listener) {
		if (listener != null) listeners.addElement(listener);
	}
	/**
	*
	* Remove item listener.
	*/
	public void removeItemListener(ItemListener listener) {
		if (listener != null && listeners != null) listeners.removeElement(listener);
	}
	/**
	*
	* Set preferred size of the Component
	*/
	public void setPreferredSize(int w, int h) {
		preferredSize.width = w;
		preferredSize.height = h;
	}
	/**
	*
	* Returns PlotterChart preferred size
	*/
	public Dimension getPreferredSize() {
		// A copy is returned, so callers cannot change the stored preferred size.
		return new Dimension(preferredSize);
	}
	/**
	*
	* Returns PlotterChart minimum size
	*/
	public Dimension getMinimumSize() {
		return new Dimension(100,70);
	}

	/**
	* Returns image of the Component.
	*/
	public Image getImage(int w, int h) {
		w = Math.max(1, w); h = Math.max(1, h);
		// The component is resized so that paint lays out at the requested size, and the old size
		// is restored afterwards, even when no image was made.
		Dimension oldSize = getSize();
		Image image = createImage(w, h);
		if (image != null) {
			Graphics g = image.getGraphics();
			if (g != null) {
				setSize(w, h);
				this.paint(g);
				g.dispose();
			}
		}
		setSize(oldSize.width, oldSize.height);
		return image;
	}
	/**
	*
	*  Returns image of the Component. 
	*  The implementation of this method uses reflection to the get access
	* to java.awt.image.BufferedImage class, if running on Java 1.2 (or newer)
	*/
	public Image createImage(int w, int h) {
		// Lookup of the BufferedImage class is attempted only once, and the flag caches that
		// attempt. Runtimes whose version string starts with "1.1" skip it.
		if (!System.getProperty("java.version").startsWith("1.1")) {
			if (!bufferedImageClass_tried_loading) {
				try {
					bufferedImageClass = Class.forName("java.awt.image.BufferedImage");
					Class[] param = {java.lang.Integer.TYPE, java.lang.Integer.TYPE, java.lang.Integer.TYPE};
					bufferedImageConstructor = bufferedImageClass.getConstructor(param);
					TYPE_INT_RGB = bufferedImageClass.getField("TYPE_INT_RGB").getInt(null);
				} catch (ClassNotFoundException e) {
				} catch (NoSuchMethodException e) {
					bufferedImageClass = null;
				} catch (NoSuchFieldException e) {
				} catch (IllegalAccessException e) {
				}
				bufferedImageClass_tried_loading = true;
			}
		} else bufferedImageClass_tried_loading = true;
		
		// Width and height are clamped to at least 1.
		w = Math.max(1, w); h = Math.max(1, h);
		Image image = null;
		if (bufferedImageClass != null) {
			try {
				Object[] objs = {new Integer(w), new Integer(h), new Integer(TYPE_INT_RGB)};
				image = (Image)bufferedImageConstructor.newInstance(objs);
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		// super.createImage returns null while the component has no peer. In that case a hidden
		// Frame, created once and kept, supplies the image. Its peer is made for each use and
		// released after it.
		if (image == null) {
			image = super.createImage(w, h);
			if (image == null) {
				if (servletFrame == null) {
					servletFrame = new Frame();
				}
				servletFrame.addNotify();
				image = servletFrame.createImage(w, h);
				servletFrame.removeNotify();
			}
		}
		return image;
	}
	public Image createImage_oldstyle(int w, int h) {
		w = Math.max(1, w); h = Math.max(1, h);
		Image image = super.createImage(w, h);
		if (image == null) {
			if (servletFrame == null) {
				servletFrame = new Frame();
			}
			servletFrame.addNotify();
			image = servletFrame.createImage(w, h);
			servletFrame.removeNotify();
		}
		return image;
	}
	
	/**
	* Returns the rectangle, where graph is drawed on the draw buffer image.
	*/
	public Rectangle getGraphBounds() {
		Dimension s = getSize();
		Rectangle r = new Rectangle(5, 5, s.width-10, s.height-10);

		// Each margin starts at 5, matching the 5 pixel inset of r on every side.
		int tleft = r.x;
		int tright = s.width - r.width - r.x;
		int ttop = r.y;
		int tbottom = s.height - r.height - r.y;
		/* Remove Range and Legend areas */
		// range sides: 0 left, 1 right, 2 top, 3 bottom
		FontMetrics fm = getFontMetrics(getFont("rangeLabelFont"));
		tbottom += getRangeWidth(BOTTOM,true); ttop += getRangeWidth(TOP,true);
		tleft += getRangeWidth(LEFT,true); tright += getRangeWidth(RIGHT,true);	
		// Five pixels of padding are added to a side when an adjacent range is on, so that range's
		// labels are not clipped.
		if (rangeOn[TOP] || (rangeOn[BOTTOM] && rangeOn[RIGHT] == false)) tright += 5;			
		if (rangeOn[TOP] || (rangeOn[BOTTOM] && rangeOn[LEFT] == false)) tleft += 5;			
		if (rangeOn[RIGHT] || (rangeOn[LEFT] && rangeOn[TOP] == false)) ttop += 5;			
		if (rangeOn[RIGHT] || (rangeOn[LEFT] && rangeOn[BOTTOM] == false)) tbottom += 5;	
		int fontHeight = 0;
		int belowLabelAngle = getLabelAngle("plotLabelAngle");
		if (plotLabelsOn && (plotLabelStyle == BELOW || plotLabelStyle == BELOW_AND_FLOATING)) {
			for (int ss=0;ss<getSeriesCount();ss++) {
				fm = getFontMetrics(getFont("plotLabelFont"));
				String[] labels = getPlotLabels(ss);
				for (int l=0;l<labels.length;l++) {
					Dimension ds = getAngledLabelSize(getLabelSize(labels[l],fm), belowLabelAngle);
					fontHeight = Math.max(ds.height, fontHeight);
				}
			}
		}
		int xLabelAngle = 0;
		if (XRangeLabelStyle == BELOW && XRangeLabels != null) {
			xLabelAngle = getLabelAngle("xrangelabelangle");
			for (Enumeration e = XRangeLabels.elements(); e.hasMoreElements();) {
				fm = getFontMetrics(getFont("plotLabelFont"));
				Dimension ds = getAngledLabelSize(getLabelSize((String)e.nextElement(),fm), xLabelAngle);
				// When an x range label is taller than every plot label, its angle takes over for
				// the descent check below.
				if (ds.height > fontHeight) {fontHeight = ds.height; belowLabelAngle = xLabelAngle;}	
			}
		}
		// For horizontal labels (angle a multiple of 180) the max descent of fm is taken off. fm
		// is the plot label metrics if either loop above ran, otherwise the range label metrics.
		if (belowLabelAngle % 180 == 0) fontHeight -= fm.getMaxDescent();
		tbottom += fontHeight;

		/* Axis labels */
		String rightLabel = getLabel("rangeAxisLabel_right");
		FontMetrics fm_axis = getFontMetrics(getFont("rangeAxisLabelFont"));
		int axisAngle = getLabelAngle("rangeAxisLabelAngle_right");
		Dimension ds_axis = getAngledLabelSize(getLabelSize(rightLabel,fm_axis), axisAngle);
		if (rightLabel != null) tright += ds_axis.width + 15;
		
		int additionBorder = 5;
		String label = getLabel("rangeAxisLabel_left");
		if (label != null) {
			int angle = getLabelAngle("rangeAxisLabelAngle_left");
			tleft += getAngledLabelSize(getLabelSize(label,fm_axis), angle).width+additionBorder+10;
		}
		label = getLabel("rangeAxisLabel_top");
		if (label != null) {
			int angle = getLabelAngle("rangeAxisLabelAngle_top");
			ttop += getAngledLabelSize(getLabelSize(label,fm_axis), angle).height+additionBorder;
		}
		label = getLabel("rangeAxisLabel_bottom");
		if (label != null) {
			int angle = getLabelAngle("rangeAxisLabelAngle_bottom");
			tbottom += getAngledLabelSize(getLabelSize(label,fm_axis), angle).height+additionBorder;
		}

		Dimension title = null;
		if (chartTitleOn){
			title = getLabelSize(chartTitle,getFontMetrics(getFont("titleFont")));
			ttop += title.height-5;
		}

		/* Range label values */
		if (rangeOn[TOP] || rangeOn[BOTTOM]) {
			FontMetrics rangeFm = getFontMetrics(getFont("rangeLabelFont"));
			String prefix = getLabel("rangeLabelPrefix");
			String postfix = getLabel("rangeLabelPostfix");
			int decimals = getXRangeDecimalCount();
			String highLabel = formatNumber(XUpperRange, decimals);
			String lowLabel = formatNumber(XLowerRange, decimals);
			// After this swap highLabel always holds the larger bound and lowLabel the smaller one.
			if (XUpperRange < XLowerRange) {
				highLabel = formatNumber(XLowerRange, decimals); 
				lowLabel = formatNumber(XUpperRange, decimals);
			}
			if (prefix != null) {highLabel = prefix + highLabel; lowLabel = prefix + lowLabel;}
			if (postfix != null) {highLabel += postfix; lowLabel += postfix;}
			int highLabelWidth = rangeFm.stringWidth(highLabel);
			int lowLabelWidth = rangeFm.stringWidth(lowLabel);
			// The margins are at least half the width of the end label plus 2, so a label centred
			// on an axis end stays inside the component.
			tleft = Math.max(lowLabelWidth / 2 + 2, tleft);
			tright = Math.max(highLabelWidth / 2 + 2, tright);
		}

		/* Legend area sized and positioned only if legendOn is true */
		// legend positions: 0 left, 2 top, 3 bottom, otherwise right
		if (legendOn) {
			int columns = getLegendColumns(); int remainder = 0;
			String[] legendLabels = getLegendLabels();
			int visibleColumns;
			int visibleRows;
			// A column count of 0 gives one column for the left and right positions, and one row
			// for the top and bottom positions.
			if (columns == 0) {
				if (legendPosition == RIGHT || legendPosition == LEFT) {
					visibleColumns = 1; visibleRows = legendLabels.length;
				} else {
					visibleColumns = legendLabels.length; visibleRows = 1;
				}
			} else {
				// Rows are the label count divided by columns, rounded up. For example, 7 labels
				// in 3 columns gives 2 rows with a remainder of 1, so 3 rows.
				visibleRows = legendLabels.length / columns;
				remainder = legendLabels.length % columns;
				visibleColumns = columns;
				if (remainder > 0) visibleRows++;
			}
			// Calculate legend item size
			FontMetrics fmLegend = getFontMetrics(getFont("legendFont"));
			legend.width = 0; legend.height = 0;
			int labelIndex = 0;
			legendRowHeight = new int[visibleRows];
			legendColumnWidth = new int[visibleColumns];

			// Columns form the outer loop, so labels fill down each column before moving to the
			// next one.
			for (int y=0;y<visibleColumns;y++) {
				for (int x=0;x<visibleRows;x++) {
					// In a partly filled last row, only the first remainder columns hold a label. With 7
					// labels in 3 columns, column 0 gets 3 rows and columns 1 and 2 get 2 each, so
					// labelIndex stops at 7.
					if (remainder <= 0 || !(y >= remainder && x == visibleRows-1)) {
						Dimension legendItemSize = getLabelSize(legendLabels[labelIndex], fmLegend );
						Dimension legendImageSize = getImageSize( getLegendImage( labelIndex ) );
						legendImageSize.height = legendImageSize.height > 0 ? legendImageSize.height : 6;
						legendImageSize.width = legendImageSize.width > 0 ? legendImageSize.width : 6;
						// A missing image counts as 6x6, and each row is at least 13 high. For
						// example, a 40x12 label gives w=40+6+12=58 and h=max(6+6,12+2,13)=14.
						int w = legendItemSize.width+legendImageSize.width+12;
						int h = Math.max( Math.max( legendImageSize.height+6, legendItemSize.height+2 ), 13 );
						legendColumnWidth[y] = Math.max( legendColumnWidth[y], w );
						legendRowHeight[x] = Math.max( legendRowHeight[x], h );
						labelIndex ++;
					}
				}				
				legend.width += legendColumnWidth[y];
			}
			for (int x=0;x<visibleRows;x++) {
				legend.height += legendRowHeight[x];
			}
			
			// The default case handles the right position and every unknown value. Its place in
			// the middle does not change which case the values 2 and 3 reach.
			switch (legendPosition) {
			case LEFT:
				legend.x = 6;
				legend.y = s.height/2-(legend.height)/2;
				tleft += legend.width;
				// Nine extra pixels leave room for the vertical legend scroller when the legend is
				// taller than the space below its top.
				if (legend.height > s.height-legend.y-12) tleft += 9;
				// The top is clamped to at least 10 only after the scroller check, which used the
				// unclamped value.
				legend.y = Math.max(legend.y,10);
				break;
			default:
				legend.x = s.width-legend.width-1;
				legend.y = s.height/2-(legend.height)/2;
				tright += legend.width+1;
				if (legend.height > s.height-legend.y-12) {legend.x -= 9; tright += 9;}
				legend.y = Math.max(legend.y,10);
				break;
			case TOP:
				legend.x = s.width/2-(legend.width)/2;
				legend.y = title != null ? title.height+7 : 7;
				ttop += legend.height+fmLegend.getDescent();
				if (legend.width > s.width-legend.x-10) ttop += 12;
				legend.x = Math.max(legend.x,10);
				break;
			case BOTTOM:
				legend.x = s.width/2-(legend.width)/2;
				legend.y = s.height-legend.height-5;
				tbottom += legend.height+2;
				if (legend.width > s.width-legend.x-10) {legend.y -= 12; tbottom += 12;}
				legend.x = Math.max(legend.x,10);
				break;
			}
			
		}

		// An inset of -1 means the computed margin is used. Otherwise the inset is used as given,
		// after the 5 pixel base offset. For example, a left inset of 20 moves r.x from 5 to 20.
		Insets i = getGraphInsets();
		r.x += (i.left == -1 ? tleft : i.left - 5); r.width -= (i.left == -1 ? tleft : i.left);
		r.width -= (i.right == -1 ? tright : i.right - 9); 
		r.y += (i.top == -1 ? ttop : i.top - 5); r.height -= (i.top == -1 ? ttop : i.top);
		r.height -= (i.bottom == -1 ? tbottom : i.bottom - 9); 
		
		// This must run after r is final, because the visible legend area is measured from the
		// graph edges.
		calculateVisibleLegend(r);
		currentBounds = r;
		return r;
	}
	
	private void calculateVisibleLegend(Rectangle b) {
		int graphLeftMargin = 0, graphRightMargin = 0, graphBottomMargin = 0;
		Dimension s = getSize();
		switch (getLegendPosition()) { 
			default:
				visibleLegend.x = b.x+b.width+graphRightMargin+14;
				visibleLegend.x = Math.max(legend.x,visibleLegend.x);
				visibleLegend.y = legend.y;
				visibleLegend.width = s.width - visibleLegend.x - 1;
				visibleLegend.height = s.height - legend.y - 12;
				// The order matters here. A horizontal scroller takes 9 pixels of height first,
				// and the vertical check then uses that smaller height.
				if (legend.width > visibleLegend.width) visibleLegend.height = Math.min(legend.height,visibleLegend.height-9);
				if (legend.height > visibleLegend.height) {visibleLegend.width = Math.min(legend.width,visibleLegend.width-9);}
				break;
			case LEFT:
				visibleLegend.x = legend.x;
				visibleLegend.y = legend.y;
				visibleLegend.width = b.x-graphLeftMargin-20;
				visibleLegend.height = s.height - legend.y - 12;
				if (legend.width > visibleLegend.width) visibleLegend.height = Math.min(legend.height,visibleLegend.height-9);
				if (legend.height > visibleLegend.height) {visibleLegend.width = Math.min(legend.width,visibleLegend.width-9);visibleLegend.x += 9;}
				break;
			case TOP:
				visibleLegend.x = legend.x;
				visibleLegend.y = legend.y;
				visibleLegend.width = s.width - legend.x - 9;
				visibleLegend.height = b.y-13;
				if (getGraphInsets().top != -1) if (isTitleOn()) visibleLegend.height -= getLabelSize(getTitle(),getFontMetrics(getFont("titleFont"))).height;
				if (legend.height > visibleLegend.height) {visibleLegend.width = Math.min(legend.width,visibleLegend.width-9);}
				if (legend.width > visibleLegend.width) visibleLegend.height = Math.min(legend.height,visibleLegend.height-9);
				break;
			case BOTTOM:
				// A bottom legend is pushed below the graph, which changes legend.y itself and not
				// only the visible area.
				legend.y = Math.max(legend.y,b.y+b.height+graphBottomMargin+6);
				visibleLegend.y = legend.y;
				visibleLegend.x = legend.x;
				visibleLegend.width = s.width - legend.x - 9;
				visibleLegend.height = s.height - visibleLegend.y - 4;
				if (legend.height > visibleLegend.height) {visibleLegend.width = Math.min(legend.width,visibleLegend.width-9);}
				if (legend.width > visibleLegend.width) visibleLegend.height = Math.min(legend.height,visibleLegend.height-9);
				break;
		}
			
		// A scroller is shown whenever the full legend is larger than its visible area in that
		// direction.
		horizontalLegendScrollerOn = legend.width > visibleLegend.width;
		verticalLegendScrollerOn = legend.height > visibleLegend.height;
	}
	
	/**
	* Check if the point <b>p</b> is on the chart graph (it is neighbourhood of plot sample)
	* or on a legend item; returns serie number, or -1 if no series is in the selected position.
	* Argument <b>p</b> should be the mouse position relative to the chart bounds.
	*/
	protected int checkSelection(Point p) {
		// An early return leaves the mouse-over indices unchanged from the previous call.
		if (p == null || graphBounds == null) return -1;
		mouseOverSampleIndex = -1;
		mouseOverSeriesIndex = -1;
	
		int plotCount = getSeriesCount();

		// The legend is tested before the plotted samples, so a hit on a legend item wins.
		if (plotCount > 0 && visibleLegend.contains(p)) {
			for (int i=0;legendBounds != null && i<legendBounds.length;i++) {
				if (i>=plotCount) break;
				if (legendBounds[i] != null && legendBounds[i].contains(p)) {mouseOverSeriesIndex = i; return mouseOverSeriesIndex;}
			}
		}
		
		for (int i=0;i<plotCount;i++) {
			if (!seriesOn[i]) continue;
			for (int s=0;s<plots[i].length;s++) {
				// The hit radius is half the sample size, with a minimum of 2. A per-sample size
				// overrides the series size. For example, a size of 9 gives r=4, a 9x9 box.
				int r = Math.max(1, plotSize_all[i]);
				if (s < plotSize[i].length && plotSize[i][s] > 0) r = plotSize[i][s];
				r = Math.max(r/2, 2);
				Point point = getPoint(plots[i][s][0], plots[i][s][1], graphBounds);
				boolean in = p.x >= point.x - r & p.x <= point.x + r;
				in &= p.y >= point.y - r & p.y <= point.y + r;
				// The first matching sample, in series order, is the one reported.
				if (in) {
					mouseOverSampleIndex = s;
					mouseOverSeriesIndex = i;
					return mouseOverSeriesIndex;
				}
			}
		}
		return -1;
	}
	
	/**
	*
	* Set selection for serie and/or sample. If only serie was selected, the sample is <code>-1</code>.
	*
	* @param serie serie number to be selected.
	* @param sample sample number to be selected.
	* @param on true to select, false to deselect.
	*/
	public void setSelection(int serie, int sample, boolean on) {
		setSelection(serie, sample, on, false, true);
	}
	public void setSelection(int serie, int sample, boolean on, boolean sendEvent) {
		setSelection(serie, sample, on, false, sendEvent);
	}
	private void setSelection(int serie, int sample, boolean on, boolean oldstyle, boolean sendEvent) {
		// All legend flags are cleared first, so at most one legend entry is ever marked.
		for (int i=0;i<legendSelection.length;i++) legendSelection[i] = false;
		// When both indices are -1, any current selection is cleared and a DESELECTED event is
		// sent with the old indices.
		if (serie == -1 && sample == -1 && (selectedSerie != -1 || selectedSample != -1)) {
			if (sendEvent)notifyListeners(this, ItemEvent.DESELECTED, new int[] {selectedSerie, selectedSample});
			selectedSerie = selectedSample = -1;
		}
		else if (sample >= -1 || serie >= -1) {
			if (on) {
				// A DESELECTED event for the previous selection is sent only when a different
				// series is being selected.
				if (sendEvent) if (selectedSerie != -1 && selectedSerie != serie) notifyListeners(this, ItemEvent.DESELECTED, new int[] {selectedSerie, selectedSample});
				if (sendEvent) notifyListeners(this, ItemEvent.SELECTED, new int[] {serie, sample});
				selectedSerie = serie; selectedSample = sample;
			} else if (serie != -1 && serie == selectedSerie) {
				if (sendEvent) notifyListeners(this, ItemEvent.DESELECTED, new int[] {selectedSerie, selectedSample});
				selectedSerie = selectedSample = -1;
			}
		}
		// The legend flag of the series follows on as well.
		if (serie >= 0 && serie < legendSelection.length) legendSelection[serie] = on;
		autoRepaint();
	}
	public boolean isSelected(int serie) {
		return serie >= 0 && serie == selectedSerie;
	}

	public Object[] getSelectedObjects() {
		return null;
	}

    Dimension getLabelSize(String str, FontMetrics fms) {
        if (str == null || fms == null)
            return new Dimension(0,0);
        String[] lines = null;
        Dimension size = null;
        if (size == null) {
            size = new Dimension(0,0);
            // A single line gets 2 pixels of padding in both directions. Multi-line text adds
            // ascent+1 per line; for example, 3 lines with an ascent of 10 give a height of 33.
            if (str.indexOf("\n") == -1) {
                size.width = fms.stringWidth(str) + 2;
                size.height = fms.getMaxAscent() + 2;
            }
            else {
                lines = getStringValues(str, "\n");
                for (int i=0; lines != null && i<lines.length; i++) {
                    size.height += fms.getMaxAscent() + 1;
                    if (lines[i] != null)
                        size.width = Math.max(size.width, fms.stringWidth(lines[i]));
                }
            }
            size.height = Math.max(size.height, fms.getMaxAscent());
        }
	    return size != null? size : new Dimension(0,0);
    }

    /**
     * Returns the box around the rotated text. Example: 100x20 at 45 degrees gives 85x85. An angle
     * outside 1..359 returns the same Dimension object, unrotated.
     */
    Dimension getAngledLabelSize(Dimension textDim, int angle) {
    	if (angle == 90 || angle == 270)
    		return new Dimension(textDim.height, textDim.width);
    	if (angle <= 0 || angle >= 360)
    		return textDim;

        double sin = Math.sin(angle * (Math.PI / 180));
        double cos = Math.cos(angle * (Math.PI / 180));
		int width = 0;
		int height = 0;

		width = (int) (Math.abs(textDim.width * cos) + Math.abs(textDim.height * sin) + 0.5);
		height = (int) (Math.abs(textDim.width * sin) + Math.abs(textDim.height * cos) + 0.5);
    	return new Dimension(width, height);
    }

    // picks in findcolors[0] a color whose pixel differs from the one of findcolors[1]
    private void getColorPixels(Color[] findcolors, int[] pixels) {
		findcolors[0] = Color.white;
		if (findcolors[0].equals(findcolors[1]))
			findcolors[0] = Color.black;

		if (pixel_grabber_image == null) {
            try {
                // Created once and reused. If creation fails the field stays null, and only the
                // white/black choice is made.
                pixel_grabber_image = createImage(2, 1);
            } catch (Throwable th) {}
		}
		if (pixel_grabber_image != null) {
	        Graphics gc = pixel_grabber_image.getGraphics();
	        gc.setColor(findcolors[0]);
	        gc.drawLine(0,0,0,0);
	        gc.setColor(findcolors[1]);
	        gc.drawLine(1,0,1,0);
	        PixelGrabber pg = new PixelGrabber(pixel_grabber_image, 0, 0, 2, 1, pixels, 0, 2);
	        try {
	            pg.grabPixels();
	        } catch (InterruptedException e) {
	        }
	        pg.getPixels();
	        if (pixels[0] == pixels[1])
	            findcolors[0] = new Color(0x7fffff);
	        gc.dispose();
		}
    }

    /**
     * Returns the rotated pixels and writes the new size back into dim, so the caller's Dimension
     * is changed in place. Only exact remainders 0, 90, 180 and 270 take the fast paths; a
     * negative angle such as -90 gives a remainder of -90 and goes through the general rotation.
     */
    private int[] rotateImage(final int[] src, int angle, Dimension dim, int bkColor) {
    	if (angle % 360 == 0)
    		return src;
    	if (angle % 360 == 90) {
    	    int[] newImg = new int[src.length];
    	    for (int y=0; y<dim.height; y++)
    	    	for (int x=0; x<dim.width; x++)
    	    		newImg[x*dim.height+y] = src[dim.width*dim.height-dim.width-y*dim.width+x];
    	    int temp = dim.width;
    	    dim.width = dim.height;
    	    dim.height = temp;
    	    return newImg;
    	}
    	else if (angle % 360 == 180) {
    	    int[] newImg = new int[src.length];
    	    for (int y=0; y<dim.width; y++)
    	    	for (int x=0; x<dim.height; x++)
    	    		newImg[x*dim.width+y] = src[dim.width*dim.height-1-x*dim.width-y];
    	    return newImg;
    	}
    	else if (angle % 360 == 270) {
    	    int[] newImg = new int[src.length];
    	    for (int y=0; y<dim.height; y++)
    	    	for (int x=0; x<dim.width; x++)
    	    		newImg[x*dim.height+y] = src[y*dim.width+dim.width-x-1];
    	    int temp = dim.width;
    	    dim.width = dim.height;
    	    dim.height = temp;
    	    return newImg;
    	}
    	// rotating image by any other angle, pixels outside the source get the background color
    	angle = -angle;
        double sin = Math.sin(angle * (Math.PI / 180));
        double cos = Math.cos(angle * (Math.PI / 180));
        double[] point = new double[2];
        Rectangle newBounds = new Rectangle(dim);
        getAngledBounds(cos, sin, newBounds, point);
        int genxOffset, genyOffset;
        // Shifts the rotated box so its top-left corner becomes 0,0.
        genxOffset = -newBounds.x;
        genyOffset = -newBounds.y;
        int []dstImage = new int[newBounds.width * newBounds.height];
        int []dstLine = new int[newBounds.width];
        for (int dstY = 0; dstY < newBounds.height; dstY++) {
            // Maps the two ends of the destination row back to source space. The pixels in between
            // are reached by adding a constant step, which avoids a full transform per pixel.
            itransform(cos, sin, 0 - genxOffset, dstY - genyOffset, point);
            double genx = point[0];
            double geny = point[1];
            itransform(cos, sin, newBounds.width - genxOffset, dstY - genyOffset, point);
            // source step per destination pixel along the line
            double gendx = (point[0] - genx) / newBounds.width;
            double gendy = (point[1] - geny) / newBounds.width;
            for (int dstX = 0; dstX < newBounds.width; dstX++) {
                int x = (int)Math.round(genx);
                int y = (int)Math.round(geny);
                if (x < 0 || y < 0 || x >= dim.width || y >= dim.height)
                    dstLine[dstX] = bkColor & 0xFFFFFF;
                else
                    dstLine[dstX] = src[y * dim.width + x];
                genx += gendx;
                geny += gendy;
            }
            System.arraycopy(dstLine, 0, dstImage, dstY * newBounds.width, dstLine.length);
        }
        dim.width = newBounds.width;
        dim.height = newBounds.height;
        return dstImage;
    }

    private void transform (double cos, double sin, double x, double y, double[] point) {
        point[0] = (cos * x) + (sin * y);
        point[1] = (cos * y) - (sin * x);
    }

    private void itransform (double cos, double sin, double x, double y, double[] point) {
        // Inverse of transform: it rotates by the opposite angle.
        point[0] = (cos * x) - (sin * y);
        point[1] = (cos * y) + (sin * x);
    }

    /**
     * Widens bounds in place to the box around its four rotated corners. minX/minY are the minimum
     * x/y and maxX/maxY the maximum x/y. The +1 keeps the last pixel row and column.
     */
    private void getAngledBounds(double cos, double sin, Rectangle bounds, double[] point) {
        double minX, minY, maxX, maxY;
        minX = Double.POSITIVE_INFINITY;
        minY = Double.POSITIVE_INFINITY;
        maxX = Double.NEGATIVE_INFINITY;
        maxY = Double.NEGATIVE_INFINITY;
        for (int yy=0; yy<=1; yy++) {
            for (int xx=0; xx<=1; xx++) {
    		    transform(cos, sin, bounds.x + xx*bounds.width, bounds.y + yy*bounds.height, point);
    		    minX = Math.min(minX, point[0]);
    		    minY = Math.min(minY, point[1]);
    		    maxX = Math.max(maxX, point[0]);
    		    maxY = Math.max(maxY, point[1]);
			}
	    }
        bounds.x = (int)Math.floor(minX);
        bounds.y = (int)Math.floor(minY);
        bounds.width = (int)Math.ceil(maxX) - bounds.x + 1;
        bounds.height = (int)Math.ceil(maxY) - bounds.y + 1;
    }

    /**
     * A null delimiter means ",", and null text gives an empty array. An empty field between two
     * delimiters and a trailing delimiter each produce "". Example: "a,,b," gives "a", "", "b",
     * "".
     */
    public static String[] getStringValues(String text, String delimiter) {
        if (delimiter == null)
            delimiter = ",";
        String[] values = null;
        if (text == null)
            values = new String[]{};
        else if (text.indexOf(delimiter) == -1)
            values = new String[]{ text };
        else {
            int count = 0;
            int textLength = text.length();
            int delimiterLength = delimiter.length();
            count = 1;
            int index = 0;
            while (index >= 0) {
                index = text.indexOf(delimiter, index);
                // A delimiter at the very end counts one extra, empty value.
                if (index == -1 || index == textLength - delimiterLength) {
                    if (index == textLength - delimiterLength)
                        count++;
                    index = -1;
                }
                else {
                    index += delimiterLength;
                    count++;
                }
            }
            values = new String[count];
            int start = 0;
            int end = 0;
            for (int i=0; i<values.length; i++) {
                boolean isDelimiter = false;
                if (start < textLength && text.charAt(start) == delimiter.charAt(0)) {
                    isDelimiter = true;
                    for (int j=1; j<delimiterLength; j++) {
                        if (text.charAt(start + j) != delimiter.charAt(j))
                            isDelimiter = false;
                    }
                }
                if (isDelimiter) {
                    values[i] = "";
                    start += delimiterLength;
                }
                else {
                    // The search starts at start+1 because the text at start is already known not
                    // to begin a delimiter.
                    end = text.indexOf(delimiter, start + 1);
                    String value = null;
                    if (end > 0)
                        value = text.substring(start, end);
                    else
                        value = text.substring(start);
                    values[i] = trim(value);
                    start = end + delimiterLength;
                }
            }
        }
        return values;
    }

    /**
     * For text containing newlines, only the other whitespace is stripped at the ends. Leading or
     * trailing newlines are kept, so a multi-line label keeps its blank lines.
     */
    static String trim(String str) {
        if (str == null)
            return null;
        if (str.indexOf("\n") == -1)
            return str.trim();
        int start = 0;
        int end = str.length();
        while (start < end && str.charAt(start) <= ' ' && str.charAt(start) != '\n')
            start++;
        while (start < end && str.charAt(end-1) <= ' ' && str.charAt(end-1) != '\n')
            end--;
        if (start <= 0 && end >= str.length())
            return str;
        return str.substring(start, end);
    }

    // ------------------------------------------------------------------------
    //  rendering

    /**
	 * If this function is called the rendering will be done on
	 * the provided graphics object instead of the default component's one.
     * <p>The <code>setExternalGraphics</code> function also allows you to
     * specify an image that should be used as buffer for drawing onto.
     * <p>The external graphics are active until the <code>removeExternalGraphics</code>
     * function is called.
     * @param gc the graphics object onto which to render
     * @param offscreen the offscreen image buffer to be used for rendering
     * @see #removeExternalGraphics
     * @see #paint
     * @see #update
     */
    public void setExternalGraphics(Graphics gc, Image offscreen) {
    	// Takes effect on the next render, and only while offscreen is not null.
    	externalGraphicsOn = true;
    	this.offscreen = offscreen;
    	this.external_gc = gc;
    	this.autoRepaint();
    }

    /**
	 * Removes external graphics set by <code>setExternalGraphics</code> and
	 * returns to the default component's rendering.
     * @see #setExternalGraphics
     * @see #paint
     * @see #update
     */
    public void removeExternalGraphics() {
    	externalGraphicsOn = false;
    	this.autoRepaint();
    }

    /**
     * Repaints the chart, but only if automatic repainting is on.
     */
    public void autoRepaint() {
    	if (automaticRepaintOn)
    		repaint();
    }

	Dimension getImageSize(String name) {
		Dimension dim = new Dimension(0,0);
		if (name != null) {
	        Image image = (Image) images.get(name);
	        if (image != null) {
                // Image.getWidth/getHeight give -1 while the image size is not yet known.
                dim.width = image.getWidth(this);
                dim.height = image.getHeight(this);
	        }
	    }
		return dim;
	}
	
    /**
     * Peer update function. Its purpose is to invoke the paint method of the chart.
	 * @param gc the graphics object onto which to render the chart
     * @see #paint
     * @see #render
     */
    public final void update(Graphics gc) {
		this.paint(gc);
	}

    /**
     * Paint function. Renders the chart and, if set, a line with the version.
     * @param gc the graphics object onto which to render the chart
     * @see #update
     * @see #render
     */
    public final void paint(Graphics gc) {
    	if (gc == null)
    		return;
    	Dimension dim = this.getSize();

    	if (c2 != null) {
	        render(gc);
	    	c2.paint(gc, dim);
	    }
        if (displayVersionOn) {
        	gc.setColor(Color.white);
        	gc.fillRect(0,0, dim.width, 20);
        	gc.setColor(Color.black);
		    gc.setFont(new Font("Arial", Font.PLAIN, 12));
        	gc.drawString("EasyCharts " + getVersion() + ", Copyright 1998-2005, Example Vendor, Inc.", 0, 12);
        }
    }

	/**
	 * Renders the chart using the offscreen buffer.
	 * @param gc the graphics object onto which to render the chart
     * @see #paint
     * @see #update
     */
    public void render(Graphics gc) {
    	render(gc, true);
	}

	/**
	 * Renders the chart, through the offscreen buffer if double buffered
	 * or if external graphics are set.
	 * @param gc the graphics object onto which to render the chart
	 * @param doublebuffered true to render through the offscreen buffer
     * @see #paint
     * @see #update
     */
    public final void render(Graphics gc, boolean doublebuffered) {
    	Dimension dim = this.getSize();

    	// The buffer is only ever replaced when it is too small, never shrunk. This also applies
    	// to an image given through setExternalGraphics.
    	if (doublebuffered && (offscreen == null || offscreen.getWidth(this) < dim.width || offscreen.getHeight(this) < dim.height)) {
            try {
                offscreen = createImage(Math.max(1, dim.width), Math.max(1, dim.height));
            } catch (Throwable th) {}
        }
    	Graphics gc0 = gc;
    	// The external graphics are used only while an offscreen image is also set. Otherwise
    	// drawing goes to gc directly.
    	if (offscreen != null && doublebuffered && !externalGraphicsOn)
    		gc0 = offscreen.getGraphics();
    	else if (externalGraphicsOn && external_gc != null && offscreen != null)
    		gc0 = external_gc;

        // Fill background with selected background color
        gc0.setColor(getBackground());
        gc0.fillRect(0, 0, dim.width, dim.height);
        gc0.setColor(getForeground());

        graphBounds = getGraphBounds();
        Rectangle bounds = graphBounds;
        if (c2 != null) {
            paintTitle(gc0, dim);
            if (isLegendOn())
	        	paintLegend(gc0, bounds, getLegendLabels());

	        // Draw grid with current color
            paintGrid(gc0, bounds);
            paintBelowGridLabels(gc0, bounds);
	        paintXRangeLabels(gc0, bounds);

	        // Now draw the data on top of the grid
            paintSeries(gc0, bounds);


            // let subclasses draw on the offscreen graphics
            if (offscreen != null && gc0 != null) {
            	renderOffScreen(gc0);

            	// Only graphics obtained from the offscreen image are disposed here; the caller's
            	// gc and the external gc are left open.
            	if (!externalGraphicsOn && gc0 != gc)
            		gc0.dispose();
            }

            if ((doublebuffered || externalGraphicsOn) && offscreen != null)
            	gc.drawImage(offscreen, 0,0,this);

    	    // The zoom button, mouse box and floating labels are drawn on gc after the buffer is
    	    // copied, so they are never stored in the offscreen image.
    	    if (zoomOn) {
		        paintZoomOutButton(gc, bounds);
                paintMouseBox(gc);
            }

            // write any extra labels last so everything else is covered
	        paintFloatingLabels(gc, bounds);

            // Finally paint all objects on top of the image onto the monitor
	        c2.paint(gc, dim);
	    }
	}

    // hook for subclasses, does nothing here
    protected void renderOffScreen(Graphics gc0) {
    }


    // paint series according to specific informations (mostly color)
    private void paintSeries(Graphics gc, Rectangle bounds) {
        // Draw connected lines and plot points of each visible series
	    gc.setClip(bounds.x, bounds.y, bounds.width, bounds.height);

	    // Series are drawn in index order, so later series cover earlier ones.
	    for (int i = 0; i < seriesCount; i++) {
	        if (!isSeriesOn(i))
	            continue;
            final Color color = getSeriesColor(i);

	        if (connectedLinesOn[i])
	            paintLine(gc, i, color, bounds);

	        // draw current series' plot shapes
	        for (int j = 0; plots[i] != null && j < plots[i].length; j++) {
	            Point p = getPoint(plots[i][j][0],plots[i][j][1], bounds);
				// Points outside the plot area are skipped. One extra pixel is allowed on the
				// right edge.
				if (p.y < bounds.y || p.y > bounds.y + bounds.height ||
					p.x < bounds.x || p.x > bounds.x + bounds.width + 1)
					continue;
	            paintPlotPoint(gc, i, j, p.x, p.y, color);
	        }

        	// paint the grid labels of the series
            paintGridLabels(gc, i, bounds, bounds);
    	}
	    // The selected series is drawn a second time after the loop, so it appears on top of all
	    // others.
	    if (selectedSerie >= 0 && isSeriesOn(selectedSerie)) {
            final Color color = getSeriesColor(selectedSerie);

    	    if (connectedLinesOn[selectedSerie])
    	        paintLine(gc, selectedSerie, color, bounds);

	        // draw current series' plot shapes
    	    for (int j = 0; plots[selectedSerie] != null && j < plots[selectedSerie].length; j++) {
                Point p = getPoint(plots[selectedSerie][j][0], plots[selectedSerie][j][1], bounds);
		    	if (p.y < bounds.y || p.y > bounds.y + bounds.height ||
			    	p.x < bounds.x || p.x > bounds.x + bounds.width + 1)
	    		    continue;
    	    	paintPlotPoint(gc, selectedSerie, j, p.x, p.y, color);
	        }
	        paintGridLabels(gc, selectedSerie, bounds, bounds);
 	    }
	    // Resets the clip to the largest area Graphics coordinates usually reach, so later drawing
	    // is not cut to the plot area.
	    gc.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	}

	// paint all labels (based on plots and plot labels but below the actual axis)
	private void paintBelowGridLabels(Graphics gc, Rectangle bounds) {
		Font font = getFont("plotLabelFont");
		FontMetrics fm = this.getFontMetrics(font);
		final int angle = getLabelAngle("plotLabelAngle");

	    for (int i = 0; i < getSeriesCount(); i++) {
		    if (!isSeriesOn(i)) continue;
		    final String[] plotLabels = getPlotLabels(i);
		    if (plotLabels == null)
		    	return;

			int lastEnd = Integer.MIN_VALUE;
		    // plots[i] must not be null for any series that has labels. Only pairs present in both
		    // arrays are labelled.
		    for (int j = 0; j < Math.min(plotLabels.length, plots[i].length); j++) {
		    	String label = plotLabels[j];
		    	Dimension dim = getLabelSize(label, fm);
		    	Dimension rdim = getAngledLabelSize(dim, angle);
		        if (plotLabelsOn && (plotLabelStyle == BELOW ||
		        							plotLabelStyle == BELOW_AND_FLOATING)) {
		        	// When the bottom range adjuster is on, labels move 8 pixels down. labelY
		        	// subtracts adj again, so only the tick mark moves.
		        	int adj = rangeAdjusterOn[BOTTOM] ? 8 : 0;
		            final int y = bounds.y + bounds.height + adj;
		            final int left = bounds.x;
		            final int right = bounds.x + bounds.width;
		            final int x = getPoint(plots[i][j][0], plots[i][j][1], bounds).x;
					if (label == null || label.length() == 0 || x < left || x > right+1)
						continue;
					int labelY = y + getRangeWidth(BOTTOM,false) + 4 - adj;
		        	// Labels with an angle of 0 or 180 are positioned by their baseline, so the
		        	// ascent is added. Other angles are positioned from the top.
		        	if (angle % 180 == 0)
		        		labelY += fm.getMaxAscent();
		        	int labelX = 0;
		        	if (angle % 180 == 0)
		        		labelX = x - rdim.width/2;
		        	else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270)
						labelX = x - rdim.width + fm.getAscent()/2;
		       		else
						labelX = x - fm.getAscent()/2;

					gc.setColor(getForeground());
					// With automatic spacing, a label that would start inside the previous drawn
					// label is skipped. lastEnd only moves when a label is actually drawn.
					if (labelX > lastEnd || j == 0 || !autoLabelSpacingOn) {
				        if (label != null && label.trim().length() > 0) {
				       		gc.drawLine(Math.round(x), y, Math.round(x), y + 3);
							paintLabel(gc, label, labelX, labelY, dim, 0, angle, false);
				        }
	    			    lastEnd = labelX + rdim.width;
			       	}
				}
			}
		}
	}


	private void paintXRangeLabels(Graphics gc, Rectangle bounds) {
    	// The SIDE style draws the labels inside the top of the plot area, clipped to its horizontal
    	// extent.
    	if (XRangeLabelStyle == SIDE)
			gc.setClip(new Rectangle(bounds.x,0,bounds.width, Integer.MAX_VALUE));
		Font font = getFont("plotLabelFont");
		FontMetrics fm = this.getFontMetrics(font);
		final int angle = getLabelAngle("xrangelabelangle");
		final double[] labelPositions = getXRangeLabelsPos();
		int lastEnd = Integer.MIN_VALUE;
	    for (int j=0; j < labelPositions.length; j++) {
	    	String label = getXRangeLabel(labelPositions[j]);
	    	Dimension dim = getLabelSize(label, fm);
	    	Dimension rdim = getAngledLabelSize(dim, angle);
	    	boolean showLine = getXRangeLabelLineOn(labelPositions[j]);

	        // place text with centered justification on bottom
        	int adj = rangeAdjusterOn[BOTTOM] ? 8 : 0;
	        final int y = bounds.y + bounds.height + adj;
	        final int left = bounds.x;
	        final int right = bounds.x + bounds.width;
	        final int x = getPoint(labelPositions[j], 0, bounds).x;
			if (label == null || label.length() == 0 || x < left || x > right+1)
				continue;
			int labelY = 0;
			int labelX = 0;
			if (XRangeLabelStyle == SIDE) {
				labelY = bounds.y;
	        	if (angle % 180 == 0)
	        		labelX = x + 3;
	       		else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270)
					labelX = x + fm.getAscent()/2;
	       		else
					labelX = x + 1;
			}
			else {
				labelY = y + getRangeWidth(BOTTOM,false) + 4 - adj;
	        	if (angle % 180 == 0)
	        		labelY += fm.getMaxAscent();
	        	if (angle % 180 == 0)
	        		labelX = x - rdim.width/2;
	        	else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270)
					labelX = x - rdim.width + fm.getAscent()/2;
	       		else
					labelX = x - fm.getAscent()/2;
			}
			gc.setFont(font);
			Color color = getXRangeLabelColor(labelPositions[j]);
			if (color == null)
				color = getXRangeLabelsColor();
			gc.setColor(color);
			if (labelX > lastEnd || j == 0 || !autoLabelSpacingOn) {
    	    	if (label != null && label.trim().length() > 0) {
					paintLabel(gc, label, labelX, labelY, dim, 0, angle, false);
		        	// Only the BELOW style draws the short tick below the axis.
		        	if (XRangeLabelStyle == BELOW)
				       			gc.drawLine(Math.round(x), y, Math.round(x), y + 3);

				   	if (showLine) {
				   		gc.setColor(color);
						// Dashed line: 3 pixels on, 3 off, cut at the bottom edge. Example: y=10,
						// height=20 gives dashes at 10-13, 16-19, 22-25 and 28-30.
						for (int k=bounds.y; k<bounds.y + bounds.height; k+=6)
							gc.drawLine(x, k, x, k + Math.min(3,
							            bounds.y+bounds.height-k));
					}
				    lastEnd = labelX + rdim.width;
			   	}
			}
		}
		gc.setClip(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	}
	
	protected void paintLine(Graphics g, int seriesNo, Color color, Rectangle boundary)
	{			
		final double series[][] = this.plots[seriesNo];
				
		// Draw line using coordinates
		for (int i = 0; series != null && i < series.length - 1; i++)
		{
			Point p1 = getPoint(series[i][0], series[i][1], boundary);
			Point p2 = getPoint(series[i + 1][0], series[i + 1][1], boundary);				
			
			// A segment is drawn only if an endpoint lies inside the boundary, or it spans the
			// full width or the full height in either direction. All six tests are always
			// evaluated, because the single | does not short-circuit.
			if (boundary.contains(p1) | boundary.contains(p2) | (p1.x <= boundary.x && p2.x >= boundary.x + boundary.width) | (p1.x >= boundary.x + boundary.width && p2.x <= boundary.x) | (p1.y <= boundary.y && p2.y >= boundary.y + boundary.height) | (p1.y >= boundary.y + boundary.height && p2.y <= boundary.y))
			{
				g.setColor(color);
				g.drawLine(p1.x, p1.y, p2.x, p2.y);
	
				if (this.lineWidth[seriesNo] > 1)
				{
					double lineSlope = 0.0D;
					if (p2.x - p1.x != 0)
					{
						lineSlope = Math.abs((double)(p2.y - p1.y) / (p2.x - p1.x));
					}
					boolean toggle = true;
					for (int i2 = 2; i2 <= lineWidth[seriesNo]; i2++)
					{
						// Extra strokes alternate sides and step out by one pixel every two
						// passes. For lineWidth 4 the offsets are +1, -1, +2.
						int offset = (i2 / 2) * (toggle ? 1 : -1);
						// Shallow segments are thickened by shifting y and steep ones by shifting
						// x. A vertical segment (equal x) leaves lineSlope at 0, so it is shifted
						// along y.
						if (lineSlope <= 1.0D)
						{
							g.drawLine(p1.x, p1.y + offset, p2.x, p2.y + offset);
						}
						else
						{
							g.drawLine(p1.x - offset, p1.y, p2.x - offset, p2.y);
						}
						toggle = !toggle;
					}
				}
			}
			
			// Line highlighted?
			if ((seriesNo == selectedSerie) && (selectedSample == -1))
			{
				double lineSlope = 0.0D;
				if (p2.x - p1.x != 0)
				{
					lineSlope = Math.abs((double)(p2.y - p1.y) / (p2.x - p1.x));
				}
				int offset = (lineWidth[seriesNo] / 2) + 1;
				g.setColor(color.darker().darker());
				if (lineSlope <= 1.0D)
				{
					g.drawLine(p1.x, p1.y + offset, p2.x, p2.y + offset);
				}
				else
				{
					g.drawLine(p1.x - offset, p1.y, p2.x - offset, p2.y);
				}
			}
		}
	}

	protected void paintPlotPoint(Graphics g, int seriesNo, int sampleNo, int x, int y, Color color)
	{
		Shape clip = g.getClip();
		// Points near the chart edge may extend past the current clip, so clipping is lifted here.
		// Every exit must restore the saved clip, as the early return below does.
		g.setClip(0, 0, 32767, 32767);
				
		boolean highlighted = (seriesNo == selectedSerie) && ((selectedSample == sampleNo) || (selectedSample == -1));
		// Image lookup order: the series plot image, then the default plot image (-1), then the
		// series legend image.
		String imageName = getPlotImage(seriesNo);
		if (imageName == null)
		{
			imageName = getPlotImage(seriesNo);
		}
		if (imageName == null)
		{
			imageName = getPlotImage(-1);
		}
		if (imageName == null)
		{
			imageName = getLegendImage(seriesNo);
		}
		Dimension size = getImageSize(imageName);
		// An unnamed image or one with no positive size falls back to a drawn shape.
		if ((imageName == null) || (size.width <= 0) || (size.height <= 0))
		{
			// Draw custom plot point instead of an image
			int paintPlotPointSize = plotSize_all[seriesNo];
			if ((sampleNo < plotSize[seriesNo].length) && (plotSize[seriesNo][sampleNo] > 0))
			{
				paintPlotPointSize = plotSize[seriesNo][sampleNo];
			}
			if (paintPlotPointSize == 0)
			{
				paintPlotPointSize = 3;
			}
			else if (paintPlotPointSize < 0)
			{
				g.setClip(clip);
				return;
			}
			// A series index outside plotStyle gets style 0, a circle outline.
			int style = PLOT_STYLE_CIRCLE;
			if ((seriesNo >= 0) && (seriesNo < plotStyle.length))
			{
				style = plotStyle[seriesNo];
			}
	
			// Plot points draw after this line
			Color chartColor = getChartBackground();
			g.setColor(color);
			switch (style)
			{
				case PLOT_STYLE_CIRCLE: // circle outline
				case PLOT_STYLE_CIRCLE_OPAQUE: // circle filled with chart background
				case PLOT_STYLE_CIRCLE_FILLED: // filled circle
						if (style == PLOT_STYLE_CIRCLE)
						{
							g.drawOval(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
						}
						else if (style == PLOT_STYLE_CIRCLE_FILLED)
						{
							// A filled circle of size 2 is enlarged to 3.
							if (paintPlotPointSize == 2)
							{
								paintPlotPointSize = 3;
							}
							g.fillOval(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
						}
						else if (style == PLOT_STYLE_CIRCLE_OPAQUE)
						{
							g.setColor(chartColor);
							// drawOval covers size+1 pixels, so the background fill is one larger
							// to sit under the whole outline.
							g.fillOval(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize + 1, paintPlotPointSize + 1);
							g.setColor(color);
							g.drawOval(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
						}
						if (highlighted)
						{
							g.setColor(color.darker().darker());
							if (style == PLOT_STYLE_CIRCLE_FILLED)
							{
								g.drawOval(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize - 1, paintPlotPointSize - 1);
							}
							else
							{
								g.drawOval(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
							}
							if ((paintPlotPointSize == 0) || (paintPlotPointSize == 1))
							{
								g.drawLine(x, y, x, y);
							}
						}
						break;
				case PLOT_STYLE_SQUARE: // square outline
				case PLOT_STYLE_SQUARE_OPAQUE: // square filled with chart background
				case PLOT_STYLE_SQUARE_FILLED: // filled square
						if (style == PLOT_STYLE_SQUARE)
						{
							g.drawRect(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
						}
						else if (style == PLOT_STYLE_SQUARE_FILLED)
						{
							// Filled one larger to match the size+1 pixel footprint of drawRect in
							// the other square styles.
							g.fillRect(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize + 1, paintPlotPointSize + 1);
						}
						else if (style == PLOT_STYLE_SQUARE_OPAQUE)
						{
							g.setColor(chartColor);
							g.fillRect(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize + 1, paintPlotPointSize + 1);
							g.setColor(color);
							g.drawRect(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
						}
						if (highlighted)
						{
							g.setColor(color.darker().darker());
							// The highlight outline sits one pixel outside the square on every
							// side.
							g.drawRect(x - paintPlotPointSize / 2 - 1, y - paintPlotPointSize / 2 - 1, paintPlotPointSize + 2, paintPlotPointSize + 2);
						}
						break;
				case PLOT_STYLE_DIAMOND: // diamond outline
				case PLOT_STYLE_DIAMOND_OPAQUE: // diamond filled with chart background
				case PLOT_STYLE_DIAMOND_FILLED: // filled diamond
						int[] xPoints = new int[4];
						int[] yPoints = new int[4];
						// Vertices run top, right, bottom, left. With size 6 at (10,10) they are
						// (10,7), (13,10), (10,13), (7,10).
						xPoints[0] = xPoints[2] = x;
						xPoints[1] = x + paintPlotPointSize / 2;
						xPoints[3] = x - paintPlotPointSize / 2;
						yPoints[0] = y - paintPlotPointSize / 2;
						yPoints[2] = y + paintPlotPointSize / 2;
						yPoints[1] = yPoints[3] = y;
						if (style == PLOT_STYLE_DIAMOND_OPAQUE)
						{
							g.setColor(chartColor);
							g.fillPolygon(xPoints, yPoints, 4);
						}
						else if (style == PLOT_STYLE_DIAMOND_FILLED)
						{
							g.setColor(color);
							g.fillPolygon(xPoints, yPoints, 4);
						}
						g.setColor(color);
						g.drawPolygon(xPoints, yPoints, 4);
						if (highlighted)
						{
							// The highlight pushes each vertex one pixel outward.
							xPoints[1]++;
							xPoints[3]--;
							yPoints[0]--;
							yPoints[2]++;
							g.setColor(color.darker().darker());
							g.drawPolygon(xPoints, yPoints, 4);
						}
						break;
			}
		}
		else
		{
			Image image = (Image)this.images.get(imageName);
			if (image != null)
			{
				// The image is centred on the point.
				g.drawImage(image, x - (size.width / 2), y - (size.height / 2), this);
			}
		}

		g.setClip(clip);
	}

	private void paintGrid(Graphics g, Rectangle bounds)
	{
		/* Clear chart area */
		g.setColor(this.chartBackground);
		// Layers go background, grid image, range labels, grid lines, targets, then frame and axes
		// last so they stay on top.
		g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);

		// Pixel position of data (0,0); it may fall outside bounds.
		Point origo = getPoint(0.0D, 0.0D, bounds);

		/* Paint chart grid image */
		Dimension imgSize = getImageSize(this.gridImage);
		if ((this.gridImage != null) && (imgSize.height > 0) && (imgSize.width > 0))
		{
			Image image = (Image)this.images.get(this.gridImage);
			if (image != null)
			{
				g.drawImage(image, bounds.x, bounds.y, bounds.width, bounds.height, this);
			}
		}

		/* Paint vertical and horizontal range lines */
		if ((this.rangeOn[LEFT]) || (this.rangeOn[RIGHT]) || (this.YValueLinesOn))
		{
			// rangeOn[LEFT] and [RIGHT] belong to the Y range (XY 1), and [TOP] and [BOTTOM] to the
			// X range (XY 0).
			paintRange(g, bounds, 1);
		}
		if ((this.rangeOn[TOP]) || (this.rangeOn[BOTTOM]) || (this.XValueLinesOn))
		{
			paintRange(g, bounds, 0);
		}

		/* Paint grid lines */
		if (gridLines != null)
		{
			paintGridLines(g, bounds);
		}

		/* Paint and highlight target labels */
		String targetLabel, key;
		Double targetValueObj;
		Color targetColor;
		Font font = getFont("rangeLabelFont");
		FontMetrics fontMetrics = getFontMetrics(font);
		g.setFont(font);
		for (Enumeration e = this.targetsLabel.keys() ; e.hasMoreElements();)
		{
			key = (String)e.nextElement();
			targetLabel = getTargetLabel(key);
			targetValueObj = (Double)this.targetsValue.get(key);
			targetColor = (Color)this.targetsColor.get(key);
			// Targets with no value are skipped.
			if (targetValueObj != null)
			{
				double targetValue = targetValueObj.doubleValue();
				// Either ordering of the current Y range is accepted, since upper may lie below
				// lower.
				if (((targetValue >= this.YCurrentLowerRange) && (targetValue <= this.YCurrentUpperRange)) || ((targetValue <= this.YCurrentLowerRange) && (targetValue >= this.YCurrentUpperRange)))
				{
					// Paint and highlight labels
					paintRangeLabel(g, targetLabel, targetValue, targetColor, bounds, fontMetrics, true, 1);
				}
			}
		}

		/* Paint chart frame and origo lines */
		g.setColor(this.chartForeground);
		g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height);

		Color XColor = this.XAxisColor;
		// A null axis colour defaults to the foreground darkened twice.
		if (this.XAxisColor == null)
		{
			XColor = this.chartForeground.darker().darker();
		}
		g.setColor(XColor);
		// The axis is drawn only when the origin lies within the bounds.
		if ((this.XAxisOn) && (origo.y >= bounds.y) && (origo.y <= bounds.y + bounds.height))
		{
			g.drawLine(bounds.x, origo.y, bounds.x + bounds.width, origo.y);
			// Arrowheads (7 px long, 3 px to each side) appear only with more than 20 px between
			// the origin and that edge.
			if (origo.x - bounds.x > 20)
			{
				g.drawLine(bounds.x, origo.y, bounds.x + 7, origo.y + 3);
				g.drawLine(bounds.x, origo.y, bounds.x + 7, origo.y - 3);
			}
			if (bounds.x + bounds.width - origo.x > 20)
			{
				g.drawLine(bounds.x + bounds.width, origo.y, bounds.x + bounds.width - 7, origo.y + 3);
				g.drawLine(bounds.x + bounds.width, origo.y, bounds.x + bounds.width - 7, origo.y - 3);
			}
		}
		Color YColor = this.YAxisColor;
		if (this.YAxisColor == null)
		{
			YColor = this.chartForeground.darker().darker();
		}
		g.setColor(YColor);
		if ((this.YAxisOn) && (origo.x >= bounds.x) && (origo.x <= bounds.x + bounds.width))
		{
			g.drawLine(origo.x, bounds.y, origo.x, bounds.y + bounds.height);
			if (origo.y - bounds.y > 20)
			{
				g.drawLine(origo.x, bounds.y, origo.x + 3, bounds.y + 7);
				g.drawLine(origo.x, bounds.y, origo.x - 3, bounds.y + 7);
			}
			if (bounds.y + bounds.height - origo.y > 20)
			{
				g.drawLine(origo.x, bounds.y + bounds.height, origo.x + 3, bounds.y + bounds.height - 7);
				g.drawLine(origo.x, bounds.y + bounds.height, origo.x - 3, bounds.y + bounds.height - 7);
			}
		}
	}

	private void paintRange(Graphics g, Rectangle bounds, int XY)
	{
		Font font = getFont("rangeLabelFont");
		FontMetrics fontMetrics = getFontMetrics(font);
		g.setFont(font);

		if (XY == 1)
		{
			String numText = formatNumber(0.0D, 0);
			// The zero label appears only when the range strictly straddles zero, in either
			// orientation.
			if (((this.YCurrentUpperRange > 0.0D) && (this.YCurrentLowerRange < 0.0D)) || ((this.YCurrentUpperRange < 0.0D) && (this.YCurrentLowerRange > 0.0D)))
			{
				paintRangeLabel(g, numText, 0.0D, null, bounds, fontMetrics, false, XY);
			}
			numText = formatNumber(this.YCurrentUpperRange, this.YRangeDecimalCount);
			// Both end values are always labelled.
			paintRangeLabel(g, numText, this.YCurrentUpperRange, null, bounds, fontMetrics, false, XY);
			numText = formatNumber(this.YCurrentLowerRange, this.YRangeDecimalCount);
			paintRangeLabel(g, numText, this.YCurrentLowerRange, null, bounds, fontMetrics, false, XY);

			double tickSize = getTickStep(this.YCurrentUpperRange - this.YCurrentLowerRange, bounds.height, fontMetrics, false);
			if (this.YCurrentUpperRange > this.YCurrentLowerRange)
			{
				// Ticks are aligned to zero, not to the lower end. For -10..25 with step 10, this
				// loop gives 10 and 20. The negative loop then starts at -10, which fails i > -10,
				// so -10 comes only from the end label.
				for (double i = Math.max(0.0D, this.YCurrentLowerRange) + tickSize; i < this.YCurrentUpperRange; i += tickSize)
				{
					if ((i > 0.0D) && (i > this.YCurrentLowerRange))
					{
						numText = formatNumber(i, this.YRangeDecimalCount);
						paintRangeLabel(g, numText, i, null, bounds, fontMetrics, false, XY);
					}
				}
				for (double i = Math.min(0.0D, this.YCurrentUpperRange) - tickSize; i > this.YCurrentLowerRange; i -= tickSize)
				{
					if (i < 0.0D && i < this.YCurrentUpperRange)
					{
						numText = formatNumber(i, this.YRangeDecimalCount);
						paintRangeLabel(g, numText, i, null, bounds, fontMetrics, false, XY);
					}
				}
			}
			else
			{
				for (double i = Math.max(0.0D, this.YCurrentUpperRange) + tickSize; i > this.YCurrentUpperRange; i -= tickSize)
				{
					if ((i < 0.0D) && (i < this.YCurrentLowerRange))
					{
						numText = formatNumber(i, this.YRangeDecimalCount);
						paintRangeLabel(g, numText, i, null, bounds, fontMetrics, false, XY);
					}
				}
				for (double i = Math.min(0.0D, this.YCurrentLowerRange) - tickSize; i < this.YCurrentLowerRange; i += tickSize)
				{
					if ((i > 0.0D) && (i > this.YCurrentUpperRange))
					{
						numText = formatNumber(i, this.YRangeDecimalCount);
						paintRangeLabel(g, numText, i, null, bounds, fontMetrics, false, XY);
					}
				}
			}
		}
		else if (XY == 0)
		{
			String numText = formatNumber(0.0D, 0);
			if (((this.XCurrentUpperRange > 0.0D) && (this.XCurrentLowerRange < 0.0D)) || ((this.XCurrentUpperRange < 0.0D) && (this.XCurrentLowerRange > 0.0D)))
			{
				paintRangeLabel(g, numText, 0.0D, null, bounds, fontMetrics, false, XY);
			}
			numText = formatNumber(this.XCurrentUpperRange, this.XRangeDecimalCount);
			paintRangeLabel(g, numText, this.XCurrentUpperRange, null, bounds, fontMetrics, false, XY);
			numText = formatNumber(this.XCurrentLowerRange, this.XRangeDecimalCount);
			paintRangeLabel(g, numText, this.XCurrentLowerRange, null, bounds, fontMetrics, false, XY);

			double tickSize = getTickStep(this.XCurrentUpperRange - this.XCurrentLowerRange, bounds.width, fontMetrics, true);
			if (this.XCurrentUpperRange >= this.XCurrentLowerRange)
			{
				for (double i = Math.max(0.0D, this.XCurrentLowerRange) + tickSize; i < this.XCurrentUpperRange; i += tickSize)
				{
					if ((i > 0.0D) && (i > this.XCurrentLowerRange))
					{
						numText = formatNumber(i, this.XRangeDecimalCount);
						paintRangeLabel(g, numText, i, null, bounds, fontMetrics, false, XY);
					}
				}
				for (double i = Math.min(0.0D, this.XCurrentUpperRange) - tickSize; i > this.XCurrentLowerRange; i -= tickSize)
				{
					if ((i < 0.0D) && (i < this.XCurrentUpperRange))
					{
						numText = formatNumber(i, this.XRangeDecimalCount);
						paintRangeLabel(g, numText, i, null, bounds, fontMetrics, false, XY);
					}
				}
			}
			else
			{
				for (double i = Math.min(0.0D, this.XCurrentLowerRange) + tickSize; i > this.XCurrentUpperRange; i -= tickSize)
				{
					if ((i < 0.0D) && (i < this.XCurrentLowerRange))
					{
						numText = formatNumber(i, this.XRangeDecimalCount);
						paintRangeLabel(g, numText, i, null, bounds, fontMetrics, false, XY);
					}
				}
				for (double i = Math.max(0.0D, this.XCurrentUpperRange) - tickSize; i < this.XCurrentLowerRange; i += tickSize)
				{
					if ((i > 0.0D) && (i > this.XCurrentUpperRange))
					{
						numText = formatNumber(i, this.XRangeDecimalCount);
						paintRangeLabel(g, numText, i, null, bounds, fontMetrics, false, XY);
					}
				}
			}
		}

		/* Paint Y adjuster indicator */
		if (this.rangeAdjusterOn[RIGHT])
		{
			int xPos = bounds.x + bounds.width + 5;
			int yPos = bounds.y;
			g.setColor(getBackground().darker());
			g.drawLine(xPos, yPos, xPos, yPos + bounds.height);
			g.setColor(getBackground().brighter());
			g.drawLine(xPos + 1, yPos, xPos + 1, yPos + bounds.height);

			double upperFraction, lowerFraction;
			upperFraction = lowerFraction = 0.0D;
			// A zero full span leaves both fractions at 0.
			if (this.YUpperRange - this.YLowerRange != 0.0D)
			{
				// Both fractions are relative to the full range. Take full 0..100, current 20..60,
				// yPos 10 and height 200. upperFraction is 0.6 and lowerFraction 0.2, so thumbStart =
				// 90 and thumbEnd = 170: the thumb runs from y 90 to 170.
				upperFraction = (this.YCurrentUpperRange - this.YLowerRange) / (this.YUpperRange - this.YLowerRange);
				lowerFraction = (this.YCurrentLowerRange - this.YLowerRange) / (this.YUpperRange - this.YLowerRange);
			}
			int thumbStart = (int)Math.round(yPos + bounds.height - upperFraction * bounds.height);
			int thumbEnd = (int)Math.round(yPos + bounds.height - lowerFraction * bounds.height);

			// The recorded area is 7 px across, one more than the painted box.
			rangeAdjusterBounds[RIGHT].setBounds(xPos - 3, thumbStart, 7, thumbEnd - thumbStart);
			paintBox(g, Color.lightGray, xPos - 3, thumbStart, 6, thumbEnd - thumbStart, false);
			g.setColor(Color.gray);
			g.drawLine(xPos - 2, thumbStart + 2, xPos + 2, thumbStart + 2);
			g.setColor(Color.white);
			g.drawLine(xPos - 2, thumbEnd - 2, xPos + 2, thumbEnd - 2);
		}

		/* Paint X adjuster indicator */
		if (this.rangeAdjusterOn[BOTTOM])
		{
			int xPos = bounds.x;
			int yPos = bounds.y + bounds.height + 4;
			g.setColor(getBackground().darker());
			g.drawLine(xPos, yPos, xPos + bounds.width, yPos);
			g.setColor(getBackground().brighter());
			g.drawLine(xPos, yPos + 1, xPos + bounds.width, yPos + 1);

			double upperFraction, lowerFraction;
			upperFraction = lowerFraction = 0.0D;
			if (this.XUpperRange - this.XLowerRange != 0.0D)
			{
				upperFraction = (this.XCurrentUpperRange - this.XLowerRange) / (this.XUpperRange - this.XLowerRange);
				lowerFraction = (this.XCurrentLowerRange - this.XLowerRange) / (this.XUpperRange - this.XLowerRange);
			}
			// Take full 0..100, current 20..60, xPos 50 and bounds.width 300. thumbStart = 110 and
			// thumbEnd = 230.
			int thumbStart = (int)Math.round(xPos + lowerFraction * bounds.width);
			int thumbEnd = (int)Math.round(xPos + upperFraction * bounds.width);

			rangeAdjusterBounds[BOTTOM].setBounds(thumbStart, yPos - 3, thumbEnd - thumbStart, 7);
			paintBox(g, Color.lightGray, thumbStart, yPos - 3, thumbEnd - thumbStart, 6, false);
			g.setColor(Color.gray);
			g.drawLine(thumbStart + 2, yPos - 2, thumbStart + 2, yPos + 2);
			g.setColor(Color.white);
			g.drawLine(thumbEnd - 2, yPos - 2, thumbEnd - 2, yPos + 2);
		}

		/* Paint range axis labels */
		String[] placement = { "right", "left", "top", "bottom" };
		font = getFont("rangeAxisLabelFont");
		fontMetrics = getFontMetrics(font);
		g.setFont(font);
		g.setColor(getForeground());
		for (int i = 0; i < placement.length; i++)
		{
			String label = getLabel(new StringBuffer("rangeAxisLabel_").append(placement[i]).toString());
			if (label != null)
			{
				int theta = getLabelAngle(new StringBuffer("rangeAxisLabelAngle_").append(placement[i]).toString());
				Dimension size = getLabelSize(label, fontMetrics);
				Dimension tSize = getAngledLabelSize(size, theta);
				// Start off-screen; every listed placement overwrites these.
				int x = -100;
				int y = -100;
				Color color = getForeground();
				if (placement[i].equals("right"))
				{
					x = bounds.x + bounds.width + getRangeWidth(RIGHT, true) + 10;
					y = bounds.y + bounds.height / 2 - tSize.height / 2;
					color = getRangeColor(RIGHT);
				}
				else if (placement[i].equals("left"))
				{
					x = bounds.x - tSize.width - getRangeWidth(LEFT, true) - 10;
					y = bounds.y + bounds.height / 2 - tSize.height / 2;
					color = getRangeColor(LEFT);
				}
				else if (placement[i].equals("top"))
				{
					x = bounds.x + bounds.width / 2 - tSize.width / 2;
					y = bounds.y - tSize.height - getRangeWidth(TOP, true) - 5;
					color = getRangeColor(TOP);
				}
				else if (placement[i].equals("bottom"))
				{
					x = bounds.x + bounds.width / 2 - tSize.width / 2;
					y = bounds.y + bounds.height + getRangeWidth(BOTTOM, true) + 5;
					color = getRangeColor(BOTTOM);
				}
				// Only angles that are multiples of 180 get the font ascent added to y.
				if (theta % 180 == 0)
				{
					y += fontMetrics.getAscent();
				}
				g.setColor(color);
				paintLabel(g, label, x, y, size, 0, theta, false);
			}
		}
	}



	/**
	 * Draws a range label at correct
	 * position.
	 */
	private void paintRangeLabel( Graphics graphics, String label, double range, Color color, Rectangle rect, FontMetrics fm, boolean lines, int type ) {

		Point p;
		int width;

		// Horizontal axis
		if( type == 0 ) {

			p = getPoint(range, YCurrentUpperRange, rect);

			// Draw vertical line from grid label as a value indicator.
			if( (XValueLinesOn || lines)) {

				if( color != null ) graphics.setColor(color);
				else graphics.setColor(getXValueLinesColor());

				// Dashes are 3 pixels long every 6 pixels. Math.min trims the last dash at the
				// rect bottom.
				for( int y = rect.y; y < rect.y+rect.height; y += 6 )
					graphics.drawLine(p.x, y, p.x, y+Math.min(3, rect.y+rect.height-y));
			}

			// Draw range labels where they fit or at max/min ranges.
			width = fm.stringWidth("-"+label);

			// Both tests always run because of the non-short-circuit |. A label is drawn when its
			// "-"+label width fits inside each edge, or when its value equals the current upper or
			// lower X range exactly, so end labels are never dropped.
			if( (p.x>rect.x+width && p.x<rect.x+rect.width-width) |
					((range == XCurrentUpperRange | range == XCurrentLowerRange) )) {				

				// Draw top range label?
				if( rangeOn[TOP] ) {					

					graphics.setColor(getRangeColor(TOP));
					graphics.drawLine(p.x, p.y, p.x, p.y-3);
					graphics.drawString(label, p.x-fm.stringWidth(label)/2+1, p.y-5);					
				}

				// Draw lower range label?
				if( rangeOn[BOTTOM] ) {

					graphics.setColor(getRangeColor(BOTTOM));
					p = getPoint(range, YCurrentLowerRange, rect);
					// With the lower adjuster on, the label moves 8 pixels down to clear it.
					if( rangeAdjusterOn[BOTTOM] ) p.y += 8;	

					graphics.drawLine(p.x, p.y, p.x, p.y+3);					
					int baseline = p.y+fm.getHeight();
					graphics.drawString(label, p.x-fm.stringWidth(label)/2+1, baseline);					
				}
			}

		// Vertical labels
		} else if( type == 1 ) {

			p = getPoint(XCurrentLowerRange, range, rect);
			Color cc = color; if( cc == null ) cc = getYValueLinesColor();

			if( lines ) {

				graphics.setColor(cc);

				// Grid and target lines use longer 9 pixel dashes every 12 pixels, unlike the
				// 3-of-6 value lines.
				for( int x = rect.x; x < rect.x+rect.width; x += 12 ) {

					graphics.drawLine(x, p.y, x+Math.min(9,rect.x+rect.width-x), p.y);
				}

			// Draw dotted horizontal line from value to indicate where it points at.
			} else if( YValueLinesOn ) {

				graphics.setColor(getYValueLinesColor());

				for( int x = rect.x; x < rect.x+rect.width; x += 6 ) {

					graphics.drawLine(x, p.y, x+Math.min(3,rect.x+rect.width-x), p.y);
				}
			}

			// Vertical draws
			int ascent = fm.getAscent();

			if( (p.y>rect.y+ascent && p.y<rect.y+rect.height-ascent) |
				((range == YCurrentUpperRange | range == YCurrentLowerRange)) ) {

				// Special drawing for lines
				if( lines ) {

					graphics.setColor(cc);

					// Position 0 puts target labels at the left edge; any other value puts them at
					// the current upper X edge.
					if( targetLabelsPosition == 0 ) {

						graphics.drawLine(p.x, p.y, p.x-3, p.y);
						// Labels are right-aligned 4 pixels left of the tick. Their baseline is
						// set off by height minus ascent plus 1.
						graphics.drawString(label, p.x-fm.stringWidth(label)-4, p.y+fm.getHeight()-fm.getAscent()+1);

					} else {						

						p = getPoint(XCurrentUpperRange, range, rect);
						graphics.drawLine(p.x, p.y, p.x+3, p.y);
						// Right labels start 6 pixels from the axis, or 12 with the right adjuster
						// on.
						int r = p.x+6; if( rangeAdjusterOn[RIGHT] ) r += 6;
						graphics.drawString(label, r, p.y+fm.getHeight()-fm.getAscent()+1);
					}

				// Draw normal ranges
				} else {

					// Draw left range label?
					if( rangeOn[LEFT] ) {

						graphics.setColor(getRangeColor(LEFT));
						graphics.drawLine(p.x, p.y, p.x-3, p.y);
						graphics.drawString(label, p.x-fm.stringWidth(label)-4, p.y+fm.getHeight()-fm.getAscent()+1);
					}

					// Draw right range label?
					if( rangeOn[RIGHT] ) {

						graphics.setColor(getRangeColor(RIGHT));
						p = getPoint(XCurrentUpperRange, range, rect);
						graphics.drawLine(p.x, p.y, p.x+3, p.y);
						int r = p.x+6; if( rangeAdjusterOn[RIGHT] ) r += 6;
						graphics.drawString(label, r, p.y+fm.getHeight()-fm.getAscent()+1);
					}
				}
			}
		}
	}



	/**
	 * Paints the labels of the data points of one series.
	 */
	private void paintGridLabels( Graphics graphics, int seriesIndex, Rectangle rect, Rectangle graphRect ) {


		// Initialize needed variables
		String str;
		Point pt;
		Color color;
		Font font;
		Dimension dim;



		// Paint label for each sample
		Shape clip = graphics.getClip();
		// The clip is widened so labels of points near the edges can spill outside the plot. The
		// saved clip is restored after the loop.
		graphics.setClip(0,0,32767,32767);


		for( int index=0; plots[seriesIndex]!=null && index<plots[seriesIndex].length; index++ ) {

			// Get points				
			pt = getPoint(plots[seriesIndex][index][0], plots[seriesIndex][index][1], rect);

			// Skip labels of points outside the chart boundaries
			boolean draw = (pt.y >= rect.y && pt.y <= rect.y+rect.height) & (pt.x >= rect.x && pt.x <= rect.x+rect.width+1);
			if( pt == null || !draw ) continue;

			// Set color of series labels
			if( (color=getSeriesLabelColor(seriesIndex)) == null ) color = getForeground();

			graphics.setColor(color);

			// Set font of series labels
			font = getFont("seriesLabelFont_"+seriesIndex);
			// A per-series lookup that returns the very same object as getFont() falls back to the
			// shared series label font.
			if( font == getFont() ) font = getFont("seriesLabelFont");
			graphics.setFont(font);


			// Get point label
			str = constructLabel(seriesIndex, index, CENTER);

			if( str.length() > 0 ) {

				// Get label size
				dim = getLabelSize(str, graphics.getFontMetrics());

				// Print a label
				paintLabel(graphics, str, pt.x-dim.width/2+1, pt.y+dim.height/2, dim, 0, 0, false);
			}


			// Get point label
			str = constructLabel(seriesIndex, index, OVER);
			// The dot size is the point's own size when set above 0. Otherwise it is the series
			// size, floored at 1. Labels above and below shift by half of it: size 8 puts the
			// upper label at pt.y-4-3.
			int size = Math.max(1, plotSize_all[seriesIndex]);
			if( index < plotSize[seriesIndex].length && plotSize[seriesIndex][index] > 0 ) size = plotSize[seriesIndex][index];

			if( str.length() > 0 ) {

				// Get label size
				dim = getLabelSize(str, graphics.getFontMetrics());

				// Paint
				paintLabel(graphics, str, pt.x-dim.width/2+1, pt.y-size/2-3, dim, 0, 0, false);
			}


			// Get point label
			str = constructLabel(seriesIndex, index, UNDER);

			if( str.length() > 0 ) {

				// Get label size
				dim = getLabelSize(str, graphics.getFontMetrics());

				// Paint
				paintLabel(graphics, str, pt.x-dim.width/2+1, pt.y+dim.height+size/2, dim, 0, 0, false);
			}
		}


		// Restore original clip
		graphics.setClip(clip);
	}



	/**
	 * Paints grid lines.
	 */
	private void paintGridLines( Graphics graphics, Rectangle rect ) {


			Font font= getFont("rangeLabelFont");
			FontMetrics fm = getFontMetrics(font);
			graphics.setFont(font);

			// Paint gridlines			
			for( int i = 0; i < gridLines.length; i++ ) {

				// Grid lines are percentages of the full X range, not the current one, and only
				// values in (0,100] are drawn. With XLower 0, XUpper 200 and 25, the line lands at
				// 50.
				if( gridLines[i] > 0 && gridLines[i] <= 100 ) {

					paintRangeLabel(graphics, "",
						XLowerRange+(XUpperRange-XLowerRange)/100*gridLines[i],
						getGridLineColor(i), rect, fm, true, 0
					);
				}
			}
		}



	/**
	 * Paints floating labels if needed.
	 */
	private boolean paintFloatingLabels( Graphics graphics, Rectangle rect ) {


		// Floating labels?
		boolean on = plotLabelsOn |
				(isXValueLabelsOn(-1) && valueLabelStyle == FLOATING) |
				(isYValueLabelsOn(-1) && valueLabelStyle == FLOATING) |
				(isSeriesLabelsOn() && seriesLabelStyle == FLOATING);

		if( !on ) {

			return false;

		// Paint floating label
		} else {

			// Mouse over a point?
			if( mouseOverSeriesIndex < 0 && mouseOverSampleIndex < 0 ) {

				return false;
			}


			Font font = getFont("floatingLabelFont");
			FontMetrics fm = getFontMetrics(font);
			graphics.setFont(font);


			// Paint only one label
			if( mouseOverSeriesIndex >= 0 && mouseOverSampleIndex >= 0 ) {

				String str = constructLabel(mouseOverSeriesIndex, mouseOverSampleIndex, FLOATING);

				paintFloatingLabel(graphics, str, rect,
					mouseOverSampleIndex, mouseOverSeriesIndex, font, fm);

				return true;


			// Paint all labels of series
			} else if( isFloatingOnLegendOn() && mouseOverSampleIndex == -1 ) {

				// Paint all
				for( int i = 0; i < plots[mouseOverSeriesIndex].length; i++ ) {

					// A series index with sample -1 paints a floating label for every point of
					// that series.
					String str = constructLabel(mouseOverSeriesIndex, i, FLOATING);

					paintFloatingLabel(graphics, str, rect,
						i, mouseOverSeriesIndex, font, fm);
				}

				return true;
			}
		}

		// Reached when only one index is set and the per-series case does not apply.
		return false;
	}




	void paintFloatingLabel( Graphics graphics, String str, Rectangle rect, int index, int sIndex, Font font, FontMetrics fm ) {


			// Something to show?
			if( str == null || str.equals("") ) return;

			// Get point				
			Point p = getPoint(plots[sIndex][index][0], plots[sIndex][index][1], rect);

			// Don't draw point if it's out of chart boundaries
			if( p.x < rect.x || p.x > rect.x+rect.width || p.y < rect.y || p.y > rect.y+rect.height ) return;		


			// Determine box size
			Dimension dim = getLabelSize(str, fm);

			// Plot dot size
			int size = Math.max(1, plotSize_all[sIndex]);
			if( index < plotSize[sIndex].length && plotSize[sIndex][index] > 0 ) size = plotSize[sIndex][index];

			// Try to center box
			p.x -= dim.width/2;
			// This lifts the box above the dot by half the label height plus half the dot size.
			p.y -= dim.height/2 + size/2;

			// Determine string X,Y
			int h = fm.getHeight();
			int d = fm.getDescent();


			// Paint box and label
			graphics.setColor(new Color(255,255,231));
			// The fill is placed relative to the text baseline at p.y. The outline below sits one
			// pixel outside it.
			graphics.fillRect(p.x-2, p.y-h+d*2-2, dim.width+5, dim.height);

			graphics.setColor(getSeriesColor(sIndex).darker());
			graphics.drawRect(p.x-3, p.y-h+d*2-3, dim.width+5, dim.height+1);
			graphics.setColor(Color.black);
			paintLabel(graphics, str, p.x, p.y, dim, 0, 0, false);
	}



	/**
	 * Builds the label of a data point for the given label style
	 * from the series label, plot label and value labels that are
	 * on for that style. Returns an empty string for invalid indexes.
	 */
	protected String constructLabel( int seriesIndex, int pointIndex, int style ) {


		// Arguments ?
		if( seriesIndex < 0 || seriesIndex >= getSeriesCount() ) return "";
		// This check comes before the flags so an out-of-range point yields "" instead of an index
		// error.
		if( pointIndex < 0 || pointIndex >= plots[seriesIndex].length ) return "";

		// Read variables
		boolean plotLabelON = (plotLabelsOn && (plotLabelStyle == style || (plotLabelStyle==BELOW_AND_FLOATING&&style==FLOATING)));
		boolean seriesLabelON = (seriesLabelsOn && seriesLabelStyle == style);
		boolean xLabelON = (isXValueLabelsOn(seriesIndex) && valueLabelStyle == style);
		boolean yLabelON = (isYValueLabelsOn(seriesIndex) && valueLabelStyle == style);
		// Floating labels use a spaced divider.
		String divider = (style == FLOATING) ? " : " : ":";
		String str = "";


		// Series label
		if( seriesLabelON ) {

			String label = getSeriesLabel(seriesIndex);

			if( label != null ) {

				str += label;

				// A divider is added only when another part follows. A label ending in a newline
				// already separates itself.
				if( !label.endsWith("\n") && ((plotLabelON && getPlotLabel(seriesIndex, pointIndex) != null)|xLabelON|yLabelON) ) str += divider;
			}
		}


		// Plot point label
		if( plotLabelON ) {

			String label = getPlotLabel(seriesIndex, pointIndex);
			if( label != null ) {

				str += label;

				if( !label.endsWith("\n") && (xLabelON|yLabelON) ) str += divider;
			}
		}
		

		// X-value
		if( xLabelON ) {

			// A per-series prefix or postfix overrides the shared one. A null falls back to it.
			String pre = getLabel("XValueLabelPrefix_"+seriesIndex);
			if( pre == null ) pre = getLabel("XValueLabelPrefix");

			String post = getLabel("XValueLabelPostfix_"+seriesIndex);
			if( post == null ) post = getLabel("XValueLabelPostfix");

			String value;

			value = formatNumber(plots[seriesIndex][pointIndex][0], getXValueDecimalCount(seriesIndex));

			if( pre != null ) value = pre+value;
			if( post != null ) value = value+post;

			str += value;

			// X and Y values are joined by " , ".
			if( yLabelON ) str += " , ";
		}


		// Y-value
		if( yLabelON ) {

			String pre = getLabel("YValueLabelPrefix_"+seriesIndex);
			if( pre == null ) pre = getLabel("YValueLabelPrefix");

			String post = getLabel("YValueLabelPostfix_"+seriesIndex);
			if( post == null ) post = getLabel("YValueLabelPostfix");

			String value;

			value = formatNumber(plots[seriesIndex][pointIndex][1], getYValueDecimalCount(seriesIndex));

			if( pre != null ) value = pre+value;
			if( post != null ) value = value+post;

			str += value;
		}



		return str;
	}



	/**
	 * Returns step size.
	 */
	private double getTickStep( double span, int length, FontMetrics fm, boolean horizontal ) {


		// No span: use the upper range as step
		if( span == 0 ) {

			// With a zero span the step is the absolute current upper range.
			if( horizontal ) return Math.abs(XCurrentUpperRange);
			else return Math.abs(YCurrentUpperRange);
		}


		// Guess width of the longest string.
		int width = 0;
		if( horizontal ) {

			String upperText = formatNumber(XCurrentUpperRange, XRangeDecimalCount);
			String lowerText = formatNumber(XCurrentLowerRange, XRangeDecimalCount);

			width = Math.max(
				fm.stringWidth(upperText),
				fm.stringWidth(lowerText)) + 4;

		// Vertical axis
		} else width = fm.getHeight() + 4;



		// Get maximum range line count.
		int count = (int) Math.round((double) length/width); // Maximum value line count
		int rcount = Integer.MAX_VALUE;							// Line count allowed by the range precision

		if( horizontal ) {

			count = Math.min(XMaxValueLineCount, count);
			// This counts the steps of one unit in the last shown decimal across the current X
			// span.
			rcount = (int) Math.round(Math.abs(XCurrentUpperRange-XCurrentLowerRange)*Math.pow(10,XRangeDecimalCount));
		}
		else {

			count = Math.min(YMaxValueLineCount, count);
			rcount = (int) Math.round(Math.abs(YCurrentUpperRange-YCurrentLowerRange)*Math.pow(10,YRangeDecimalCount));
		}

		// The floor of 1 keeps the division below off zero. rcount+1 caps labels at the distinct
		// values the decimal count can show: a span of 2 with 1 decimal gives rcount 20, so at
		// most 21 labels.
		count = Math.max(1, Math.min(count, rcount+1)); // Prevent too big and too small numbers


		// Step size
		double minStep = Math.abs(Math.abs(span)/count);
		double step = minStep;

		boolean done = false;

		// Find the smallest step from STEPS that covers the minimum step
		for( double i = 0.000000000001; !done && i < 100000000000000.0; i *= 10 )

			// Search slot
			for( int j = 0; j < STEPS.length; j++ )

				if( STEPS[j]*i >= minStep ) { step = STEPS[j]*i; done = true; break; }


		return step;
	}



	/**
	 * The edges are drawn at x+width and y+height, so the box covers width+1 by height+1 pixels.
	 * The down state swaps the light and dark edges.
	 */
	private void paintBox( Graphics g, Color color, int x, int y, int width, int height, boolean down ) {


		// Draw box
		g.setColor(color);
		g.fillRect(x, y, width, height);


		// Draw rim and corners
		g.setColor(down ? color.darker() : Color.white);
		g.drawLine(x,y, x+width,y);
		g.drawLine(x,y+1, x,y+height);

		g.setColor(down ? Color.white : color.darker());
		g.drawLine(x+1,y+height, x+width,y+height);
		g.drawLine(x+width,y+1, x+width,y+height);
	}



	/**
	 * Paints the zoom out button when the current ranges differ from the full ranges.
	 */
	void paintZoomOutButton( Graphics graphics, Rectangle plotRect ) {

	
		// The button shows only when any current range differs exactly from its full range.
		if(
				(false
					| (getXUpperRange()!=getXCurrentUpperRange() ? true:false)
					| (getXLowerRange()!=getXCurrentLowerRange() ? true:false)
					| (getYUpperRange()!=getYCurrentUpperRange() ? true:false)
					| (getYLowerRange()!=getYCurrentLowerRange() ? true:false)
				) ) {

			// An 8 by 8 button is inset 8 pixels from the plot corner.
			int x = plotRect.x+8;
			int y = plotRect.y+8;

			// Paint box
			paintBox(graphics, Color.lightGray, x, y, 8,8, zoomOutPushed);

			// Draw '-' -character
			graphics.setColor(Color.black);
			graphics.drawLine(x+3,y+4, x+5,y+4);
		}
	}



	/**
	 * Paints mouse selection box.
	 */
	void paintMouseBox( Graphics g ) {


		// Draw dotted mouse box
		g.setColor(getForeground());

		if( mouseBox != null ) {

			// Horizontal lines
			for( int x = mouseBox.x, draw = 1; x < mouseBox.x+mouseBox.width; x++ ) {

				// Drawing every other pixel gives the dotted outline.
				if( draw != 0 ) {

					g.drawLine(x, mouseBox.y, x, mouseBox.y);
					g.drawLine(x, mouseBox.y+mouseBox.height, x, mouseBox.y+mouseBox.height);
				}

				draw = (draw == 0) ? 1 : 0;
			}

			// Vertical lines
			for( int y = mouseBox.y, draw = 1; y < mouseBox.y+mouseBox.height; y++ ) {

				if( draw != 0 ) {

					g.drawLine(mouseBox.x, y, mouseBox.x, y);
					g.drawLine(mouseBox.x+mouseBox.width, y, mouseBox.x+mouseBox.width, y);
				}

				draw = (draw == 0) ? 1 : 0;
			}
		}
	}



	/**
	 * Paints title.
	 */
	void paintTitle( Graphics graphics, Dimension plotSize ) {


		// Paint chart title?
		if( chartTitleOn && chartTitle != null ) {


			Font font = getFont("titleFont");
			FontMetrics fm = getFontMetrics(font);


			// Determine string location
			Dimension dim = getLabelSize(chartTitle, fm);
			// The title is centred on the component width. A baseline at the maximum ascent plus 2
			// keeps the tallest glyph inside the top.
			int x = plotSize.width/2-dim.width/2;
			int y = fm.getMaxAscent()+2;


			// Paint chart title string.
			graphics.setColor(getForeground());
			graphics.setFont(font);
			paintLabel(graphics, chartTitle, x, y, dim, 2, 0, false);
		}
	}

    /**
     * Lays out series labels in a grid inside visibleLegend, shifted by the scroll factors, and
     * stores each entry's hit rectangle in legendBounds. Entries run down each column first, so i
     * is the series index. legendRowHeight and legendColumnWidth must hold at least rows and
     * columns entries.
     */
    void paintLegend(Graphics graphics, Rectangle clippingBox, String[] seriesLabels) {
        if (graphics == null || clippingBox == null || seriesLabels == null) {
            return;
        }
        
        Font legendFont = getFont("legendFont");
        int i = 0;
        int boxSize = 6;
        FontMetrics fontMetrics = getFontMetrics(legendFont);
        graphics.setFont(legendFont);
        // Shifts the legend left by the hidden width times the scroll factor. With legend width
        // 300, visible width 200 and factor 0.5, x moves 50 pixels left.
        int x = visibleLegend.x;
        if (legend.width > visibleLegend.width)
            x
                -= (int) ((legend.width - visibleLegend.width)
                          * horizontalLegendFactor);
        int y = 0;
        graphics.setClip(visibleLegend.x, visibleLegend.y,
                         visibleLegend.width - 2, visibleLegend.height + 1);
        // The rectangles are reused and overwritten on every paint. New ones are made only when
        // the series count changes.
        if (legendBounds == null
            || legendBounds.length != seriesLabels.length) {
            legendBounds = new Rectangle[seriesLabels.length];
            for (int index = 0; index < legendBounds.length; index++)
                legendBounds[index] = new Rectangle();
        }
        int columns = getLegendColumns();
        int remainder = 0;
        int rows;
        // Zero columns means automatic layout: positions 0 and 1 stack entries in one column, any
        // other position puts them in one row.
        if (columns == 0) {
            if (legendPosition == RIGHT || legendPosition == LEFT) {
                columns = 1;
                rows = seriesLabels.length;
            } else {
                rows = 1;
                columns = seriesLabels.length;
            }
        } else {
            // For 7 labels in 3 columns, rows is 2 with remainder 1, so rows becomes 3 and only
            // column 0 has a third entry.
            rows = seriesLabels.length / columns;
            remainder = seriesLabels.length % columns;
            if (remainder > 0)
                rows++;
        }
        for (int column = 0; column < columns; column++) {
            for (int row = 0; row < rows; row++) {
                // the last row is only filled in the first columns
                if (remainder > 0 && column >= remainder && row == rows - 1)
                    continue;
                // Each column starts again at the top, offset by the vertical scroll.
                if (row == 0) {
                    y = legend.y + 1;
                    if (legend.height > visibleLegend.height)
                        y
                            -= (int) ((legend.height - visibleLegend.height)
                                      * verticalLegendFactor);
                }
                String imageURL = getLegendImage(i);
                Dimension iconSize = getImageSize(imageURL);
                iconSize.height =
                    iconSize.height > 0 ? iconSize.height : boxSize;
                iconSize.width = iconSize.width > 0 ? iconSize.width : boxSize;
                int boxY = y + 3;
                int boxX = x;
                Dimension imageSize = getImageSize(imageURL);
                // A coloured box is drawn when there is no image or its size is not yet known. An
                // image missing from images is skipped silently.
                if (imageURL == null || imageSize.height <= 0
                    || imageSize.width <= 0) {
                    Color color = getLegendColor(i);
                    if (color != null)
                        graphics.setColor(color);
                    graphics.fillRect(boxX, boxY, boxSize, boxSize);
                    graphics.setColor(Color.black);
                    graphics.drawRect(boxX, boxY, boxSize, boxSize);
                } else {
                    Image image = (Image) images.get(imageURL);
                    if (image != null)
                        graphics.drawImage(image, boxX, boxY, this);
                }
                Color color = getSeriesLabelColor(i);
                if (color == null)
                    color = getForeground();
                graphics.setColor(color);
                Dimension labelSize = getLabelSize(seriesLabels[i],
                                                fontMetrics);
                int iconHeight =
                    iconSize.height > 0 ? iconSize.height : 6;
                // When the icon is shorter than ascent minus descent, the text is raised by
                // descent plus 1 to line up with the small box.
                int labelY = y + fontMetrics.getMaxAscent() + 3
                             - (iconHeight < (fontMetrics.getMaxAscent()
                                          - fontMetrics.getDescent())
                                ? fontMetrics.getDescent() + 1 : 0);
                int labelX = x + iconSize.width + 6;
                paintLabel(graphics, seriesLabels[i], labelX, labelY,
                           labelSize, -1, 0, false);
                Rectangle rectangle = legendBounds[i];
                rectangle.x = x - 3;
                rectangle.y
                    = iconHeight < (fontMetrics.getMaxAscent()
                                - fontMetrics.getDescent())
                      ? boxY - 4 : boxY - 3;
                rectangle.width
                    = labelSize.width + labelX - x + 6;
                rectangle.height
                    = Math.max(iconSize.height + 5, labelSize.height + 2);
                rectangle.height = Math.max(rectangle.height, boxSize + 6);
                // The selection outline starts 3 pixels left of the entry, so the clip is widened
                // for it and then restored.
                if (i >= 0 && i < legendSelection.length
                    && legendSelection[i]) {
                    graphics.setClip(visibleLegend.x - 3, visibleLegend.y,
                                     visibleLegend.width + 1,
                                     visibleLegend.height + 1);
                    graphics.setColor(getForeground());
                    graphics.drawRect(rectangle.x, rectangle.y,
                                      rectangle.width, rectangle.height);
                    graphics.setClip(visibleLegend.x, visibleLegend.y,
                                     visibleLegend.width - 2,
                                     visibleLegend.height + 1);
                }
                y += legendRowHeight[row];
                i++;
            }
            x += legendColumnWidth[column];
        }
        // The clip is opened wide because the scrollers are drawn outside visibleLegend.
        graphics.setClip(0, 0, 10000, 10000);
        paintLegendScrollers(graphics);
    }
    
    /**
     * Draws scroll buttons and thumbs only when there is room for two 8-pixel buttons and a track.
     * The thumb rectangles are stored for hit testing.
     */
    private void paintLegendScrollers(Graphics graphics) {
        if (verticalLegendScrollerOn && visibleLegend.height > 25) {
            int top = visibleLegend.y;
            int scrollerX
                = visibleLegend.x + visibleLegend.width - 2;
            // With legend position 0 the vertical scroller sits to the left of the legend.
            if (legendPosition == LEFT)
                scrollerX = visibleLegend.x - 13;
            graphics.setColor(getBackground().darker());
            graphics.drawLine(scrollerX + 4, top, scrollerX + 4,
                              top + visibleLegend.height);
            graphics.setColor(getBackground().brighter());
            graphics.drawLine(scrollerX + 5, top, scrollerX + 5,
                              top + visibleLegend.height);
            paintBox(graphics, Color.lightGray, scrollerX, top, 8, 8,
                     topLegendPushed);
            // A pushed button shifts its arrow by 1 pixel so it looks pressed.
            int value = top + (topLegendPushed ? 1 : 0);
            graphics.setColor(Color.black);
            graphics.drawLine(scrollerX + 4, value + 3, scrollerX + 4,
                              value + 3);
            graphics.drawLine(scrollerX + 3, value + 4, scrollerX + 5,
                              value + 4);
            graphics.drawLine(scrollerX + 2, value + 5, scrollerX + 6,
                              value + 5);
            top = visibleLegend.y + visibleLegend.height - 8;
            paintBox(graphics, Color.lightGray, scrollerX, top, 8, 8,
                     bottomLegendPushed);
            value = top + (bottomLegendPushed ? 1 : 0);
            graphics.setColor(Color.black);
            graphics.drawLine(scrollerX + 4, value + 5, scrollerX + 4,
                              value + 5);
            graphics.drawLine(scrollerX + 3, value + 4, scrollerX + 5,
                              value + 4);
            graphics.drawLine(scrollerX + 2, value + 3, scrollerX + 6,
                              value + 3);
            top = visibleLegend.y + 9;
            // The track is the height minus both buttons and gaps. The thumb is proportional to
            // visible over total height, at least 8. With height 100 and legend height 250, track
            // is 82 and the thumb is 32, moving up to 50 pixels.
            int track = visibleLegend.height - 18;
            // thumb length
            value = Math.max(visibleLegend.height * track
                              / legend.height, 8);
            top
                += (int) (verticalLegendFactor
                          * (double) (track - value));
            paintBox(graphics, Color.lightGray, scrollerX, top, 8, value,
                     false);
            verticalLegendScroller.x = scrollerX;
            verticalLegendScroller.y = top;
            verticalLegendScroller.height = value;
            verticalLegendScroller.width = 8;
        }
        if (horizontalLegendScrollerOn && visibleLegend.width > 26) {
            int x = visibleLegend.x - 1;
            int y
                = visibleLegend.y + visibleLegend.height + 1;
            graphics.setColor(getBackground().darker());
            graphics.drawLine(x, y + 4,
                              x + visibleLegend.width - 2, y + 4);
            graphics.setColor(getBackground().brighter());
            graphics.drawLine(x, y + 5,
                              x + visibleLegend.width - 2, y + 5);
            paintBox(graphics, Color.lightGray, x, y, 8, 8,
                     leftLegendPushed);
            x += leftLegendPushed ? 1 : 0;
            graphics.setColor(Color.black);
            graphics.drawLine(x + 3, y + 4, x + 3, y + 4);
            graphics.drawLine(x + 4, y + 3, x + 4, y + 5);
            graphics.drawLine(x + 5, y + 2, x + 5, y + 6);
            x = visibleLegend.x + visibleLegend.width - 10;
            paintBox(graphics, Color.lightGray, x, y, 8, 8,
                     rightLegendPushed);
            x += rightLegendPushed ? 1 : 0;
            graphics.setColor(Color.black);
            graphics.drawLine(x + 5, y + 4, x + 5, y + 4);
            graphics.drawLine(x + 4, y + 3, x + 4, y + 5);
            graphics.drawLine(x + 3, y + 2, x + 3, y + 6);
            x = visibleLegend.x + 8;
            // With width 100 and legend width 250, track is 81 and the thumb is 32, moving up to
            // 49 pixels.
            int track = visibleLegend.width - 19;
            int thumbWidth
                    = Math.max(visibleLegend.width * track
                               / legend.width, 8);
            x
                += (int) (horizontalLegendFactor
                          * (double) (track - thumbWidth));
            paintBox(graphics, Color.lightGray, x, y, thumbWidth, 8,
                     false);
            horizontalLegendScroller.x = x;
            horizontalLegendScroller.y = y;
            horizontalLegendScroller.height = 8;
            horizontalLegendScroller.width = thumbWidth;
        }
    }

    /**
     * At angle 0 each "\n"-separated line is drawn 1 pixel below the previous line's max ascent.
     * Alignment -1 is left, 1 is right, anything else is centred in labelSize.width. Other angles
     * go to paintAngledLabel only when labelSize is non-zero both ways.
     */
    void paintLabel(Graphics graphics, String string, int x, int y,
                    Dimension labelSize, int alignment, int angle,
                    boolean underline) {
        FontMetrics fontMetrics = graphics.getFontMetrics();
        if (string != null && angle == 0) {
            String[] strings = getStringValues(string, "\n");
            int currentY = y;
            for (int line = 0;
                 strings != null && line < strings.length; line++) {
                // Entries equal to "\n" are not drawn but still advance currentY, so they act as
                // blank lines.
                if (strings[line] != null && !strings[line].equals("\n")) {
                    int lineX = x;
                    int lineY = currentY;
                    if (alignment != -1) {
                        if (alignment == 1)
                            lineX = (x + labelSize.width
                                      - fontMetrics.stringWidth(strings[line]));
                        else
                            lineX = (x + labelSize.width / 2
                                      - fontMetrics.stringWidth(strings[line]) / 2);
                    }
                    graphics.drawString(strings[line], lineX, lineY);
                    if (underline)
                        graphics.drawLine(lineX, lineY + 1,
                                          (lineX
                                           + fontMetrics.stringWidth(strings[line])) - 2,
                                          lineY + 1);
                }
                currentY
                    += fontMetrics.getMaxAscent() + 1;
            }
        } else if (string != null && labelSize.width != 0
                   && labelSize.height != 0)
            paintAngledLabel(graphics, string, x, y, labelSize,
                             alignment, angle, underline);
    }

    /**
     * Renders a label rotated by angle into an image and draws it at x, y. Results go into the
     * shared Chart cache, a FIFO bounded by the length of the queue array. Runtimes reporting 1.1
     * rotate pixels by hand. Newer ones build a BufferedImage and Graphics2D through reflection,
     * so no Java 2 type is named directly.
     */
    void paintAngledLabel(Graphics g, String label, int x, int y,
                          Dimension containingSize, int position,
                          int angle, boolean underline) {
        Image image = null;
        Object[] cacheWriteThreadLock = Chart.getfifo_queue();
        Hashtable angledLabelCache = Chart.getAngledLabelCache();
        int fifoCount = Chart.getfifo_count();
        // When the queue count and the cache size disagree, the shared state is reset through
        // Chart.fifo_clear before lookup.
        if (fifoCount != angledLabelCache.size())
            Chart.fifo_clear();
        FontMetrics fontMetrics = g.getFontMetrics();
        Long labelKey = null;
        if (cacheWriteThreadLock != null) {
            // The key sums the hashes of text, angle, font and color, so a change in any of them
            // asks for a new image. With no queue, caching is skipped entirely.
            labelKey = new Long((long) (Chart.hashCode(label) + angle
                                        + g.getFont().hashCode()
                                        + g.getColor().hashCode()));
            image = (Image) angledLabelCache.get(labelKey);
        }
        if (image == null) {
            boolean isJava2 = !(System.getProperty("java.version")
                                .startsWith("1.1"));
            if (!isJava2) {
                // rotateImage is a scratch buffer kept between calls. It is only replaced when it
                // is missing or smaller than containingSize, and the old one is flushed first.
                if (rotateImage == null
                    || containingSize.width > rotateImage.getWidth(this)
                    || containingSize.height > rotateImage.getHeight(this)) {
                    if (rotateImage != null) {
                        rotateImage.flush();
                        rotateImage = null;
                        System.gc();
                    }
                    try {
                        rotateImage
                            = (createImage
                               (containingSize.width, containingSize.height));
                    } catch (Throwable throwable) {
                        // If allocation fails, the cached images are cleared to free memory and
                        // allocation is retried once, then createImage_oldstyle is tried. If all
                        // three fail, rotateImage stays null and nothing is drawn.
                        Chart.fifo_clear();
                        try {
                            rotateImage
                                = (createImage
                                   (containingSize.width,
                                    containingSize.height));
                        } catch (Throwable retryThrowable) {
                            try {
                                rotateImage
                                    = (createImage_oldstyle
                                       (containingSize.width,
                                        containingSize.height));
                            } catch (Throwable oldStyleThrowable) {
                            }
                        }
                    }
                }
                if (rotateImage != null) {
                    // colors[0] is used as the background fill and colorPixels[0] as its pixel
                    // value, so getColorPixels must supply both.
                    Color[] colors = new Color[2];
                    colors[1] = g.getColor();
                    int[] colorPixels = new int[2];
                    getColorPixels(colors, colorPixels);
                    Graphics graphics = rotateImage.getGraphics();
                    graphics.setColor(colors[0]);
                    graphics.fillRect(0, 0, containingSize.width,
                                      containingSize.height);
                    graphics.setColor(colors[1]);
                    graphics.setFont(g.getFont());
                    paintLabel(graphics, label, 0,
                               (fontMetrics.getMaxAscent()
                                - fontMetrics.getDescent()) + 2,
                               containingSize, 0, 0, false);
                    graphics.dispose();
                    int[] pixels
                        = (new int[containingSize.width
                                   * containingSize.height]);
                    PixelGrabber pixelGrabber
                        = (new PixelGrabber(rotateImage, 0, 0,
                                            containingSize.width,
                                            containingSize.height, pixels, 0,
                                            containingSize.width));
                    try {
                        pixelGrabber.grabPixels();
                    } catch (InterruptedException e) {
                    }
                    pixelGrabber.getPixels();
                    // make the background pixels transparent
                    for (int index = 0; index < pixels.length; index++) {
                        // 16777215 is 0xFFFFFF: masking clears the alpha byte so background pixels
                        // become transparent while text pixels stay opaque.
                        if (pixels[index] == colorPixels[0])
                            pixels[index] = colorPixels[0] & 16777215;
                    }
                    Dimension dimension
                        = new Dimension(containingSize.width,
                                        containingSize.height);
                    // The final image is built from dimension after this call, not from
                    // containingSize.
                    int[] rotatedPixels = rotateImage(pixels, angle, dimension,
                                           colorPixels[0]);
                    try {
                        MemoryImageSource memoryimagesource
                            = (new MemoryImageSource(dimension.width,
                                                     dimension.height,
                                                     rotatedPixels, 0,
                                                     dimension.width));
                        image = createImage(memoryimagesource);
                    } catch (Throwable throwable) {
                    }
                }
            } else {
                // The canvas is sized for the rotated bounds and the text is centred in it. For
                // example, a 40x40 canvas around a 40x10 label gives heightDifference 15 and
                // widthDifference 0, and rotation is about the centre (20, 20).
                Dimension dimension = getAngledLabelSize(containingSize,
                                                         angle);
                // Degrees to radians, e.g. 90 gives about 1.5708.
                Float angleRadians
                    = new Float((float) angle / 180.0 * Math.PI);
                Float baseWidth = new Float((double) dimension.width / 2.0);
                Float baseHeight = new Float((double) dimension.height / 2.0);
                int heightDifference = (dimension.height
                                        - containingSize.height) / 2;
                int widthDifference = (dimension.width
                                       - containingSize.width) / 2;
                try {
                    Class bufferedImageClass
                        = Class.forName("java.awt.image"
                                        + ".BufferedImage");
                    Class[] constructorTypes
                        = { Integer.TYPE, Integer.TYPE, Integer.TYPE };
                    bufferedImageConstructor
                        = bufferedImageClass.getConstructor(constructorTypes);
                    Integer type
                        = (Integer) (bufferedImageClass.getField("TYPE_INT_ARGB")
                            .get(null));
                    Object[] constructorArgs
                        = { new Integer(dimension.width),
                            new Integer(dimension.height),
                            new Integer(type.intValue()) };
                    image = ((Image)
                            bufferedImageConstructor.newInstance(constructorArgs));
                    Class affineTransformClass
                        = Class.forName("java.awt.geom.AffineTransform");
                    Object transform = affineTransformClass.newInstance();
                    Class[] rotationTypes = {
                        Double.TYPE, Double.TYPE, Double.TYPE
                    };
                    affineTransformClass.getMethod("setToRotation", rotationTypes)
                        .invoke(transform,
                                new Object[] { angleRadians, baseWidth,
                                               baseHeight });
                    Graphics imageGraphics = image.getGraphics();
                    Class[] transformTypes = { affineTransformClass };
                    Class graphics2DClass
                        = Class.forName("java.awt.Graphics2D");
                    graphics2DClass.getMethod("setTransform", transformTypes)
                        .invoke(imageGraphics, new Object[] { transform });
                    Class renderingHintsClass
                        = Class.forName("java.awt.RenderingHints");
                    Class keyClass
                        = Class.forName("java.awt.RenderingHints$Key");
                    Class objectClass = Class.forName("java.lang.Object");
                    Class[] hintTypes = { keyClass, objectClass };
                    Method setRenderingHint
                        = graphics2DClass.getMethod("setRenderingHint",
                                                hintTypes);
                    Field antialiasKey
                        = renderingHintsClass.getField("KEY_ANTIALIASING");
                    Field antialiasOn
                        = renderingHintsClass.getField("VALUE_ANTIALIAS_ON");
                    setRenderingHint.invoke
                     (imageGraphics,
                      new Object[] { antialiasKey.get(null), antialiasOn.get(null) });
                    imageGraphics.setColor(g.getColor());
                    imageGraphics.setFont(g.getFont());
                    paintLabel(imageGraphics, label, widthDifference,
                               (heightDifference + fontMetrics.getAscent()
                                - fontMetrics.getDescent()) + 2,
                               containingSize, 0, 0, false);
                    imageGraphics.dispose();
                } catch (ClassNotFoundException e) {
                } catch (NoSuchMethodException e) {
                } catch (NoSuchFieldException e) {
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                } catch (InvocationTargetException e) {
                }
            }
            // Insertion runs under the queue lock. When the count read at entry has reached
            // capacity, the oldest entry is removed from the cache and its image flushed before
            // the new one is added.
            if (cacheWriteThreadLock != null && labelKey != null
                && image != null) {
                synchronized (cacheWriteThreadLock) {
                    if (cacheWriteThreadLock.length
                        <= fifoCount) {
                        Object[] obsoleteImage
                            = Chart.fifo_remove();
                        if (obsoleteImage != null) {
                            angledLabelCache.remove(obsoleteImage[0]);
                            ((Image) obsoleteImage[1]).flush();
                        }
                    }
                    angledLabelCache.put(labelKey, image);
                    Object[] tmp = { labelKey, image };
                    Chart.fifo_add(tmp);
                }
            }
        }
        // At 180 degrees the image is raised by ascent minus 2 so it sits over the baseline
        // instead of below it.
        if (angle == 180)
            y -= fontMetrics.getAscent() - 2;
        if (image != null)
            g.drawImage(image, x, y, null);
    }

    /**
     * Width for the range labels on one side. Position is clamped to 0..3, so rangeOn and
     * rangeAdjusterOn need four entries. Sides 0 and 1 use the wider of the formatted upper and
     * lower values, sides 2 and 3 the font height minus 5. Sides 1 and 3 add 6 for the adjuster,
     * and 4 pixels of padding are always added.
     */
    private int getRangeWidth(int position, boolean showTargetLabel) {
        position = Math.min(3, Math.max(0, position));
        Font font = getFont("rangeLabelFont");
        FontMetrics fontmetrics = getFontMetrics(font);
        int width = 0;
        if (rangeOn[position]) {
            if (position == 1 || position == 0) {
                int decimals = YRangeDecimalCount;
                int upperWidth
                    = (fontmetrics.stringWidth
                       (formatNumber(YUpperRange, decimals)));
                int lowerWidth
                    = (fontmetrics.stringWidth
                       (formatNumber(YLowerRange, decimals)));
                width = Math.max(lowerWidth, upperWidth);
            }
            if (position == 2 || position == 3)
                width = fontmetrics.getHeight() - 5;
        }
        // Target labels widen the side only when they are shown on that same side. The keys of
        // targetsLabel must be Strings.
        if (showTargetLabel && (position == 1 || position == 0)
            && targetLabelsPosition == position) {
            int targetWidth = 0;
            Enumeration enumeration = targetsLabel.keys();
            while (enumeration.hasMoreElements()) {
                Object subject = enumeration.nextElement();
                String label = getTargetLabel((String) subject);
                if (label != null && label.length() > 0)
                    targetWidth = Math.max(targetWidth, fontmetrics.stringWidth(label));
            }
            width = Math.max(targetWidth, width);
        }
        if ((position == RIGHT || position == BOTTOM) && rangeAdjusterOn[position])
            width += 6;
        width += 4;
        return width;
    }

    /**
     * A value longer than one character keeps only its first, so ", " becomes ",". Other values
     * are trimmed and lower-cased, so " OFF " becomes "off". A single space is kept so space can
     * be the delimiter, and null stays null.
     */
    public void setThousandsDelimiter(String string) {
        thousandsDelimiter = string;
        if (thousandsDelimiter != null && thousandsDelimiter.length() > 1
            && !(thousandsDelimiter.trim().equalsIgnoreCase("off")))
            thousandsDelimiter = thousandsDelimiter.substring(0, 1);
        else if (thousandsDelimiter != null
                 && thousandsDelimiter.equals(" ") == false)
            thousandsDelimiter = thousandsDelimiter.trim().toLowerCase();
        autoRepaint();
    }

    public String getThousandsDelimeter() {
        return thousandsDelimiter;
    }

    /**
     * A null locale selects the default formatter, and getLocale then reports Locale.getDefault().
     */
    public void setLocale(Locale locale) {
        currentLocale = locale;
        if (currentLocale != null)
            numberFormatter = NumberFormat.getInstance(currentLocale);
        else
            numberFormatter = NumberFormat.getInstance();
    }

    public Locale getLocale() {
        if (currentLocale != null)
            return currentLocale;
        return Locale.getDefault();
    }

    /**
     * Synchronized because every call changes the shared formatter's fraction digits or grouping
     * before using it.
     */
    public synchronized String formatNumber(double d, int places) {
        // With a locale, formatting is left entirely to the formatter, with exactly places
        // fraction digits.
        if (currentLocale != null) {
            numberFormatter.setMaximumFractionDigits(places);
            numberFormatter.setMinimumFractionDigits(places);
            return numberFormatter.format(d);
        }

        long wholePart = 0L;
        long fraction = 0L;
        if (d >= 0) {
            // Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3.
            wholePart = (long) (d + 0.5);
        } else {
            wholePart = (long) (d - 0.5);
        }

        if (places == 0) {
            // With no decimals, whole numbers from -999 to 999 need no grouping and return at
            // once.
            if (wholePart < 1000 && wholePart > -1000)
                return wholePart + "";
        }

        String result = "";
        long power = (long) Math.pow(10.0, places);
        // Math.round saturates at the long range, so d times 10^places must stay within it.
        long round = Math.round(d * power);

        // Adding power keeps the fraction's leading zeros: round 123405 with two places gives 105,
        // shown as ".05" once the first digit is dropped.
        fraction = Math.abs(round % power) + power;
        if (places > 0) {
            result = fraction + "";
            result = result.substring(1);
            result = "." + result;
        }

        // Integer division truncates toward zero, so -0.4 with one place gives round -4 and
        // wholePart 0, losing the sign that is restored at the end.
        wholePart = round / power;

        // No delimiter groups the way the formatter does; "off" in any case, with blanks around
        // it, turns grouping off; any other string goes between groups of three digits.
        if (thousandsDelimiter == null) {
            numberFormatter.setGroupingUsed(true);
            result = numberFormatter.format(wholePart) + result;
        } else if (thousandsDelimiter.trim().equalsIgnoreCase("off")) { // format without grouping
            numberFormatter.setGroupingUsed(false);
            result = numberFormatter.format(wholePart) + result;
        } else {
            /* Now handle the case just for the integer part */
            if (wholePart > 0) {
                long residual = wholePart;
                while (residual >= 1) {
                    long partMod = residual % 1000L;
                    // Adding 1000 pads lower groups to three digits: for 1234567 the groups become
                    // 1567 and 1234, printed as ",567" and ",234" after the leading "1".
                    partMod += 1000;
                    // Only the highest group, with residual under 1000, is printed unpadded; for
                    // positive residuals partMod is never under 1000.
                    if (partMod < 1000 || residual < 1000)
                        result = (residual % 1000) + result;
                    else
                        result = thousandsDelimiter + ((partMod + "").substring(1)) + result;
                    residual = residual / 1000L;
                }
            } else if (wholePart < 0) {
                long residual = wholePart;
                while (residual <= -1) {
                    long partMod = residual % 1000L;
                    // Subtracting 1000 pads the group: for -1234 it gives -1234, and dropping the
                    // sign and added digit leaves "234"; only the highest group keeps its minus,
                    // giving "-1,234".
                    partMod -= 1000;
                    if (partMod > -1000 || residual > -1000)
                        result = (residual % 1000) + result;
                    else
                        result = thousandsDelimiter + ((partMod + "").substring(2)) + result;
                    residual = residual / 1000L;
                }
            } else if (wholePart == 0) {
                result = "0" + result;
            }
        }
        // A zero whole part carries no sign, so a negative value below one whole unit gets its
        // minus here.
        if (d < 0.0 && wholePart == 0)
            result = "-" + result;
        return result;
    }


    /**
     * Keys must have the form built by createURLName to be found on hover.
     */
    void addUrl(String sLongLabel, String sUrl) {
        urlList.put(sLongLabel, sUrl);
    }


    void removeUrl(String sLongLabel) {
        urlList.remove(sLongLabel);
    }


    /**
     * Negative indices are left out: ("url", 2, 5) gives "url_2_5", (2, -1) gives "url_2" and (-1,
     * 5) gives "url_5".
     */
    private String createURLName(String urlLabelPrefix, int nSeriesIndex, int nSampleIndex) {
        String urlName = urlLabelPrefix;
        if (nSeriesIndex >= 0) {
            urlName += "_" + nSeriesIndex;
        }
        if (nSampleIndex >= 0) {
            urlName += "_" + nSampleIndex;
        }
        return urlName;
    }


    private Point getPoint(double x, double y, Rectangle bounds) {
        // Maps values to pixels; on each axis the current upper and lower range must differ.
        // Bounds x 10 width 100 and range 0..50 put value 25 at 60.
        double xPercent = (x - XCurrentLowerRange) / (XCurrentUpperRange - XCurrentLowerRange);
        int xx = (int) Math.round(bounds.x + bounds.width * xPercent);

        double yPercent = (y - YCurrentLowerRange) / (YCurrentUpperRange - YCurrentLowerRange);
        // Flipped so larger values are drawn higher.
        int yy = (int) Math.round(bounds.y + bounds.height - bounds.height * yPercent);
        return new Point(xx, yy);
    }


    /**
     * Sorts rows l..h in place by x in column 0; each row needs at least three values, which move
     * together.
     */
    private void qsort(int seriesIndex, double plot[][], int l, int h) {
        // Negative bounds or fewer than two rows leave the data as it is.
        if (l < 0 || h < 0 || plot == null || plot.length <= 1) {
            // invalid data no sort
            return;
        }

        int lo = l;
        int hi = h;
        if (h > l) {
            double mid = plot[(l + h) / 2][0];
            while (lo <= hi) {
                while ((lo < h) && (plot[lo][0] < mid)) {
                    lo++;
                }
                while ((hi > l) && (plot[hi][0] > mid)) {
                    hi--;
                }
                if (lo <= hi) {
                    // Rows with equal x are not swapped, but lo and hi still advance.
                    if (plot[lo][0] != plot[hi][0]) {
                        double temp = plot[lo][0];
                        plot[lo][0] = plot[hi][0];
                        plot[hi][0] = temp;

                        temp = plot[lo][1];
                        plot[lo][1] = plot[hi][1];
                        plot[hi][1] = temp;

                        temp = plot[lo][2];
                        plot[lo][2] = plot[hi][2];
                        plot[hi][2] = temp;

                        // Now sort the labels
                        if (seriesIndex != -1 && seriesIndex < plots.length
                                        && lo < this.plotLabels[seriesIndex].length
                                        && hi < this.plotLabels[seriesIndex].length) {
                            // Labels follow their points; a series index of -1 or labels shorter
                            // than the points skip this.
                            String label = plotLabels[seriesIndex][lo];
                            plotLabels[seriesIndex][lo] = plotLabels[seriesIndex][hi];
                            plotLabels[seriesIndex][hi] = label;
                        }
                    }

                    lo++;
                    hi--;
                }
            }

            if (l < hi)
                qsort(seriesIndex, plot, l, hi);

            if (lo < h)
                qsort(seriesIndex, plot, lo, h);
        }
    }
    /*--------------------------- MOUSE events for grid resizing --------------------------*/

    protected void processEvent(AWTEvent evt) {
        if (evt == null) {
            return;
        }
        int x = 0, y = 0;
        if (evt instanceof MouseEvent) {
            x = ((MouseEvent) evt).getX();
            y = ((MouseEvent) evt).getY();
            // Stored before the handlers run so they and checkSelection see this event's position.
            mousePosition.x = x;
            mousePosition.y = y;
        }

        if (evt instanceof MouseEvent) {
            // Reset to the default on every mouse event; later steps may replace it, and setCursor
            // is called only on a change.
            old_cursor = new_cursor;
            new_cursor = DEFAULT_CURSOR;

            if (rangeAdjusterOn[RIGHT] || rangeAdjusterOn[BOTTOM]) {
                handleAdjusters(evt);
            }

            if (verticalLegendScrollerOn || horizontalLegendScrollerOn) {
                handleLegendScrollers(evt);
            }

            // no zooming while a grid edge is being adjusted
            if (zoomOn && gridEdgeToAdjust == -1) {
                // Runs before the switch below stores this press in lastClickTime, so the
                // double-click test in handleZoom measures the gap to the previous press; moving
                // it after that update would make every press look like a double-click.
                handleZoom(evt);
            }
        }

        Dimension size = getSize();

        int by1 = 0;
        int bx1 = 0;
        int bx2 = 0;
        int by2 = 0;
        // Without bounds all edges are 0.
        if (currentBounds != null) {
            by1 = currentBounds.y;
            bx1 = currentBounds.x;
            bx2 = currentBounds.x + currentBounds.width;
            by2 = currentBounds.y + currentBounds.height;
        }
        long currentClickTime = System.currentTimeMillis();

        switch (evt.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            if (c2.copyright == true) {
                // A press while the notice shows only hides it.
                c2.copyright = false;
            } else if (mousePosition.x > 0 && mousePosition.x < 11 && mousePosition.y > size.height - 11
                            && mousePosition.y < size.height) {
                // a click in the lower left corner shows the copyright notice
                c2.copyright = true;

            } else if (gridEdgeToAdjust >= 0 && currentClickTime - lastClickTime < DOUBLE_CLICK_TIME) {
                // double-click on an edge restores the default grid
                switch (gridEdgeToAdjust) {
                case 0:
                    graphInsets.left = -1;
                    break;
                case 1:
                    graphInsets.right = -1;
                    break;
                case 2:
                    graphInsets.top = -1;
                    break;
                case 3:
                    graphInsets.bottom = -1;
                    break;
                } // end switch on edge
            } // end processing double-click to restore grid
            lastClickTime = System.currentTimeMillis();
            break;

        /*---------- mouse up, so select or deselect --------------*/
        case MouseEvent.MOUSE_RELEASED:
            if (currentBounds != null) {
                int nSeriesIndex = checkSelection(mousePosition);
                // a sample index of -1 selects the whole series
                if (nSeriesIndex >= 0 && mouseOverSampleIndex == -1) {
                    try {
                        // An IllegalArgumentException leaves the selection unchanged and skips the
                        // repaint.
                        setSelection(nSeriesIndex, mouseOverSampleIndex, true, true, true);
                        repaint();
                    } catch (IllegalArgumentException e) {
                    }
                } else if (nSeriesIndex >= 0 && mouseOverSampleIndex >= 0) {
                    try {
                        setSelection(nSeriesIndex, mouseOverSampleIndex, true, true, true);
                        repaint();
                    } catch (IllegalArgumentException e) {
                    }
                } else {
                    setSelection(-1, -1, false, true, true);
                    repaint();
                }
            }
            break;
        case MouseEvent.MOUSE_MOVED:
            // find the closest point under the mouse
            checkSelection(mousePosition);
            // Repaints only when the point under the mouse changes.
            if (mouseOverSeriesIndex != lastSelectedSeries || mouseOverSampleIndex != lastSelectedSample) {
                repaint();
                lastSelectedSeries = mouseOverSeriesIndex;
                lastSelectedSample = mouseOverSampleIndex;

            }

            // Each edge has a 5-pixel hit band; top is tested first, so it wins where bands meet
            // at corners.
            if (gridAdjustment[2] && x >= bx1 && x <= bx2 && y >= by1 - 1 && y <= by1 + 3) { // top
                new_cursor = GRID_CURSOR_VERT;
                gridEdgeToAdjust = 2;
            } else if (gridAdjustment[0] && x >= bx1 - 1 && x <= bx1 + 3 && y >= by1 && y <= by2) { // left
                new_cursor = GRID_CURSOR_HORZ;
                gridEdgeToAdjust = 0;
            } else if (gridAdjustment[3] && x >= bx1 && x <= bx2 && y >= by2 - 3 && y <= by2 + 1) { // bottom
                new_cursor = GRID_CURSOR_VERT;
                gridEdgeToAdjust = 3;
            } else if (gridAdjustment[1] && x >= bx2 - 3 && x <= bx2 + 1 && y >= by1 && y <= by2) { // right
                new_cursor = GRID_CURSOR_HORZ;
                gridEdgeToAdjust = 1;
            } else {
                // The edge is chosen only on a move, so it stays fixed through a drag, which
                // brings no MOUSE_MOVED events.
                gridEdgeToAdjust = -1;
            }

            /* Support for URL's */
            if (urlList.size() > 0 && (mouseOverSampleIndex > -1 || mouseOverSeriesIndex > -1)) {
                String sUrlName = createURLName("url", mouseOverSeriesIndex, mouseOverSampleIndex);

                Object obj = null;
                // Tries the key with both indices first, e.g. "url_1_4"; the fallback uses "url_1"
                // with several series or "url_4" with one.
                obj = urlList.get(sUrlName);
                if (obj == null) {
                    if (seriesCount > 1) { // several series: use the series index only
                        sUrlName = createURLName("url", mouseOverSeriesIndex, -1);
                    } else { // one series: use the sample index only
                        sUrlName = createURLName("url", -1, mouseOverSampleIndex);
                    }
                    obj = urlList.get(sUrlName);
                }
                if (obj != null) {
                    new_cursor = HAND_CURSOR;
                }
            }
            /* End URL support */

            break;
        case MouseEvent.MOUSE_EXITED:
            // no point is highlighted when outside the window
            mouseOverSampleIndex = -1;
            mouseOverSeriesIndex = -1;
            repaint();
            break;
        case MouseEvent.MOUSE_DRAGGED:
            if (gridEdgeToAdjust >= 0) {
                switch (gridEdgeToAdjust) { // adjust grid up, down, left or
                                            // right
                case 0:
                    // Clamped to zero and to 5 pixels short of the far edge, so the graph stays at
                    // least 5 pixels wide.
                    graphInsets.left = Math.max(0, x);
                    if (currentBounds != null) {
                        graphInsets.left = Math.min(graphInsets.left, (currentBounds.x + currentBounds.width - 5));
                    }
                    new_cursor = GRID_CURSOR_HORZ;
                    break;
                case 1:
                    graphInsets.right = Math.max((size.width - x), 0);
                    if (currentBounds != null) {
                        // With width 400 and bounds x 50, the right inset stays at most 345,
                        // keeping the right edge at 55 or beyond.
                        graphInsets.right = Math.min(graphInsets.right, (size.width - currentBounds.x - 5));
                    }
                    new_cursor = GRID_CURSOR_HORZ;
                    break;
                case 2:
                    graphInsets.top = Math.max(y, 0);
                    if (currentBounds != null) {
                        graphInsets.top = Math.min(graphInsets.top, (currentBounds.y + currentBounds.height - 5));
                    }
                    new_cursor = GRID_CURSOR_VERT;
                    break;
                case 3:
                    graphInsets.bottom = Math.max((size.height - y), 0);
                    if (currentBounds != null) {
                        graphInsets.bottom = Math.min(graphInsets.bottom, (size.height - currentBounds.y - 5));
                    }
                    new_cursor = GRID_CURSOR_VERT;
                    break;
                }
                repaint();
            }
            break;

        default:
            // nothing
            break;
        }

        if (new_cursor != old_cursor) {
            setCursor(new_cursor);
        }

        // Passed on so registered listeners still get the event.
        super.processEvent(evt);
    }


    private void handleZoom(AWTEvent evt) {
        // No zooming while a range adjuster is being moved.
        if (adjustingUpper || adjustingLower || slidingAdjuster) {
            return;
        }

        long currentClickTime;
        int x = ((MouseEvent) evt).getX();
        int y = ((MouseEvent) evt).getY();

        currentClickTime = System.currentTimeMillis();

        switch (evt.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            mousePressX = x;
            mousePressY = y;
            boolean zoomed = false;

            zoomed |= (getXUpperRange() != getXCurrentUpperRange());
            zoomed |= (getXLowerRange() != getXCurrentLowerRange());
            zoomed |= (getYUpperRange() != getYCurrentUpperRange());
            zoomed |= (getYLowerRange() != getYCurrentLowerRange());

            // The zoom-out button spans 9 to 16 pixels inside the graph's top-left corner and only
            // reacts while some range is zoomed.
            if (zoomed & x > graphBounds.x + 8 && x < graphBounds.x + 17 & y > graphBounds.y + 8
                            && y < graphBounds.y + 17) {

                /*** zoom out ***/
                double xUpperDiff = Math.abs(XUpperRange - XCurrentUpperRange);
                double xLowerDiff = Math.abs(XLowerRange - XCurrentLowerRange);
                // At least one diff is positive here, so their sum is never zero.
                if (xUpperDiff > 0 || xLowerDiff > 0) {

                    double range = 0.1 * (XUpperRange - XLowerRange);
                    // Widens by 10% of the full range, split by how far each side is zoomed in:
                    // full 0..100 shown as 20..60 gives diffs 40 and 20, so the upper end grows by
                    // 6.67 and the lower end by 3.33.
                    double toAddToUpper = (xUpperDiff) * range / (xUpperDiff + xLowerDiff);
                    setXCurrentUpperRange(XCurrentUpperRange + toAddToUpper);
                    double toSubtractFromLower = range - toAddToUpper;
                    setXCurrentLowerRange(XCurrentLowerRange - toSubtractFromLower);
                }
                double yUpperDiff = Math.abs(YUpperRange - YCurrentUpperRange);
                double yLowerDiff = Math.abs(YLowerRange - YCurrentLowerRange);
                if (yUpperDiff > 0 || yLowerDiff > 0) {

                    double range = 0.1 * (YUpperRange - YLowerRange);
                    double toAddToUpper = (yUpperDiff) * range / (yUpperDiff + yLowerDiff);
                    setYCurrentUpperRange(YCurrentUpperRange + toAddToUpper);
                    double toSubtractFromLower = range - toAddToUpper;
                    setYCurrentLowerRange(YCurrentLowerRange - toSubtractFromLower);
                }
                // Keeps the following drag from drawing a zoom box until release.
                zoomOutPushed = true;

            } else if (currentClickTime - lastClickTime < DOUBLE_CLICK_TIME) {
                /** double-click resets to unzoomed **/
                setXCurrentUpperRange(getXUpperRange());
                setXCurrentLowerRange(getXLowerRange());
                setYCurrentUpperRange(getYUpperRange());
                setYCurrentLowerRange(getYLowerRange());

            }
            repaint();
            break;
        case MouseEvent.MOUSE_RELEASED:
            // if box small, then ignore because user was just clicking
            // else reset ranges
            mousePressX = -1;
            mousePressY = -1;
            // lastClickTime now holds the matching press, so a release within 100 ms of it counts
            // as a plain click and never zooms.
            if (currentClickTime - lastClickTime > 100) {
                if (mouseBox != null) {
                    // add padding for when selecting small range
                    Rectangle bb = new Rectangle(mouseBox.x - 1, mouseBox.y, mouseBox.width + 2, mouseBox.height);

                    double xDeltaLower = (bb.x - graphBounds.x);
                    // Pixel offsets become fractions of the shown range: graph x 0 width 200, box
                    // 50..100 padded to 49..101, turns range 0..100 into 24.5..50.5.
                    double deltaLowerPercentage = xDeltaLower / graphBounds.width;
                    double xDeltaUpper = (graphBounds.x + graphBounds.width - bb.x - bb.width);
                    double deltaUpperPercentage = xDeltaUpper / graphBounds.width;

                    double newXLowerVal = XCurrentLowerRange + deltaLowerPercentage
                                    * (XCurrentUpperRange - XCurrentLowerRange);
                    double newXUpperVal = XCurrentUpperRange - deltaUpperPercentage
                                    * (XCurrentUpperRange - XCurrentLowerRange);
                    // ignore ranges that are too small
                    if (Math.abs(newXUpperVal - newXLowerVal) >= Math.abs(XUpperRange - XLowerRange) / 1000) {
                        setXCurrentLowerRange(newXLowerVal);
                        setXCurrentUpperRange(newXUpperVal);
                    }

                    // Screen y grows downward, so the new lower y value comes from the gap below
                    // the box.
                    double yDeltaLower = (graphBounds.y + graphBounds.height - bb.y - bb.height);
                    deltaLowerPercentage = yDeltaLower / graphBounds.height;
                    double yDeltaUpper = (bb.y - graphBounds.y);
                    deltaUpperPercentage = yDeltaUpper / graphBounds.height;

                    double newYLowerVal = YCurrentLowerRange + deltaLowerPercentage
                                    * (YCurrentUpperRange - YCurrentLowerRange);
                    double newYUpperVal = YCurrentUpperRange - deltaUpperPercentage
                                    * (YCurrentUpperRange - YCurrentLowerRange);
                    if (Math.abs(newYUpperVal - newYLowerVal) >= Math.abs(YUpperRange - YLowerRange) / 1000) {
                        setYCurrentLowerRange(newYLowerVal);
                        setYCurrentUpperRange(newYUpperVal);
                    }
                }
            }

            mouseBox = null;
            zoomOutPushed = false;

            repaint();
            break;
        case MouseEvent.MOUSE_DRAGGED:
            if (!zoomOutPushed && mousePressX >= 0 && mousePressY >= 0) {

                // cap at bounding box
                int xMin = Math.max(graphBounds.x + 1, mousePressX);
                int yMin = Math.max(graphBounds.y + 1, mousePressY);
                xMin = Math.min(graphBounds.x + graphBounds.width - 1, xMin);
                yMin = Math.min(graphBounds.y + graphBounds.height - 1, yMin);

                int xMax = Math.max(graphBounds.x + 1, x);
                int yMax = Math.max(graphBounds.y + 1, y);
                xMax = Math.min(graphBounds.x + graphBounds.width - 1, xMax);
                yMax = Math.min(graphBounds.y + graphBounds.height - 1, yMax);

                mouseBox = new Rectangle();
                mouseBox.x = Math.min(xMin, xMax);
                mouseBox.y = Math.min(yMin, yMax);
                mouseBox.width = Math.abs((xMin - xMax));
                mouseBox.height = Math.abs((yMin - yMax));
                // Boxes under 3 pixels either way are dropped, so a click with slight movement
                // does not zoom.
                if (mouseBox.width < 3 || mouseBox.height < 3) {
                    mouseBox = null;
                }
                repaint();
            }

            break;

        default:
            // nothing
            break;
        }

    }
  
  // Adjuster index 1 belongs to the x axis, index 3 to the y axis.
  private void handleAdjusters(AWTEvent e) {
    boolean inSlider = false;
    boolean inUpperEnd = false;
    boolean inLowerEnd = false;
    int newAdjusterIndex = -1;
    
    int mouseX = ((MouseEvent)e).getX();
    int mouseY = ((MouseEvent)e).getY();
    
    // A hit on rangeAdjusterBounds[RIGHT] selects adjuster 3 (y axis), and a hit on
    // rangeAdjusterBounds[BOTTOM] selects adjuster 1 (x axis). The hit boxes reach a few pixels
    // past the bounds so the thin edges are easier to grab.
    Rectangle adjusterBounds = rangeAdjusterBounds[RIGHT];
    if (rangeAdjusterOn[RIGHT] && adjusterBounds!=null) {
      inSlider = mouseX>=adjusterBounds.x && mouseX<=adjusterBounds.x+adjusterBounds.width 
        && mouseY>=adjusterBounds.y-3 && mouseY<=adjusterBounds.y+adjusterBounds.height+1;
      inUpperEnd = mouseY>=adjusterBounds.y-1 && mouseY<=adjusterBounds.y+3 
        && mouseX>=adjusterBounds.x && mouseX<=adjusterBounds.x+adjusterBounds.width;
      inLowerEnd = mouseY>=adjusterBounds.y+adjusterBounds.height-3 && mouseY<=adjusterBounds.y+adjusterBounds.height+1 
                && mouseX>=adjusterBounds.x && mouseX<=adjusterBounds.x+adjusterBounds.width;
      if (inSlider || inUpperEnd || inLowerEnd)
        newAdjusterIndex = 3;
    } 
    if (newAdjusterIndex==-1 && rangeAdjusterOn[BOTTOM] && rangeAdjusterBounds[BOTTOM]!=null) {
      adjusterBounds = rangeAdjusterBounds[BOTTOM];
      inSlider = mouseY>=adjusterBounds.y && mouseY<=adjusterBounds.y+adjusterBounds.height 
        && mouseX>=adjusterBounds.x-1 && mouseX<=adjusterBounds.x+adjusterBounds.width+1;
      inLowerEnd = mouseX>=adjusterBounds.x-1 && mouseX<=adjusterBounds.x+2 
        && mouseY>=adjusterBounds.y && mouseY<=adjusterBounds.y+adjusterBounds.height;
      inUpperEnd = mouseX>=adjusterBounds.x+adjusterBounds.width-3 && mouseX<=adjusterBounds.x+adjusterBounds.width+1 
        && mouseY>=adjusterBounds.y && mouseY<=adjusterBounds.y+adjusterBounds.height;
      if (inSlider || inUpperEnd || inLowerEnd) 
        newAdjusterIndex = 1;
    }
    
    if ((inUpperEnd || inLowerEnd) && inSlider) {
      if (newAdjusterIndex==3)
        new_cursor = RESIZE_CURSOR;
      else if (newAdjusterIndex==1)
        new_cursor = RESIZE_HOR_CURSOR;
    } else if (inSlider)
      new_cursor = HAND_CURSOR;   
    
    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        // The band at the top of the vertical slider, or at the right of the horizontal one, drags
        // the upper end. The opposite band drags the lower end, and the middle slides the whole
        // window.
        adjustingUpper = inUpperEnd && inSlider;
        adjustingLower = inLowerEnd && inSlider;
        slidingAdjuster = inSlider && !inUpperEnd && !inLowerEnd;
        
        adjusterIndex = newAdjusterIndex;
        lastAdjusterClick = mouseY;
        if (adjusterIndex==1) lastAdjusterClick = mouseX;
		
		// a quick second click on the slider resets the range to its full extent
		long currentTime = System.currentTimeMillis();
		if (inSlider && !inUpperEnd && !inLowerEnd && currentTime-lastClickTime<DOUBLE_CLICK_TIME) {
		  if (newAdjusterIndex==3) {
            YCurrentUpperRange = YUpperRange; YCurrentLowerRange = YLowerRange;
          } else if (newAdjusterIndex==1) {
            XCurrentUpperRange = XUpperRange; XCurrentLowerRange = XLowerRange;
          }
		}

        repaint();
        break;
      case MouseEvent.MOUSE_RELEASED:
        slidingAdjuster = false;
        adjustingLower = false;
        adjustingUpper = false;
        repaint();
        break;
      case MouseEvent.MOUSE_DRAGGED:
        int newCoord = ((MouseEvent)e).getY();
        if (adjusterIndex==1) newCoord = ((MouseEvent)e).getX();
        double factor = 0;
        // Drags are measured against currentBounds, not the slider rectangle, so its full height
        // or width maps to factors 0..1.
        adjusterBounds = currentBounds;
        if (adjusterIndex==3) {
          if (adjustingUpper) {
            new_cursor = RESIZE_CURSOR;
   	        // Screen y grows downward, so the factor is flipped. With y=100 and height=200, a drag
   	        // to 150 gives 1-0.25=0.75 of the full range.
   	        factor = 1-(double)(newCoord-adjusterBounds.y)/adjusterBounds.height;
            adjustRange(3,factor,0); 
          } else if (adjustingLower) {
            new_cursor = RESIZE_CURSOR;
   	        factor = 1-(double)(newCoord-adjusterBounds.y)/adjusterBounds.height;
            adjustRange(3,0,factor); 
          } else if (slidingAdjuster) {
            new_cursor = HAND_CURSOR;
   	        // Uses the change since the last event, reversed so that an upward drag slides to
   	        // higher values. lastAdjusterClick moves after each step, so each event applies only
   	        // its own movement.
   	        factor = (double)(lastAdjusterClick-newCoord)/(adjusterBounds.height);
            adjustRangeSlide(3,factor);
            lastAdjusterClick = newCoord;	  
          }

        } else if (adjusterIndex==1) {
          if (adjustingUpper) {
            new_cursor = RESIZE_HOR_CURSOR;
   	        factor = (double)(newCoord-adjusterBounds.x)/adjusterBounds.width;
            adjustRange(1,factor,0); 
          } else if (adjustingLower) {
            new_cursor = RESIZE_HOR_CURSOR;
   	        factor = (double)(newCoord-adjusterBounds.x)/adjusterBounds.width;
            adjustRange(1,0,factor); 
          } else if (slidingAdjuster) {
            new_cursor = HAND_CURSOR;
   	        factor = (double)(newCoord-lastAdjusterClick)/(adjusterBounds.width);
            adjustRangeSlide(1,factor);
            lastAdjusterClick = newCoord;	  
          }
        }
        
        repaint();
        break;
    }
  }
  
  /**
   * Factors are fractions of the full range, measured from its lower end, and zero leaves that end
   * unchanged. With a full range of 0..100, newUpper 0.8 gives 80. That value is kept only if it
   * stays above the current lower end, and is then capped at 100.
   */
  private void adjustRange(int axisIndex, double newUpper, double newLower) {
    if (axisIndex==1) {
      if (newUpper!=0) {
        double newUpperRange = XLowerRange+newUpper*(XUpperRange-XLowerRange);
        if (XUpperRange>=XLowerRange) {
		  if (newUpperRange>XCurrentLowerRange)
            XCurrentUpperRange = newUpperRange;
          XCurrentUpperRange = Math.min(XCurrentUpperRange,XUpperRange);
        } else if (XUpperRange<XLowerRange) {
		  if (newUpperRange<XCurrentLowerRange)
            XCurrentUpperRange = newUpperRange;
          XCurrentUpperRange = Math.max(XCurrentUpperRange,XUpperRange);
        }
      }
      if (newLower!=0) {
        double newLowerRange = XLowerRange+newLower*(XUpperRange-XLowerRange);
        if (XUpperRange>=XLowerRange) {
		  if (newLowerRange<XCurrentUpperRange)
            XCurrentLowerRange = newLowerRange;
          XCurrentLowerRange = Math.max(XCurrentLowerRange,XLowerRange);
        } else if (XUpperRange<XLowerRange) {
		  if (newLowerRange>XCurrentUpperRange)
            XCurrentLowerRange = newLowerRange;
          XCurrentLowerRange = Math.min(XCurrentLowerRange,XLowerRange);
        }
      }
    } else if (axisIndex==3) {
      if (newUpper!=0) {
        double newUpperRange = YLowerRange+newUpper*(YUpperRange-YLowerRange);
        if (YUpperRange>=YLowerRange) {
		  if (newUpperRange>YCurrentLowerRange)
            YCurrentUpperRange = newUpperRange;
          YCurrentUpperRange = Math.min(YCurrentUpperRange,YUpperRange);
        } else if (YUpperRange<YLowerRange) {
		  if (newUpperRange<YCurrentLowerRange)
            YCurrentUpperRange = newUpperRange;
          YCurrentUpperRange = Math.max(YCurrentUpperRange,YUpperRange);
        }
      }
      if (newLower!=0) {
        double newLowerRange = YLowerRange+newLower*(YUpperRange-YLowerRange);
        if (YUpperRange>=YLowerRange) {
		  if (newLowerRange<YCurrentUpperRange)
            YCurrentLowerRange = newLowerRange;
          YCurrentLowerRange = Math.max(YCurrentLowerRange,YLowerRange);
        } else if (YUpperRange<YLowerRange) {
		  if (newLowerRange>YCurrentUpperRange)
            YCurrentLowerRange = newLowerRange;
          YCurrentLowerRange = Math.min(YCurrentLowerRange,YLowerRange);
        }
      }
    }
  }
  
  /**
   * Shifts both ends by the same amount, so the window keeps its width, and trims the shift so the
   * window never leaves the full range. With full range 0..100, window 60..90 and factor 0.2, the
   * shift of 20 is cut to 10, giving 70..100.
   */
  private void adjustRangeSlide(int axisIndex, double factor) {
    if (axisIndex==1) {
        double newSlideX = factor*(XUpperRange-XLowerRange);
        if (XUpperRange>=XLowerRange) {
          if (newSlideX>=0)
            newSlideX = Math.min(XUpperRange-XCurrentUpperRange,newSlideX);
          else if (XCurrentLowerRange+newSlideX<XLowerRange)
            newSlideX = XLowerRange-XCurrentLowerRange;
		} else if (XUpperRange<XLowerRange) {
          if (newSlideX<=0)
            newSlideX = Math.max(XUpperRange-XCurrentUpperRange,newSlideX);
          else if (XCurrentLowerRange+newSlideX>XLowerRange)
            newSlideX = XLowerRange-XCurrentLowerRange;
		}
		  
        XCurrentUpperRange += newSlideX;
        XCurrentLowerRange += newSlideX;
    } else if (axisIndex==3) {
        double newSlideY = factor*(YUpperRange-YLowerRange);
        if (YUpperRange>=YLowerRange) {
          if (newSlideY>=0)
            newSlideY = Math.min(YUpperRange-YCurrentUpperRange,newSlideY);
          else if (YCurrentLowerRange+newSlideY<YLowerRange)
            newSlideY = YLowerRange-YCurrentLowerRange;
		} else if (YUpperRange<YLowerRange) {
          if (newSlideY<=0)
            newSlideY = Math.max(YUpperRange-YCurrentUpperRange,newSlideY);
          else if (YCurrentLowerRange+newSlideY>YLowerRange)
            newSlideY = YLowerRange-YCurrentLowerRange;
		}

        YCurrentUpperRange += newSlideY;
        YCurrentLowerRange += newSlideY;
    }
  }
  
  private void handleLegendScrollers(AWTEvent e) {
    boolean inVerticalScroller = false;
    boolean inTopLegendScroller = false;
    boolean inBottomLegendScroller = false;
    
    boolean inHorizontalScroller = false;
    boolean inLeftLegendScroller = false;
    boolean inRightLegendScroller = false;
    
    int mouseX = ((MouseEvent)e).getX();
    int mouseY = ((MouseEvent)e).getY();
    
    Rectangle scroller = this.verticalLegendScroller;
    inVerticalScroller = mouseX>=scroller.x 
      && mouseX<=scroller.x+scroller.width 
      && mouseY>=scroller.y 
      && mouseY<=scroller.y+scroller.height;
      
    // The 8 px at each end of the scroller column act as arrows that step by one row or column.
    inTopLegendScroller = mouseX>=scroller.x 
      && mouseX<=scroller.x+scroller.width 
      & mouseY>=visibleLegend.y 
      && mouseY<=visibleLegend.y+8;
      
    inBottomLegendScroller = mouseX>=scroller.x 
      && mouseX<=scroller.x+scroller.width 
      & mouseY<=visibleLegend.y+visibleLegend.height 
      && mouseY>=visibleLegend.y+visibleLegend.height-8;
      
    scroller = this.horizontalLegendScroller;
    inHorizontalScroller = mouseY>=scroller.y 
      && mouseY<=scroller.y+scroller.height 
      && mouseX>=scroller.x 
      && mouseX<=scroller.x+scroller.width; 
      
    inLeftLegendScroller = mouseY>=scroller.y 
      && mouseY<=scroller.y+scroller.height 
      & mouseX>=visibleLegend.x 
      && mouseX<=visibleLegend.x+8;
      
    inRightLegendScroller = mouseY>=scroller.y 
      && mouseY<=scroller.y+scroller.height 
      & mouseX<=visibleLegend.x+visibleLegend.width 
      && mouseX>=visibleLegend.x+visibleLegend.width-8;
     
    if (inVerticalScroller || inHorizontalScroller)
      new_cursor = HAND_CURSOR;

    switch (e.getID()) {
      case MouseEvent.MOUSE_PRESSED:
        topLegendPushed = inTopLegendScroller;
        bottomLegendPushed = inBottomLegendScroller;
      
        leftLegendPushed = inLeftLegendScroller;
        rightLegendPushed = inRightLegendScroller;
    
        // The thumb is checked before the arrows, so a press that hits both slides instead of
        // stepping.
        if (inVerticalScroller) {
          slidingVerticalLegend = true;
		  lastScrollerClick = mouseY;
        } else if (inHorizontalScroller) {
          slidingHorizontalLegend = true;
		  lastScrollerClick = mouseX;
        } else if (inTopLegendScroller) {
          // Steps up by one legend row. oldY is the offset from the bottom, and rows are summed
          // from the last one until the sum passes it, snapping to the next row edge. With rows
          // 20,20,20, an extent of 30 and factor 0.5, oldY is 15, the sum reaches 20 and the
          // factor becomes 1-20/30≈0.33.
          long oldY = Math.round((1-verticalLegendFactor)*(legend.height-visibleLegend.height));
		  int newY = 0;
		  for (int i=legendRowHeight.length-1; i>=0; i--) {
		    newY += legendRowHeight[i];
		    if (newY>oldY) {
		      oldY = newY;
		      break;
		    }
		  }
          verticalLegendFactor = 1-(double)oldY/(legend.height-visibleLegend.height);
          verticalLegendFactor = Math.max(verticalLegendFactor,0);
        } else if (inBottomLegendScroller) {
          // Mirrors the top arrow but counts from the first row. The same case gives 20/30≈0.67,
          // capped at 1.
          long oldY = Math.round((verticalLegendFactor)*(legend.height-visibleLegend.height));
		  int newY = 0;
		  for (int i=0; i<legendRowHeight.length; i++) {
		    newY += legendRowHeight[i];
		    if (newY>oldY) {
		      oldY = newY;
		      break;
		    }
		  }
          verticalLegendFactor = (double)oldY/(legend.height-visibleLegend.height);
          verticalLegendFactor = Math.min(verticalLegendFactor,1);
        } else if (inLeftLegendScroller) {
          long oldX = Math.round((1-horizontalLegendFactor)*(legend.width-visibleLegend.width));
		  int newX = 0;
		  for (int i=legendColumnWidth.length-1; i>=0; i--) {
		    newX += legendColumnWidth[i];
		    if (newX>oldX) {
		      oldX = newX;
		      break;
		    }
		  }
          horizontalLegendFactor = 1-(double)oldX/(legend.width-visibleLegend.width);
          horizontalLegendFactor = Math.max(horizontalLegendFactor,0);
        } else if (inRightLegendScroller) {
          long oldX = Math.round((horizontalLegendFactor)*(legend.width-visibleLegend.width));
		  int newX = 0;
		  for (int i=0; i<legendColumnWidth.length; i++) {
		    newX += legendColumnWidth[i];
		    if (newX>oldX) {
		      oldX = newX;
		      break;
		    }
		  }
          horizontalLegendFactor = (double)oldX/(legend.width-visibleLegend.width);
          horizontalLegendFactor = Math.min(horizontalLegendFactor,1);
		}

        repaint();
        break;
      case MouseEvent.MOUSE_RELEASED:
        topLegendPushed = false;
        bottomLegendPushed = false;
        
        leftLegendPushed = false;
        rightLegendPushed = false;
        
        slidingVerticalLegend = false;
        slidingHorizontalLegend = false;
        repaint();
        break;
      case MouseEvent.MOUSE_DRAGGED:
        double factor = 0;
        
        if (slidingVerticalLegend) {
          new_cursor = HAND_CURSOR;
          // The thumb length follows the visible share of the legend but is never under 8 px, and
          // a drag is divided by the thumb's free travel. With visible height 118 and legend
          // height 400, the bar is 100 and the thumb 29 (integer division), so a 71 px drag moves
          // the factor by 1.
          int scrollBarSize = visibleLegend.height-18;
	      int scrollerLength = Math.max(visibleLegend.height*scrollBarSize/legend.height,8);
   	      factor = (double)(mouseY-lastScrollerClick)/(scrollBarSize-scrollerLength);
   	      verticalLegendFactor += factor;
   	      verticalLegendFactor = Math.min(Math.max(verticalLegendFactor,0),1);
          lastScrollerClick = mouseY;
        } else if (slidingHorizontalLegend) {
          new_cursor = HAND_CURSOR;
          int scrollBarSize = visibleLegend.width-18;
	      int scrollerLength = Math.max(visibleLegend.width*scrollBarSize/legend.width,8);
   	      factor = (double)(mouseX-lastScrollerClick)/(scrollBarSize-scrollerLength);
   	      horizontalLegendFactor += factor;
   	      horizontalLegendFactor = Math.min(Math.max(horizontalLegendFactor,0),1);
          lastScrollerClick = mouseX;
        }
        
        repaint();
        break;
    }
  }
  
  /**
   * Builds one ItemEvent and hands the same object to every listener in list order. Nothing
   * happens while there is no listener list, and each element must be an ItemListener.
   */
  void notifyListeners(PlotterChart chart, int state, Object object) {
    if ( listeners != null ) {
      ItemEvent event = new ItemEvent(chart, 
        ItemEvent.ITEM_STATE_CHANGED, object, state);
      Enumeration listenEnum = listeners.elements();
      while (listenEnum.hasMoreElements()) {
        ItemListener next = 
          (ItemListener) listenEnum.nextElement();
        next.itemStateChanged(event);
      }
    }
  }
  
  /**
   * Falls back to the Component text when no title is set.
   */
  public String toString() {
    if (chartTitle!=null) {
	  return getTitle();  
	} else {
      return super.toString();
	}
  }
  
  public static String getVersion() {
    return "3.0.2";
  }
  

  public static void main(String args[]) {
    System.out.println("EasyCharts "+getVersion());
    System.out.println("Copyright 2003-2005, Acme Widgets, Inc.");
  } 
}
