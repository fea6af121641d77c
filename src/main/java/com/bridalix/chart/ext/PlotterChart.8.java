package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.Chart2;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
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

public class PlotterChart extends Component implements ItemSelectable {
    // Min-Max range
    private double YUpperRange;
    private double YLowerRange;
    private int YRangeDecimalCount;
    private boolean[] rangeOn;
    // Target labels
    private Hashtable targetsLabel;
    private int targetLabelsPosition;
    // Legend
    private int legendColumns;
    private int legendPosition;
    private boolean[] legendSelection;
    private Hashtable images;
    // Number formatting
    private Locale currentLocale;
    private String thousandsDelimiter;
    private boolean[] rangeAdjusterOn;
    Rectangle visibleLegend;
    private Rectangle verticalLegendScroller;
    private Rectangle horizontalLegendScroller;
    private double verticalLegendFactor = 0.0D;
    private double horizontalLegendFactor = 0.0D;
    boolean verticalLegendScrollerOn;
    boolean horizontalLegendScrollerOn;
    private boolean topLegendPushed;
    private boolean bottomLegendPushed;
    private boolean leftLegendPushed;
    private boolean rightLegendPushed;
    private int[] legendRowHeight;
    private int[] legendColumnWidth;
    private NumberFormat numberFormatter;
    private Rectangle legend;
    private Rectangle[] legendBounds;
    private Chart2 c2;
    // Angled label painting
    private Image rotateImage;
    private Constructor bufferedImageConstructor;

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
            if (legendPosition == 1 || legendPosition == 0) {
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
            if (legendPosition == 0)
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
    void paintAngledLabel(Graphics uI, String label, int x, int y,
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
        FontMetrics fontMetrics = uI.getFontMetrics();
        Long labelKey = null;
        if (cacheWriteThreadLock != null) {
            // The key sums the hashes of text, angle, font and color, so a change in any of them
            // asks for a new image. With no queue, caching is skipped entirely.
            labelKey = new Long((long) (Chart.hashCode(label) + angle
                                        + uI.getFont().hashCode()
                                        + uI.getColor().hashCode()));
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
                    colors[1] = uI.getColor();
                    int[] colorPixels = new int[2];
                    getColorPixels(colors, colorPixels);
                    Graphics graphics = rotateImage.getGraphics();
                    graphics.setColor(colors[0]);
                    graphics.fillRect(0, 0, containingSize.width,
                                      containingSize.height);
                    graphics.setColor(colors[1]);
                    graphics.setFont(uI.getFont());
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
                    pixelGrabber.startGrabbing();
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
                    imageGraphics.setColor(uI.getColor());
                    imageGraphics.setFont(uI.getFont());
                    paintLabel(imageGraphics, label, widthDifference,
                               (heightDifference + fontMetrics.getAscent()
                                - fontMetrics.getDescent()) + 2,
                               containingSize, 0, 0, false);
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
            uI.drawImage(image, x, y, null);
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
        if ((position == 1 || position == 3) && rangeAdjusterOn[position])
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
}
