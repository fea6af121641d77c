package com.bridalix.chart.ext;

import com.bridalix.chart.Chart2;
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
import java.awt.image.PixelGrabber;
import java.util.Hashtable;

// Chart component that plots series of x/y points.
public class PlotterChart extends Component implements ItemSelectable {
	private int seriesCount;
	private double[][][] plots;
    private String[][] plotLabels;
    private boolean plotLabelsOn;
    private int plotLabelStyle;
    private int XRangeLabelStyle;
    private boolean automaticRepaintOn;
    private boolean[] connectedLinesOn;
    private boolean displayVersionOn;
    private Hashtable images;
    private boolean autoLabelSpacingOn;
    private boolean[] rangeAdjusterOn;
    private boolean zoomOn;
    private Rectangle graphBounds;
    private int selectedSerie;

    private Image offscreen;
    private Graphics external_gc;
    private boolean externalGraphicsOn;
    private Chart2 c2;

    private Image rotateImage;
    private Image pixel_grabber_image;

    Dimension getLabelSize(String str, FontMetrics fms) {
        if (str == null || fms == null)
            return new Dimension(0,0);
        String[] label = null;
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
                label = getStringValues(str, "\n");
                for (int i=0; label != null && i<label.length; i++) {
                    size.height += fms.getMaxAscent() + 1;
                    if (label[i] != null)
                        size.width = Math.max(size.width, fms.stringWidth(label[i]));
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
	        pg.startGrabbing();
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
     * Widens bounds in place to the box around its four rotated corners. x1/x2 are the minimum x/y
     * and x3/x4 the maximum x/y. The +1 keeps the last pixel row and column.
     */
    private void getAngledBounds(double cos, double sin, Rectangle bounds, double[] point) {
        double x1, x2, x3, x4;
        x1 = Double.POSITIVE_INFINITY;
        x2 = Double.POSITIVE_INFINITY;
        x3 = Double.NEGATIVE_INFINITY;
        x4 = Double.NEGATIVE_INFINITY;
        for (int xx=0; xx<=1; xx++) {
            for (int yy=0; yy<=1; yy++) {
    		    transform(cos, sin, bounds.x + yy*bounds.width, bounds.y + xx*bounds.height, point);
    		    x1 = Math.min(x1, point[0]);
    		    x2 = Math.min(x2, point[1]);
    		    x3 = Math.max(x3, point[0]);
    		    x4 = Math.max(x4, point[1]);
			}
	    }
        bounds.x = (int)Math.floor(x1);
        bounds.y = (int)Math.floor(x2);
        bounds.width = (int)Math.ceil(x3) - bounds.x + 1;
        bounds.height = (int)Math.ceil(x4) - bounds.y + 1;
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

	Dimension getImageSize(String url) {
		Dimension dim = new Dimension(0,0);
		if (url != null) {
	        Image image = (Image) images.get(url);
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
		FontMetrics ffont = this.getFontMetrics(font);
		final int angle = getLabelAngle("plotLabelAngle");

	    for (int i = 0; i < getSeriesCount(); i++) {
		    final String[] plotLabels = getPlotLabels(i);
		    if (plotLabels == null)
		    	return;

			int lastEnd = Integer.MIN_VALUE;
		    // plots[i] must not be null for any series that has labels. Only pairs present in both
		    // arrays are labelled.
		    for (int j = 0; j < Math.min(plotLabels.length, plots[i].length); j++) {
		    	String label = plotLabels[j];
		    	Dimension dim = getLabelSize(label, ffont);
		    	Dimension rdim = getAngledLabelSize(dim, angle);
		        if (plotLabelsOn && (plotLabelStyle == 3 ||
		        							plotLabelStyle == 5)) {
		        	// When the bottom range adjuster is on, labels move 8 pixels down. labelY
		        	// subtracts adj again, so only the tick mark moves.
		        	int adj = rangeAdjusterOn[3] ? 8 : 0;
		            final int y = bounds.y + bounds.height + adj;
		            final int left = bounds.x;
		            final int right = bounds.x + bounds.width;
		            final int x = getPoint(plots[i][j][0], plots[i][j][1], bounds).x;
					if (label == null || label.length() == 0 || x < left || x > right+1)
						continue;
					int labelY = y + getRangeWidth(3,false) + 4 - adj;
		        	// Labels with an angle of 0 or 180 are positioned by their baseline, so the
		        	// ascent is added. Other angles are positioned from the top.
		        	if (angle % 180 == 0)
		        		labelY += ffont.getMaxAscent();
		        	int labelX = 0;
		        	if (angle % 180 == 0)
		        		labelX = x - rdim.width/2;
		        	else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270)
						labelX = x - rdim.width + ffont.getAscent()/2;
		       		else
						labelX = x - ffont.getAscent()/2;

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
    	// Style 6 draws the labels inside the top of the plot area, clipped to its horizontal
    	// extent.
    	if (XRangeLabelStyle == 6)
			gc.setClip(new Rectangle(bounds.x,0,bounds.width, Integer.MAX_VALUE));
		Font font = getFont("plotLabelFont");
		FontMetrics ffont = this.getFontMetrics(font);
		final int angle = getLabelAngle("xrangelabelangle");
		final double[] xrangelabels = getXRangeLabelsPos();
		int lastEnd = Integer.MIN_VALUE;
	    for (int j=0; j < xrangelabels.length; j++) {
	    	String label = getXRangeLabel(xrangelabels[j]);
	    	Dimension dim = getLabelSize(label, ffont);
	    	Dimension rdim = getAngledLabelSize(dim, angle);
	    	boolean showLine = getXRangeLabelLineOn(xrangelabels[j]);

	        // place text with centered justification on bottom
        	int adj = rangeAdjusterOn[3] ? 8 : 0;
	        final int y = bounds.y + bounds.height + adj;
	        final int left = bounds.x;
	        final int right = bounds.x + bounds.width;
	        final int x = getPoint(xrangelabels[j], 0, bounds).x;
			if (label == null || label.length() == 0 || x < left || x > right+1)
				continue;
			int labelY = 0;
			int labelX = 0;
			if (XRangeLabelStyle == 6) {
				labelY = bounds.y;
	        	if (angle % 180 == 0)
	        		labelX = x + 3;
	       		else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270)
					labelX = x + ffont.getAscent()/2;
	       		else
					labelX = x + 1;
			}
			else {
				labelY = y + getRangeWidth(3,false) + 4 - adj;
	        	if (angle % 180 == 0)
	        		labelY += ffont.getMaxAscent();
	        	if (angle % 180 == 0)
	        		labelX = x - rdim.width/2;
	        	else if ((angle % 360 > 90 && angle % 360 < 180) || angle % 360 > 270)
					labelX = x - rdim.width + ffont.getAscent()/2;
	       		else
					labelX = x - ffont.getAscent()/2;
			}
			gc.setFont(font);
			Color color = getXRangeLabelColor(xrangelabels[j]);
			if (color == null)
				color = getXRangeLabelsColor();
			gc.setColor(color);
			if (labelX > lastEnd || j == 0 || !autoLabelSpacingOn) {
    	    	if (label != null && label.trim().length() > 0) {
					paintLabel(gc, label, labelX, labelY, dim, 0, angle, false);
		        	// Only style 3 draws the short tick below the axis.
		        	if (XRangeLabelStyle == 3)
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

}
