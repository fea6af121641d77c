package com.bridalix.chart.ext;
import com.bridalix.chart.Chart2;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Hashtable;
import java.util.Locale;

public class PlotterChart extends Component implements ItemSelectable {
    /*-------------- plotting support ----------------------*/
    private int seriesCount;
    private double plots[][][];// [series][point][value]

    private String plotLabels[][];
    private double XUpperRange, XLowerRange, YUpperRange, YLowerRange;
    private double XCurrentUpperRange, XCurrentLowerRange;
    private double YCurrentUpperRange, YCurrentLowerRange;
    private int mouseOverSampleIndex, mouseOverSeriesIndex; // point under the mouse
    private Insets graphInsets;
    /*------------------- grid adjustment -----------------*/
    private boolean gridAdjustment[]; // left, right, top, bottom
    private int gridEdgeToAdjust; // left = 0, right = 1, top = 2, bottom = 3, none = -1

    private Locale currentLocale;
    private String thousandsDelimiter;
    private Hashtable urlList;
    /*-------------- range adjustment support -------------*/
    private boolean[] rangeAdjusterOn;
    private boolean adjustingUpper;
    private boolean adjustingLower;
    private boolean slidingAdjuster;
    private static Cursor GRID_CURSOR_HORZ;
    private static Cursor GRID_CURSOR_VERT;
    private static Cursor HAND_CURSOR;
    private static Cursor DEFAULT_CURSOR;
    private Cursor old_cursor, new_cursor;

    boolean verticalLegendScrollerOn;
    boolean horizontalLegendScrollerOn;
    /*------------------- zoom support --------------------*/
    private boolean zoomOn;
    /**
     * Null while no zoom box is shown.
     */
    private Rectangle mouseBox;
    private boolean zoomOutPushed;
    private int mousePressX, mousePressY;

    private NumberFormat numberFormatter;
    private Point mousePosition;
    private Rectangle graphBounds;
    private Rectangle currentBounds;

    /**
     * Shared by the grid and zoom double-click tests.
     */
    private long lastClickTime;

    private int lastSelectedSeries, lastSelectedSample;
    private Chart2 c2;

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
            String sNew = numberFormatter.format(d);
            return sNew;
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

            if (rangeAdjusterOn[1] || rangeAdjusterOn[3]) {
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

            } else if (gridEdgeToAdjust >= 0 && currentClickTime - lastClickTime < 350) {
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
            boolean zoomBool = false;

            zoomBool |= (getXUpperRange() != getXCurrentUpperRange());
            zoomBool |= (getXLowerRange() != getXCurrentLowerRange());
            zoomBool |= (getYUpperRange() != getYCurrentUpperRange());
            zoomBool |= (getYLowerRange() != getYCurrentLowerRange());

            // The zoom-out button spans 9 to 16 pixels inside the graph's top-left corner and only
            // reacts while some range is zoomed.
            if (zoomBool & x > graphBounds.x + 8 && x < graphBounds.x + 17 & y > graphBounds.y + 8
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

            } else if (currentClickTime - lastClickTime < 350) {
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


}
