package com.bridalix.chart.ext;
import com.bridalix.chart.Chart2;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.reflect.Constructor;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * A chart component that plots series of X/Y points.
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
    private int seriesCount; // total number of line series
    private boolean[] seriesOn; // whether a series is on
    /**
     * Indexed as [series][sample][coordinate]; setSeriesCount carries over coordinates 0 and 1 of
     * each point.
     */
    private double[][][] plots; // coordinates of plotted points
    private int[][] plotSize; // sizes of plotted points
    private int[] plotSize_all; // sizes of plotted points
    private int[] plotStyle; // styles of plotted points
    private String[][] plotLabels; // labels of plotted points
    private boolean plotLabelsOn;
    private int plotLabelStyle;
    private int XRangeLabelStyle;
    private Hashtable XRangeLabels;
    private Hashtable XRangeLabelLinesOn;
    private Hashtable XRangeLabelColors;
    private Color XRangeLabelsColor;
    private Color[] seriesColors; // line colors
    private double XUpperRange; // upper X range
    private double XLowerRange; // lower X range
    private double YUpperRange; // upper Y range
    private double YLowerRange; // lower Y range
    private double XCurrentUpperRange;
    private double XCurrentLowerRange;
    private double YCurrentUpperRange;
    private double YCurrentLowerRange;
    private int XRangeDecimalCount; // count of digits after decimal point in scale labels
    private int YRangeDecimalCount; // count of digits after decimal point in scale labels
    private int XMaxValueLineCount; // maximum value for X labels count
    private int YMaxValueLineCount; // maximum value for Y labels count
    private boolean XAxisOn;
    private boolean YAxisOn;
    private boolean[] rangeOn; // indexed by LEFT, RIGHT, TOP, BOTTOM
    private boolean XValueLinesOn;
    private boolean YValueLinesOn;
    private Color XValueLinesColor;
    private Color YValueLinesColor;
    private Color[] rangeColor;
    private Hashtable targetsLabel;
    private Hashtable targetsValue;
    private Hashtable targetsColor;
    private Hashtable targetsStyle;
    private int targetLabelsPosition;
    private Color chartBackground;
    private Color chartForeground;
    private Color XAxisColor;
    private Color YAxisColor;
    private double[] gridLines;
    private Color[] gridLineColors;
    private Dimension preferredSize;
    private boolean automaticRepaintOn;
    private boolean[] connectedLinesOn; // when a series is to be connected
    private int[] lineWidth;
    private boolean legendOn; // whether legend is on
    private int legendColumns; // columns in legend
    private int legendPosition;
    private String[] legendLabels; // labels in legend
    private Color[] legendColors;
    private boolean[] legendSelection;
    private int mouseOverSampleIndex;
    private int mouseOverSeriesIndex;
    private Vector listeners;
    private String[] seriesLabels; // label for each series
    private Color[] seriesLabelColors; // color for each series label
    private int seriesLabelStyle;
    private boolean seriesLabelsOn;
    private int valueLabelStyle;
    private boolean[] XValueLabelsOn; // value label is on for samples on the X side
    private boolean[] YValueLabelsOn; // value label is on for samples on the Y side
    private int[] XValueDecimalCount; // count of digits after decimal point in X value labels
    private int[] YValueDecimalCount; // count of digits after decimal point in Y value labels
    private Hashtable labels;
    private Hashtable labelFonts;
    private Hashtable labelAngles;
    private boolean floatingOnLegendOn; // shows whether a legend should be over the plot
    private boolean displayVersionOn; // whether to display the version number
    private String chartTitle;
    private boolean chartTitleOn;
    private Hashtable images;
    private String gridImage;
    private String[] legendImages;
    private String plotImage;
    private String[] plotImages_all;
    private Insets graphInsets;
    // adjustment flag for each grid edge, in the order LEFT, RIGHT, TOP, BOTTOM
    private boolean[] gridAdjustment;
    private int gridEdgeToAdjust;
    private Locale currentLocale;
    private String thousandsDelimiter;
    private Hashtable urlList;
    private boolean autoLabelSpacingOn;
    private boolean[] plotSortingOn;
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
    private boolean zoomOn;
    private Rectangle mouseBox;
    private boolean zoomOutPushed;
    private int mousePressX;
    private int mousePressY;
    private NumberFormat numberFormatter;
    private Point mousePosition;
    private Rectangle graphBounds; // the plot really (without labels)
    private Rectangle currentBounds; // container around plot and labels
    private Rectangle legend; // legend position
    private Rectangle[] legendBounds;
    private MediaTracker imageTracker;
    private long lastClickTime;
    private int selectedSerie, selectedSample, lastSelectedSeries, lastSelectedSample;
    private Image offscreen; // double buffering image
    private Graphics external_gc;
    private boolean externalGraphicsOn;
    private Frame servletFrame;
    private Chart2 c2;
    private static final int DOUBLE_CLICK_TIME = 350; // milliseconds
    private final double[] STEPS = {1.0, 2.0, 2.5, 5.0};
    private static Color[] DEFAULT_SERIES_COLORS = {new Color(132, 130, 255), new Color(132, 32, 99),
            new Color(165, 227, 231), new Color(99, 0, 132), new Color(255, 130, 132), new Color(0, 130, 198),
            new Color(198, 195, 255), new Color(0, 0, 132), new Color(255, 0, 255), new Color(255, 255, 0),
            new Color(0, 255, 255), new Color(132, 0, 132), new Color(132, 0, 0), new Color(0, 130, 132),
            new Color(0, 0, 255), new Color(0, 207, 255), new Color(107, 255, 255), new Color(206, 255, 206),
            new Color(255, 255, 156), new Color(255, 255, 198)};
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
        plotLabelStyle = 5;
        XRangeLabels = new Hashtable();
        XRangeLabelLinesOn = new Hashtable();
        XRangeLabelColors = new Hashtable();
        XRangeLabelStyle = 3;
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
        plotLabelStyle = 5;
        // These tables are cleared in place rather than replaced, so the same Hashtable objects
        // stay in use.
        XRangeLabels.clear();
        XRangeLabelLinesOn.clear();
        XRangeLabelColors.clear();
        XRangeLabelStyle = 3;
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
        chartForeground = new Color(96, 96, 96);
        setForeground(Color.black);
        setBackground(new Color(231, 221, 231));

        chartTitle = null;
        chartTitleOn = false;

        // Clears any locale set on the chart.
        currentLocale = null;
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
}
