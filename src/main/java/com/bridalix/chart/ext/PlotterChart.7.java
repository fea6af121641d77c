package com.bridalix.chart.ext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * Main class for the Plotter Chart.
 */

public class PlotterChart extends Component implements ItemSelectable {


	// Plot data
	private double[][][] plots;	
	private int[][] plotSize;
	private	int[] plotSize_all;


	// Plot label properties
	private boolean plotLabelsOn;
	private int plotLabelStyle;


	// Range settings
	private double XUpperRange;
	private double XLowerRange;
	private double XCurrentUpperRange;
	private double XCurrentLowerRange;
	private double YCurrentUpperRange;
	private double YCurrentLowerRange;
	private int XRangeDecimalCount;
	private int YRangeDecimalCount;
	private int XMaxValueLineCount;
	private int YMaxValueLineCount;
	private boolean rangeOn[];
	private boolean XValueLinesOn;
	private boolean YValueLinesOn;
	private int targetLabelsPosition;
	private double gridLines[];

	// Mouse settings
	private int mouseOverSampleIndex;
	private int mouseOverSeriesIndex;



	// Series label properties
	private int seriesLabelStyle;
	private boolean seriesLabelsOn;


	// Value label properties
	private int valueLabelStyle;


	// Other settings

	private String chartTitle;
	private boolean chartTitleOn;
	private boolean rangeAdjusterOn[];

	private Rectangle mouseBox;
	private boolean zoomOutPushed;


	// Box size steps
	private final double[] STEPS 					= { 1,2,2.5,5 };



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
				if( rangeOn[2] ) {					

					graphics.setColor(getRangeColor(2));
					graphics.drawLine(p.x, p.y, p.x, p.y-3);
					graphics.drawString(label, p.x-fm.stringWidth(label)/2+1, p.y-5);					
				}

				// Draw lower range label?
				if( rangeOn[3] ) {

					graphics.setColor(getRangeColor(3));
					p = getPoint(range, YCurrentLowerRange, rect);
					// With the lower adjuster on, the label moves 8 pixels down to clear it.
					if( rangeAdjusterOn[3] ) p.y += 8;	

					graphics.drawLine(p.x, p.y, p.x, p.y+3);					
					int taseme = p.y+fm.getHeight();
					graphics.drawString(label, p.x-fm.stringWidth(label)/2+1, taseme);					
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
						int r = p.x+6; if( rangeAdjusterOn[1] ) r += 6;
						graphics.drawString(label, r, p.y+fm.getHeight()-fm.getAscent()+1);
					}

				// Draw normal ranges
				} else {

					// Draw left range label?
					if( rangeOn[0] ) {

						graphics.setColor(getRangeColor(0));
						graphics.drawLine(p.x, p.y, p.x-3, p.y);
						graphics.drawString(label, p.x-fm.stringWidth(label)-4, p.y+fm.getHeight()-fm.getAscent()+1);
					}

					// Draw right range label?
					if( rangeOn[1] ) {

						graphics.setColor(getRangeColor(1));
						p = getPoint(XCurrentUpperRange, range, rect);
						graphics.drawLine(p.x, p.y, p.x+3, p.y);
						int r = p.x+6; if( rangeAdjusterOn[1] ) r += 6;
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
			str = constructLabel(seriesIndex, index, 0);

			if( str.length() > 0 ) {

				// Get label size
				dim = getLabelSize(str, graphics.getFontMetrics());

				// Print a label
				paintLabel(graphics, str, pt.x-dim.width/2+1, pt.y+dim.height/2, dim, 0, 0, false);
			}


			// Get point label
			str = constructLabel(seriesIndex, index, 1);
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
			str = constructLabel(seriesIndex, index, 2);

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
				(isXValueLabelsOn(-1) && valueLabelStyle == 4) |
				(isYValueLabelsOn(-1) && valueLabelStyle == 4) |
				(isSeriesLabelsOn() && seriesLabelStyle == 4);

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

				String str = constructLabel(mouseOverSeriesIndex, mouseOverSampleIndex, 4);

				paintFloatingLabel(graphics, str, rect,
					mouseOverSampleIndex, mouseOverSeriesIndex, font, fm);

				return true;


			// Paint all labels of series
			} else if( isFloatingOnLegendOn() && mouseOverSampleIndex == -1 ) {

				// Paint all
				for( int i = 0; i < plots[mouseOverSeriesIndex].length; i++ ) {

					// A series index with sample -1 paints a floating label for every point of
					// that series.
					String str = constructLabel(mouseOverSeriesIndex, i, 4);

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
		boolean plotLabelON = (plotLabelsOn && (plotLabelStyle == style || (plotLabelStyle==5&&style==4))) ? true : false;
		boolean seriesLabelON = (seriesLabelsOn && seriesLabelStyle == style) ? true : false;
		boolean xLabelON = (isXValueLabelsOn(seriesIndex) && valueLabelStyle == style) ? true : false;
		boolean yLabelON = (isYValueLabelsOn(seriesIndex) && valueLabelStyle == style) ? true : false;
		// Floating labels use a spaced divider.
		String divider = (style == 4) ? " : " : ":";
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
	private double getTickStep( double min, int rect, FontMetrics fm, boolean horizontal ) {


		// No span: use the upper range as step
		if( min == 0 ) {

			// With a zero span the step is the absolute current upper range.
			if( horizontal ) return Math.abs(XCurrentUpperRange);
			else return Math.abs(YCurrentUpperRange);
		}


		// Guess width of the longest string.
		int width = 0;
		if( horizontal ) {

			String str1 = formatNumber(XCurrentUpperRange, XRangeDecimalCount);
			String str2 = formatNumber(XCurrentLowerRange, XRangeDecimalCount);

			width = Math.max(
				fm.stringWidth(str1),
				fm.stringWidth(str2)) + 4;

		// Vertical axis
		} else width = fm.getHeight() + 4;



		// Get maximum range line count.
		int count = (int) Math.round((double) rect/width); // Maximum value line count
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
		double min1 = Math.abs(Math.abs(min)/count);
		double step = min1;

		boolean done = false;

		// Find the smallest step from STEPS that covers the minimum step
		for( double i = 0.000000000001; !done && i < 100000000000000.0; i *= 10 )

			// Search slot
			for( int j = 0; j < STEPS.length; j++ )

				if( STEPS[j]*i >= min1 ) { step = STEPS[j]*i; done = true; break; }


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

}
