package com.bridalix.chart.ext;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* PlotterChart is a data visualisation component for displaying multiple
* plots simultaneously on a x-y axis with user-defined value ranges.
*/
public class PlotterChart extends Component 
implements ItemSelectable
{
	private int seriesCount;
	private double[][][] plots;
	private int[][] plotSize;
	private int[] plotSize_all;
	private String[][] plotLabels;
	private boolean plotLabelsOn;
	private int plotLabelStyle;
	private int XRangeLabelStyle;
	private Hashtable XRangeLabels;
	private double XUpperRange;
	private double XLowerRange;
	private boolean[] rangeOn;
	private Dimension preferredSize;
	private boolean automaticRepaintOn;
	private boolean legendOn;
	private int legendColumns;
	private int legendPosition;
	private String[] legendLabels;
	private boolean[] legendSelection;
	private Vector listeners;
	private int[] XValueDecimalCount;
	private int[] YValueDecimalCount;
	private Hashtable labelFonts;
	private String chartTitle;
	private boolean chartTitleOn;

/* Chart options */	
	public Font getFont(String options) {
		if (options == null) return getFont();
		// Keys are trimmed and lowercased, so fonts must be stored under lowercase keys. An
		// unknown key falls back to the component font.
		Font font = (Font)labelFonts.get(options.trim().toLowerCase());
		return font != null ? font : getFont();
	}
	
	public void setAutomaticRepaintOn(boolean on) {
		automaticRepaintOn = on;
	}
	public boolean isAutomaticRepaintOn() {
		return automaticRepaintOn;
	}
	public void setXValueDecimalCount(int yRangeSide, int decimals) {
		// A side of -1 applies the value to every side, and other out-of-range sides are ignored.
		if (yRangeSide == -1) for (int i=0;i<XValueDecimalCount.length;i++) XValueDecimalCount[i] = decimals;
		else if (yRangeSide >= 0 && yRangeSide < XValueDecimalCount.length) XValueDecimalCount[yRangeSide] = decimals;
		autoRepaint();
	}
	/**
	 * Out-of-range sides read as 0.
	 */
	public int getXValueDecimalCount(int yRangeSide) {
		return yRangeSide < 0 || yRangeSide >= XValueDecimalCount.length ? 0 : XValueDecimalCount[yRangeSide];
	}
	public void setYValueDecimalCount(int xRangeSide, int decimals) {
		if (xRangeSide == -1) for (int i=0;i<YValueDecimalCount.length;i++) YValueDecimalCount[i] = decimals;	
		else if (xRangeSide >= 0 && xRangeSide < YValueDecimalCount.length) YValueDecimalCount[xRangeSide] = decimals;
		autoRepaint();
	}
	public int getYValueDecimalCount(int yRangeSide) {
		return yRangeSide < 0 || yRangeSide >= YValueDecimalCount.length ? 0 : YValueDecimalCount[yRangeSide];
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
			}
		}
		setSize(oldSize.width, oldSize.height);
		return image;
	}

	private Class bufferedImageClass;
	private Constructor bufferedImageConstructor;
	private boolean bufferedImageClass_tried_loading;
	private int TYPE_INT_RGB;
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
		// Frame, created once and kept, supplies the image. Its peer is released after each use.
		if (image == null) {
			image = super.createImage(w, h);
			if (image == null) {
				if (servletFrame == null) {
					servletFrame = new Frame();
					servletFrame.addNotify();
				}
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
				servletFrame.addNotify();
			}
			image = servletFrame.createImage(w, h);
			servletFrame.removeNotify();
		}
		return image;
	}
     
	private Frame servletFrame;

	Rectangle visibleLegend;
	boolean verticalLegendScrollerOn;
	boolean horizontalLegendScrollerOn;
	private int[] legendRowHeight;
	private int[] legendColumnWidth;
	
	private Rectangle graphBounds;
	private Rectangle currentBounds;
	private Rectangle legend;
	private Rectangle[] legendBounds;
	private int selectedSerie;
	private int selectedSample;
	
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
		tbottom += getRangeWidth(3,true); ttop += getRangeWidth(2,true);
		tleft += getRangeWidth(0,true); tright += getRangeWidth(1,true);	
		// Five pixels of padding are added to a side when an adjacent range is on, so that range's
		// labels are not clipped.
		if (rangeOn[2] || (rangeOn[3] && rangeOn[1] == false)) tright += 5;			
		if (rangeOn[2] || (rangeOn[3] && rangeOn[0] == false)) tleft += 5;			
		if (rangeOn[1] || (rangeOn[0] && rangeOn[2] == false)) ttop += 5;			
		if (rangeOn[1] || (rangeOn[0] && rangeOn[3] == false)) tbottom += 5;	
		int fontHeight = 0;
		int plotbLabelAng = getLabelAngle("plotLabelAngle");
		if (plotLabelsOn && (plotLabelStyle == 3 || plotLabelStyle == 5)) {
			for (int ss=0;ss<getSeriesCount();ss++) {
				fm = getFontMetrics(getFont("plotLabelFont"));
				String[] labels = getPlotLabels(ss);
				for (int l=0;l<labels.length;l++) {
					Dimension ds = getAngledLabelSize(getLabelSize(labels[l],fm), plotbLabelAng);
					fontHeight = Math.max(ds.height, fontHeight);
				}
			}
		}
		Hashtable xlh = XRangeLabels; 
		int xlah = 0;
		if (XRangeLabelStyle == 3 && xlh != null && XRangeLabels != null) {
			xlah = getLabelAngle("xrangelabelangle");
			for (Enumeration e = xlh.elements(); e.hasMoreElements();) {
				Dimension ds = getAngledLabelSize(getLabelSize((String)e.nextElement(),fm), xlah);
				// When an x range label is taller than every plot label, its angle takes over for
				// the descent check below.
				if (ds.height > fontHeight) {fontHeight = ds.height; plotbLabelAng = xlah;}	
			}
		}
		// For horizontal labels (angle a multiple of 180) the max descent of fm is taken off. fm
		// is the plot label metrics if the loop above ran, otherwise the range label metrics.
		if (plotbLabelAng % 180 == 0) fontHeight -= fm.getMaxDescent();
		tbottom += fontHeight;

		/* Axis labels */
		String rl = getLabel("rangeAxisLabel_right");
		FontMetrics fm_axis = getFontMetrics(getFont("rangeAxisLabelFont"));
		int axisAngle = getLabelAngle("rangeAxisLabelAngle_right");
		Dimension ds_axis = getAngledLabelSize(getLabelSize(rl,fm_axis), axisAngle);
		if (rl != null) tright += ds_axis.width + 15;
		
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
		if (rangeOn[2] || rangeOn[3]) {
			FontMetrics fmetric = getFontMetrics(getFont("rangeLabelFont"));
			String prefix = getLabel("rangeLabelPrefix");
			String postfix = getLabel("rangeLabelPostfix");
			int dr = getXRangeDecimalCount();
			String val1 = formatNumber(XUpperRange, dr);
			String val2 = formatNumber(XLowerRange, dr);
			// After this swap val1 always holds the larger bound and val2 the smaller one.
			if (XUpperRange < XLowerRange) {
				val1 = formatNumber(XLowerRange, dr); 
				val2 = formatNumber(XUpperRange, dr);
			}
			if (prefix != null) {val1 = prefix + val1; val2 = prefix + val2;}
			if (postfix != null) {val1 += postfix; val2 += postfix;}
			int val1w = fmetric.stringWidth(val1);
			int val2w = fmetric.stringWidth(val2);
			// The margins are at least half the width of the end label plus 2, so a label centred
			// on an axis end stays inside the component.
			tleft = Math.max(val2w / 2 + 2, tleft);
			tright = Math.max(val1w / 2 + 2, tright);
		}

		/* Legend area sized and positioned only if legendOn is true */
		// legend positions: 0 left, 2 top, 3 bottom, otherwise right
		if (legendOn) {
			int hi = getLegendColumns(); int hr = 0;
			String[] legendLabels = getLegendLabels();
			int visibleColumns;
			int visibleRows;
			// A column count of 0 gives one column for the left and right positions, and one row
			// for the top and bottom positions.
			if (hi == 0) {
				if (legendPosition == 1 || legendPosition == 0) {
					visibleColumns = 1; visibleRows = legendLabels.length;
				} else {
					visibleColumns = legendLabels.length; visibleRows = 1;
				}
			} else {
				// Rows are the label count divided by columns, rounded up. For example, 7 labels
				// in 3 columns gives 2 rows with a remainder of 1, so 3 rows.
				visibleRows = legendLabels.length / hi;
				hr = legendLabels.length % hi;
				visibleColumns = hi;
				if (hr > 0) visibleRows++;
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
					// In a partly filled last row, only the first hr columns hold a label. With 7
					// labels in 3 columns, column 0 gets 3 rows and columns 1 and 2 get 2 each, so
					// labelIndex stops at 7.
					if (hr <= 0 || !(y >= hr && x == visibleRows-1)) {
						Dimension legendItemSize = getLabelSize(legendLabels[labelIndex], fmLegend );
						Dimension legendImageSize = getImageSize( getLegendImage( labelIndex ) );
						legendImageSize.height = legendImageSize.height > 0 ? legendImageSize.height : 6;
						legendImageSize.width = legendImageSize.width > 0 ? legendImageSize.width : 6;
						// A missing image counts as 6x6, and each row is at least 13 high. For
						// example, a 40x12 label gives w=40+6+12=58 and h=max(12+6... actually
						// max(6+6,12+2,13)=14.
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
			case 0:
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
			case 2:
				legend.x = s.width/2-(legend.width)/2;
				legend.y = title != null ? title.height+7 : 7;
				ttop += legend.height+fmLegend.getDescent();
				if (legend.width > s.width-legend.x-10) ttop += 12;
				legend.x = Math.max(legend.x,10);
				break;
			case 3:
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
			case 0:
				visibleLegend.x = legend.x;
				visibleLegend.y = legend.y;
				visibleLegend.width = b.x-graphLeftMargin-20;
				visibleLegend.height = s.height - legend.y - 12;
				if (legend.width > visibleLegend.width) visibleLegend.height = Math.min(legend.height,visibleLegend.height-9);
				if (legend.height > visibleLegend.height) {visibleLegend.width = Math.min(legend.width,visibleLegend.width-9);visibleLegend.x += 9;}
				break;
			case 2:
				visibleLegend.x = legend.x;
				visibleLegend.y = legend.y;
				visibleLegend.width = s.width - legend.x - 9;
				visibleLegend.height = b.y-13;
				if (getGraphInsets().top != -1) if (isTitleOn()) visibleLegend.height -= getLabelSize(getTitle(),getFontMetrics(getFont("titleFont"))).height;
				if (legend.height > visibleLegend.height) {visibleLegend.width = Math.min(legend.width,visibleLegend.width-9);}
				if (legend.width > visibleLegend.width) visibleLegend.height = Math.min(legend.height,visibleLegend.height-9);
				break;
			case 3:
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
	
	private int mouseOverSampleIndex;
	private int mouseOverSeriesIndex;
	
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
			}
		}
		// With on false, only the legend flag changes. The stored selection stays as it is.
		if (serie >= 0 && serie < legendSelection.length) legendSelection[serie] = on;
		autoRepaint();
	}
	public boolean isSelected(int serie) {
		return serie >= 0 && serie == selectedSerie;
	}

	public Object[] getSelectedObjects() {
		return null;
	}

}
