package com.bridalix.chart.ext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Chart component that draws series of (x, y) samples as lines and plot points over a grid with
 * range labels, targets and axes. selectedSerie and selectedSample pick what is drawn highlighted;
 * a selectedSample of -1 highlights the whole series.
 */
public class PlotterChart extends Component implements ItemSelectable
{
	private double[][][] plots;
	private int[][] plotSize;
	private int[] plotSize_all;
	private int[] plotStyle;
	private double XUpperRange, XLowerRange, YUpperRange, YLowerRange;
	private double XCurrentUpperRange, XCurrentLowerRange, YCurrentUpperRange, YCurrentLowerRange;
	private int XRangeDecimalCount, YRangeDecimalCount;
	private boolean XAxisOn, YAxisOn;
	private boolean rangeOn[];
	private boolean XValueLinesOn, YValueLinesOn;
	private Hashtable targetsLabel, targetsValue, targetsColor;
	private Color chartBackground, chartForeground, XAxisColor, YAxisColor;
	private double[] gridLines;
	private int[] lineWidth;
	private Hashtable images;
	private String gridImage;
	private boolean[] rangeAdjusterOn;
	private Rectangle[] rangeAdjusterBounds;
	private int selectedSerie, selectedSample;
	
	protected void paintLine(Graphics g, int seriesNo, Color color, Rectangle boundary)
	{			
		final double[][][] plts = this.plots;
		final double series[][] = plts[seriesNo];
				
		// Draw line using coordinates
		for (int i = 0; series != null && i < series.length - 1; i++)
		{
			Point p1 = getPoint(series[i][0], series[i][1], boundary);
			Point p2 = getPoint(series[i + 1][0], series[i + 1][1], boundary);				
			
			// A segment is drawn only if an endpoint lies inside the boundary, or it spans the
			// full width left to right, or the full height in either vertical direction. All five
			// tests are always evaluated, because the single | does not short-circuit.
			if (boundary.contains(p1) | boundary.contains(p2) | (p1.x <= boundary.x && p2.x >= boundary.x + boundary.width) | (p1.y <= boundary.y && p2.y >= boundary.y + boundary.height) | (p1.y >= boundary.y + boundary.height && p2.y <= boundary.y))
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
			int style = 0;
			if ((seriesNo >= 0) && (seriesNo < plotStyle.length))
			{
				style = plotStyle[seriesNo];
			}
	
			// Plot points draw after this line
			Color chartColor = getChartBackground();
			g.setColor(color);
			switch (style)
			{
				case 0: // circle outline
				case 1: // circle filled with chart background
				case 2: // filled circle
						if (style == 0)
						{
							g.drawOval(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
						}
						else if (style == 2)
						{
							// A filled circle of size 2 is enlarged to 3.
							if (paintPlotPointSize == 2)
							{
								paintPlotPointSize = 3;
							}
							g.fillOval(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
						}
						else if (style == 1)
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
							if (style == 2)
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
				case 3: // square outline
				case 4: // square filled with chart background
				case 5: // filled square
						if (style == 3)
						{
							g.drawRect(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize, paintPlotPointSize);
						}
						else if (style == 5)
						{
							// Filled one larger to match the size+1 pixel footprint of drawRect in
							// the other square styles.
							g.fillRect(x - paintPlotPointSize / 2, y - paintPlotPointSize / 2, paintPlotPointSize + 1, paintPlotPointSize + 1);
						}
						else if (style == 4)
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
				case 6: // diamond outline
				case 7: // diamond filled with chart background
				case 8: // filled diamond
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
						if (style == 7)
						{
							g.setColor(chartColor);
							g.fillPolygon(xPoints, yPoints, 4);
						}
						else if (style == 8)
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
		if ((this.rangeOn[0]) || (this.rangeOn[1]) || (this.YValueLinesOn))
		{
			// rangeOn[0] and [1] belong to the Y range (XY 1), and [2] and [3] to the X range (XY
			// 0).
			paintRange(g, bounds, 1);
		}
		if ((this.rangeOn[2]) || (this.rangeOn[3]) || (this.XValueLinesOn))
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
		if (this.rangeAdjusterOn[1])
		{
			int YPos = bounds.x + bounds.width + 5;
			int yPos = bounds.y;
			g.setColor(getBackground().darker());
			g.drawLine(YPos, yPos, YPos, yPos + bounds.height);
			g.setColor(getBackground().brighter());
			g.drawLine(YPos + 1, yPos, YPos + 1, yPos + bounds.height);

			double widthScale, drawPos;
			widthScale = drawPos = 0.0D;
			// A zero full span leaves both fractions at 0.
			if (this.YUpperRange - this.YLowerRange != 0.0D)
			{
				// Both fractions are relative to the full range. Take full 0..100, current 20..60,
				// yPos 10 and height 200. widthScale is 0.6 and drawPos 0.2, so width = 90 and
				// mouseAdjustWidth = 170: the thumb runs from y 90 to 170.
				widthScale = (this.YCurrentUpperRange - this.YLowerRange) / (this.YUpperRange - this.YLowerRange);
				drawPos = (this.YCurrentLowerRange - this.YLowerRange) / (this.YUpperRange - this.YLowerRange);
			}
			int width = (int)Math.round(yPos + bounds.height - widthScale * bounds.height);
			int mouseAdjustWidth = (int)Math.round(yPos + bounds.height - drawPos * bounds.height);

			// The recorded area is 7 px across, one more than the painted box.
			rangeAdjusterBounds[1].setBounds(YPos - 3, width, 7, mouseAdjustWidth - width);
			paintBox(g, Color.lightGray, YPos - 3, width, 6, mouseAdjustWidth - width, false);
			g.setColor(Color.gray);
			g.drawLine(YPos - 2, width + 2, YPos + 2, width + 2);
			g.setColor(Color.white);
			g.drawLine(YPos - 2, mouseAdjustWidth - 2, YPos + 2, mouseAdjustWidth - 2);
		}

		/* Paint X adjuster indicator */
		if (this.rangeAdjusterOn[3])
		{
			int xPos = bounds.x;
			int YPos = bounds.y + bounds.height + 4;
			g.setColor(getBackground().darker());
			g.drawLine(xPos, YPos, xPos + bounds.width, YPos);
			g.setColor(getBackground().brighter());
			g.drawLine(xPos, YPos + 1, xPos + bounds.width, YPos + 1);

			double widthScale, drawPos;
			widthScale = drawPos = 0.0D;
			if (this.XUpperRange - this.XLowerRange != 0.0D)
			{
				widthScale = (this.XCurrentUpperRange - this.XLowerRange) / (this.XUpperRange - this.XLowerRange);
				drawPos = (this.XCurrentLowerRange - this.XLowerRange) / (this.XUpperRange - this.XLowerRange);
			}
			// Take full 0..100, current 20..60, xPos 50 and bounds.width 300. width = 110 and
			// mouseAdjustWidth = 230.
			int width = (int)Math.round(xPos + drawPos * bounds.width);
			int mouseAdjustWidth = (int)Math.round(xPos + widthScale * bounds.width);

			rangeAdjusterBounds[3].setBounds(width, YPos - 3, mouseAdjustWidth - width, 7);
			paintBox(g, Color.lightGray, width, YPos - 3, mouseAdjustWidth - width, 6, false);
			g.setColor(Color.gray);
			g.drawLine(width + 2, YPos - 2, width + 2, YPos + 2);
			g.setColor(Color.white);
			g.drawLine(mouseAdjustWidth - 2, YPos - 2, mouseAdjustWidth - 2, YPos + 2);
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
					x = bounds.x + bounds.width + getRangeWidth(1, true) + 10;
					y = bounds.y + bounds.height / 2 - tSize.height / 2;
					color = getRangeColor(1);
				}
				else if (placement[i].equals("left"))
				{
					x = bounds.x - tSize.width - getRangeWidth(0, true) - 10;
					y = bounds.y + bounds.height / 2 - tSize.height / 2;
					color = getRangeColor(0);
				}
				else if (placement[i].equals("top"))
				{
					x = bounds.x + bounds.width / 2 - tSize.width / 2;
					y = bounds.y - tSize.height - getRangeWidth(2, true) - 5;
					color = getRangeColor(2);
				}
				else if (placement[i].equals("bottom"))
				{
					x = bounds.x + bounds.width / 2 - tSize.width / 2;
					y = bounds.y + bounds.height + getRangeWidth(3, true) + 5;
					color = getRangeColor(3);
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
}
