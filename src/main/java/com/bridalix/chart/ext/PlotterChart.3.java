package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Hashtable;

/**
 * AWT component holding the settings of a plotter chart, with an outer range and a current range
 * for each axis. Almost every setter stores its value and then calls autoRepaint; setLegendColumns
 * and setGridAdjustmentOn store without repainting. Side index 1 selects the Y-axis range and side
 * 3 the X-axis range, as used by the range adjuster.
 */
public class PlotterChart extends Component implements ItemSelectable {

  /**
   * The upper range of the X-axis.
   */
  private double XUpperRange;
  /**
   * The lower range of the X-axis.
   */
  private double XLowerRange;

  /**
   * The upper range of the Y-axis.
   */
  private double YUpperRange;
  /**
   * The lower range of the Y-axis.
   */
  private double YLowerRange;

  /**
   * The current upper range of the X-axis.
   */
  private double XCurrentUpperRange;
  /**
   * The current lowe range of the X-axis.
   */
  private double XCurrentLowerRange;

  /**
   * The current upper range of the Y-axis.
   */
  private double YCurrentUpperRange;
  /**
   * The current lowe range of the Y-axis.
   */
  private double YCurrentLowerRange;

  /**
   * The number of decimals in the X-axis range labels.
   */
  private int XRangeDecimalCount;
  /**
   * The number of decimals in the Y-axis range labels.
   */
  private int YRangeDecimalCount;

  /**
   * The maximum number of X-axis value lines.
   */
  private int XMaxValueLineCount;
  /**
   * The maximum number of Y-axis value lines.
   */
  private int YMaxValueLineCount;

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
  private boolean rangeOn[];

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
  private Color rangeColor[];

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

  /**
   * Changing this through setLegendOn also zeroes the measured legend width so the legend is
   * measured again.
   */
  private boolean legendOn;
  /**
   * Never negative; setLegendColumns turns negative input into 0, meaning one legend item per row.
   */
  private int legendColumns;

  /** The measured rectangle of the legend. */
  private Rectangle legend;

  /**
   * Only 0, 1, 2 or 3 can be stored; setLegendPosition throws for any other value.
   */
  private int legendPosition;
  private String[] legendLabels;

  /**
   * May be null or shorter than the series count; missing or null entries fall back to the series
   * color in getLegendColor.
   */
  private Color[] legendColors;

  /**
   * The series/sample that the mouse is hovering on.
   */
  private int mouseOverSampleIndex, mouseOverSeriesIndex;

  /** The colors to use on the series labels.  */
  private Color[] seriesLabelColors;

  /** The style of the series labels. */
  private int seriesLabelStyle;

  /** If the series labels are drawn or not. */
  private boolean seriesLabelsOn;

  /** The style of the value labels. */
  private int valueLabelStyle;

  /** Draw the labels at each point on the X-axis or not. */
  private boolean XValueLabelsOn[];

  /** Draw the labels at each point on the Y-axis or not. */
  private boolean YValueLabelsOn[];

  /** The fonts used for the label types. */
  private Hashtable labelFonts;

  /**
   * Only stored and returned here; setting it repaints even when the value is unchanged.
   */
  private boolean floatingOnLegendOn;

  /** The available images. @see #addImage(String,Image). */
  private Hashtable images;

  /** The chartGrid image. @see #setGridImage(String). */
  private String gridImage;

  /** The inner insets of the graph. */
  private Insets graphInsets;

  /** Whether the grid is adjusted to the ranges, per side. */
  private boolean[] gridAdjustment;

  /** Whether the range adjuster is on, per side. */
  private boolean[] rangeAdjusterOn;

	/**
	 * Shared tracker; addImage registers every image under ID 0, so waitForAll also waits for
	 * images added earlier.
	 */
	private  MediaTracker imageTracker;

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
      case 0:
	label = "";
	break;
      case 1:
	label = targetKey;
	break;
      case 2:
	label = formattedValue;
	break;
      case 3:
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
      case 0:
      case 1:
      case 2:
      case 4:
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
      if (position == 2 || position == 3 || position == 0 ||
	  position == 1) {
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
   * Image names per legend item, grown on demand by setLegendImage; null entries mean no image.
   */
  private String[] legendImages;

  /**
   * Specifies the image to use for a legend item.
   *
   * @param item The item to specify the image for, starting with 0
   * @param url The image, or null to remove it
   * @see #getLegendImage(int)
   * @see #setLegendLabels(String[])
   */
  public void setLegendImage(int item, String url) {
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

      this.legendImages[ item ] = url;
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
    if(!this.rangeAdjusterOn[3] || inverted)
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
    if(!this.rangeAdjusterOn[3] || inverted)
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
    if(!this.rangeAdjusterOn[1] || inverted)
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
    if(!this.rangeAdjusterOn[1] || inverted)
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
   * @param imageURL The name of the image
   * @return The image, or null if no image is specified
   * @see #addImage
   */
  public java.awt.Image getImage(String imageURL) {
    // Hashtable.get throws for a null name; an unknown name returns null.
    return(Image)(this.images.get(imageURL));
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
      if(side == 1) {
	setYCurrentUpperRange(getYUpperRange());
	setYCurrentLowerRange(getYLowerRange());
      }
      else if(side == 3) {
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

  private boolean zoomOn;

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
}
