package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import java.awt.Color;
import java.awt.Component;
import java.awt.ItemSelectable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Per-series state is kept in parallel arrays indexed by the zero-based series number. plots[s]
 * holds [x,y] rows, plotSize[s] per-point sizes and plotSize_all[s] the series-wide size.
 */
public class PlotterChart extends Component implements ItemSelectable
{
	private int seriesCount;                  // number of series
	private double[][][] plots;      // plot series, x, y values
	/**
	 * plotSize[s][i] is the size of point plots[s][i]. setPlots only grows it, so it may be longer
	 * than plots[s].
	 */
	private int[][] plotSize;                 // size of each sample per series
	private int[] plotSize_all;               // sample size per series
	private String[][] plotLabels;            // sample labels per series
	private boolean[] plotSortingOn;          // sort series values by x or not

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
		for (int i=0; i < sizeCount; i++) {
			// Only positive sizes overwrite a stored size. A size of 0, which setPlots(int,
			// double[][], int) passes for every point, or a negative size leaves the stored
			// per-point size as it was. Entries past sizeCount also keep their old values.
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
			for (int i=0; i < series_plots.length; i++) {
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
					int[] grownSymbols = new int[series_sizes.length+1];
					System.arraycopy(series_sizes, 0, grownSymbols, 0, i);
					grownSymbols[i] = size;
					System.arraycopy(series_sizes, i, grownSymbols, i+1, 
						series_sizes.length-i);
					series_sizes = grownSymbols;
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
			if (x > series_plots[series_plots.length-1][0]) {
				double[][] grownPlots = new double[series_plots.length+1][2];
				System.arraycopy(series_plots, 0, grownPlots, 0, series_plots.length);
				grownPlots[series_plots.length][0] = x;
				grownPlots[series_plots.length][1] = y;
				series_plots = grownPlots;

				int[] grownSymbols = new int[series_sizes.length+1];
				System.arraycopy(series_sizes, 0, grownSymbols, 0, series_sizes.length);
				grownSymbols[series_sizes.length] = size;
				series_sizes = grownSymbols;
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

	private Hashtable XRangeLabels;             // XRangeLabels key point, label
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
	
	private Hashtable XRangeLabelLinesOn;            // XRangeLabel key point, visible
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

	private Hashtable XRangeLabelColors;             // XRangeLabel key point, Color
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

	private Color XRangeLabelsColor = null;      // Default XRangeLabel color.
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
		Enumeration enumx = XRangeLabels.keys();
		for (int i=0; enumx.hasMoreElements(); ) {
			Double key = (Double)enumx.nextElement();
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
		boolean[] poolean = new boolean[XRangeLabelLinesOn.size()];
		int i = 0;
		// Same Hashtable enumeration order, and the x values these belong to are not returned.
		for (Enumeration k = XRangeLabelLinesOn.elements(); k.hasMoreElements(); ){
			Boolean visible = (Boolean)k.nextElement();
			poolean[i++] = visible.booleanValue();
		}
		return poolean;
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

	private int XRangeLabelStyle = 0;           // X-Axis ranges display style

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

	private boolean autoLabelSpacingOn = false;	// Default auto shrink x labels if required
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

	private double gridLines[] = null;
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
		
	private Color gridLineColors[] = null;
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
	
	private boolean plotLabelsOn = false;         // labels on or off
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

	private int plotLabelStyle = 0;               // plot value labels style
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

	private boolean[] connectedLinesOn; // Plot lines on or off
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

	private int[] lineWidth;              // All line widths in pixels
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

	private int[] plotStyle;         // plot series styles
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

	private String plotImage;                 // Series dot image
	private String[] plotImages_all;           // What the series dot is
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

	private Color[] seriesColors = null;             // series colors
	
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

	private String[] seriesLabels;           // series labels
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
		
	private Color[] seriesLabelColors;            // Series label text color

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

	private Hashtable labels;           // allows user to use own labels with String id
	private Hashtable labelAngles;      // allows user to use own labels angles with String id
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

}
