package com.bridalix.chart.ext;

import com.bridalix.chart.ChartSample;
import com.bridalix.chart.LineChart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * LineChart extension drawing x-y series as curves.
 *
 */
public class SplineChart extends LineChart {

    double[][] logLines;                    // 2D array with logarithmic points
    private int[][][] controlPoints;        // 3D array with control points for lines (one set for each interpolated point)

    // number of steps between two original points
    private static final int STEP = 12;

    /**
     * Calculated cached values needed during paint.
     * @param size the size of the entire chart
     */
    protected void calculateChartData(Rectangle size, Rectangle dataArea) {
        super.calculateChartData(size, dataArea);

        // cache logarithmic lines
        int series = getSeriesCount();
        // Both caches hold one entry per series. paintLine indexes them by series number and reads
        // the previous series for stacked fills.
        logLines = new double[series][];
        controlPoints = new int[series][][];
        for (int i = 0; i < series; i++) {
            logLines[i] = createLogarithmicLine(getSampleValues(i), i);
            controlPoints[i] = calculateControlPoints(logLines[i], i, size, dataArea);
        }
    }

    /**
     * Creates the interpolated line for a series.
     * @param values the sample values for which to create a line
     * @param series number series
     * @return the log values
     */
    private double[] createLogarithmicLine(double[] values, int series) {
        int count = getSampleCount();
        // The layout is one value per sample plus STEP interpolated steps between neighbours, so
        // sample k sits at index k*STEP. For 5 samples this gives 4*12+1 = 49 values.
        double[] result = new double[(count - 1) * STEP + 1];

        // If stacked prepare cumulative points
        double[] sampleValues = getSampleValues(series);
        // When stacked, each sample becomes the sum of this series and all lower ones, so the
        // curve is drawn at its stacked height. A lookup that throws adds nothing to the sum.
        if (series >= 0 && isStackedOn()) {
            for (int i = 0; i < count; i++) {
                double point = 0;
                for (int j = 0; j <= series; j++) {
                    try {
                        point += getSampleValue(j, i);
                    }
                    catch (IllegalArgumentException e) {
                        // can happen on sporadic data
                    }
                }
                sampleValues[i] = point;
            }
        }

        int start = 0;
        int end = count - 1;
        int offset = 0;

        // find where to start filling data
        while (new Double(sampleValues[start]).isNaN() && start != end) {
            for (int i = 0; i < STEP; i++)
                result[offset++] = Double.NaN;
            start++;
        }

        // find where to end filling data
        while (new Double(sampleValues[end]).isNaN() && end != start) {
            for (int i = 0; i < STEP; i++)
                result[end * STEP - i] = Double.NaN;
            end--;
        }

        double[] log = null;
        int size = 0;

        // In connected mode, inner gaps are filled by straight-line interpolation, so 2, NaN, NaN,
        // 8 becomes 2, 4, 6, 8. The whole run is then splined as one segment.
        if (isConnectedLinesOn(series)) {
          // draw line right through nulls, simply recalculate sampleValues to remove nulls
          double[] tmp = new double[end - start + 1];
          System.arraycopy(sampleValues, start, tmp, 0, tmp.length);

          int i = 1;
          while (i < tmp.length - 1) {
            if (new Double(tmp[i]).isNaN()) {
              // find the next real point after i
              int j = i - 1;
              i++;

              // The trimming above guarantees that tmp ends with a value, so this search always
              // stops.
              while (new Double(tmp[i]).isNaN()) {
                i++;
              }

              // linearize between j and i
              double startValue = tmp[j];
              double endValue = tmp[i];
              double step = (endValue - startValue) / (i - j);
              for (int k = j + 1; k < i; k++) {
                tmp[k] = tmp[k - 1] + step;
              }
            }
          i++;
          }

          // create logarithmic values from single line
          log = createLogarithmicSegment(tmp);
          System.arraycopy(log, 0, result, offset, log.length);
          offset += log.length;
        }
        else {
          // divide line into segments holding no null values,
          // then create logarithmic values for corresponding segments from single line
          int segmentStart = start;
          // Otherwise each run of present samples is splined separately and written in order.
          // offset must therefore advance exactly as far as the runs and holes span.
          int prevSegmentStart = start;
          for (int i = segmentStart + 1; i <= end; i++) {
            boolean missing = new Double(sampleValues[i]).isNaN();
            if (missing || i == end) {
              // no more point, we have a hole (number of Double.NaN)
              int minus = missing ? 1 : 0;
              // The run ends before i when sample i is missing, or at i when i is the last sample.
              double[] tmp = new double[i - segmentStart - minus + 1];
              System.arraycopy(sampleValues, segmentStart, tmp, 0, tmp.length);

              // create logarithmic values from single line
              if (tmp.length == 1)
                // too few points to create spline line, let it be as it is
                result[offset++] = sampleValues[segmentStart];
              else {
                log = createLogarithmicSegment(tmp);
                System.arraycopy(log, 0, result, offset, Math.min(result.length, log.length));
                offset += log.length;
              }

              // check if we have a null point at i, if so find next real point
              if (missing) {
                // count number of holes
                int numberOfNulls = 1;
                // A gap of k missing samples spans (k+1)*STEP-1 slots between its two present
                // neighbours, and the counter starting at 1 supplies the extra step. One missing
                // sample with STEP 12 gives 23 NaN slots.
                while (new Double(sampleValues[i]).isNaN() && i < count - 1) {
                  numberOfNulls++;
                  i++;
                }
                // fill the holes with NaN
                for (int j = 0; j < STEP * numberOfNulls - 1; j++)
                  result[offset++] = Double.NaN;
                // The next run starts at the first present sample after the gap; the loop
                // increment then moves past it.
                segmentStart = i;
              }
            }
          }
        }

        return result;
    }

    /**
     * Creates a new special logarithmic line based on the supplied value points.
     * @param ys the points of the log line
     * @return the log points
     */
    private double[] createLogarithmicSegment(double[] ys) {
        // For n points this returns (n-1)*STEP+1 y values, the same layout as one run in
        // createLogarithmicLine.
        if (ys == null || ys.length == 0)
            return null;
        // The base points are reset first because addPoint appends to whatever is already there.
        pts = new double[2][0];

        // duplicate first and last points so the curve goes through
        // the desired end points
        double[] xs = new double[ys.length + 2];
        double[] paddedYs = new double[ys.length + 2];
        // x values are spaced 30 apart. Only the y half of the curve is returned, since pixel x
        // positions are spread evenly later.
        xs[0] = 30.0;
        paddedYs[0] = ys[0];
        int i = 0;
        for (i = 0; i < ys.length; i++) {
            xs[i + 1] = (i + 1) * 30;
            paddedYs[i + 1] = ys[i];
        }
        xs[i + 1] = xs[i];
        paddedYs[i + 1] = paddedYs[i];

        // add all points
        for (int j = 0; j < xs.length; j++)
            addPoint(xs[j], paddedYs[j]);

        return getPoly()[1];
    }

    /**
     * Add a new point on the list of base points.
     * @param x the x-coordinate
     * @param y the y-coordinate
     */
    private void addPoint(double x, double y) {
        double[][] tmpPts = pts;
        // Both coordinate arrays grow by one, and earlier points keep their order.
        pts = new double[2][tmpPts[1].length + 1];
        int i;
        for (i = 0; i < tmpPts[1].length; i++) {
            pts[0][i] = tmpPts[0][i];
            pts[1][i] = tmpPts[1][i];
        }
        pts[0][i] = x;
        pts[1][i] = y;
    }

    /**
     * Base points of the curve, x-coordinates in [0] and y-coordinates in [1].
     */
    private double[][] pts;

    /**
     * Create an array of points along the curve, with STEP points
     * between each pair of base points.
     */
    private double[][] getPoly() {
        double[][] p = new double[2][1];
        // At h 0 all of the weight falls on index-1, so the curve starts exactly at pts[1], the
        // first real point.
        double[] pt = point(2, 0.0f);
        p[0][0] = pt[0];
        p[1][0] = pt[1];
        // Each i runs h from 1/STEP to 1 and ends exactly on pts[i], so the curve passes through
        // every base point. The duplicated end points give the first and last spans a neighbour on
        // each side.
        for (int i = 2; i < pts[1].length - 1; i++) {
            float h;
            for (h = 1; h <= STEP; h += 1) {
                pt = point(i, h / STEP);
                double[][] save = p;
                p = new double[2][save[1].length + 1];
                int a;
                for (a = 0; a < save[1].length; a++) {
                    p[0][a] = save[0][a];
                    p[1][a] = save[1][a];
                }
                p[0][a] = pt[0];
                p[1][a] = pt[1];
            }
        }
        return p;
    }

    /**
     * The basis function for the spline.
     */
    private float basis(int i, float t) {
        // These are weights for the four points around a span, and they always sum to 1. At t 0.5
        // they are -1/16, 9/16, 9/16 and -1/16.
        switch (i) {
        case -2: return ((-t + 2) * t - 1) * t / 2;
        case -1: return (((3 * t) - 5) * t * t + 2) / 2;
        case 0: return ((-3 * t + 4) * t + 1) * t / 2;
        case 1: return ((t - 1) * t * t) / 2;
        }
        // Any other index gets no weight.
        return 0.0f;
    }

    /**
     * Calculate a point on the interpolation curve for a given h between
     * two base points left and right around index.
     * @param index indicating the base points on each side of h.
     * @param h a value in the range [0.0 1.0] indicating a point between two base points.
     * @return 2D coordinates for the calculated point on the curve
     */
    private double[] point(int index, float h) {
        double sumX = 0;
        double sumY = 0;
        try {
            for (int j = -2; j <= 1; j++) {
                // Only a one-point segment reaches past the end of pts. The sum built so far is
                // kept, and at h 0 that is already the point itself.
                sumX += basis(j, h) * pts[0][index + j];
                sumY += basis(j, h) * pts[1][index + j];
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // draw whatever you can
        }
        return new double[] { sumX, sumY };
    }

    /**
     * Translate the array of logarithmic points into points used for drawing.
     * @param logY values to translate
     * @param series the series to create control samplePoints for
     * @param chart size of the entire chart
     * @param size size of the data area
     * @return the draw point array
     */
    private int[][] calculateControlPoints(double[] logY, int series, Rectangle chart, Rectangle size) {
        if (logY == null)
            return null;

        // set up constants
        int numberofSeries = getSeriesCount();
        boolean draw3D = is3DModeOn();
        boolean stacked = isStackedOn();

        // set up initial location and stepper
        double location = size.x;
        double stepper = size.width;

        // Points are spread evenly over the data area width, so 49 values across 480 pixels are 10
        // pixels apart. With two or fewer values the step is the full width.
        if (logY.length > 2) {
            // divide available size into number of rows - 1 columns
            stepper = (size.width / (double) (logY.length - 1));
        }

        // points used for drawing in 3D
        int[][] draw = new int[logY.length][2];

        // calculate dimension for each point in set
        for (int i = 0; i < logY.length; i++) {
            // x-dimension
            try {
              // This rounds half away from zero, so negative positions round symmetrically.
              if (location >= 0)
                draw[i][0] = (int) (location + 0.5);
              else
                draw[i][0] = (int) (location - 0.5);
            }
            catch (Exception e) {
                // whatever
            }
            if (draw3D && !stacked) {
                // In unstacked 3D each series moves right by its share of the depth. A depth of 20
                // with 4 series moves series 2 by 10.
                double tmp = (depth3dPoint.x / (double) numberofSeries) * series;
                try {
                    draw[i][0] += (int) Math.round(tmp);
                }
                catch (Exception e) {
                    // whatever
                }
            }

            // y-dimension
            double yNorm = 0;
            double y = logY[i];
            int rangeSeries = getSeriesRange(series);
            try {
              // 0 maps to the lower range and 1 to getCurrentRange. The y pixel then uses the full
              // chart rectangle, not the data area.
              yNorm = (y - getCurrentLowerRange(rangeSeries)) / (getCurrentRange(rangeSeries) - getCurrentLowerRange(rangeSeries));
            }
            catch (Exception e) {
                // mark the point as missing
              yNorm = Double.NaN;
            }
            // A NaN value stays NaN here and casts to 0 below. paintLine skips those segments by
            // checking logLines.
            double yOrdinate = chart.y + chart.height - yNorm * chart.height;

            try {
              if (yOrdinate >= 0)
                draw[i][1] = (int) (yOrdinate + 0.5);
              else
                draw[i][1] = (int) (yOrdinate - 0.5);
            }
            catch (Exception e) {
                // whatever
            }

            try {
                // In 3D every point is lifted by the depth. Unstacked series are then lowered by
                // their share, so series 0 is lifted the full depth and each later series a little
                // less.
                if (draw3D) {
                    if (stacked) {
                        draw[i][1] -= depth3dPoint.y;
                    }
                    else {
                        draw[i][1] -= depth3dPoint.y;
                        double tmp = (depth3dPoint.y / (double) getSeriesCount()) * series;
                        draw[i][1] += (int) Math.round(tmp);
                    }
                }
            }
            catch (Exception e) {
                // whatever
            }

            // prepare for next
            location += stepper;
        }

        return draw;
    }

    /**
     * Draw a line series.
     * @param g graphics used to draw
     * @param series number series for current series (first series is zero)
     * @param size size of the entire chart
     * @param dataArea size of data area for chart
     * @param color color if current series
     * @param selected indicates if series is selected or not
     */
    protected void paintLine(Graphics g, int series, Rectangle size, Rectangle dataArea, Color color, boolean selected) {
        // check input
        int seriesCount = getSeriesCount();
        if (series < 0 || series >= seriesCount) {
            throw new IllegalArgumentException("Invalid series: " + series);
        }

        // cache if needed when painting focus rectangle
        if (selected)
            lastSelectedLine = series;

        // get some initial data for the current series
        ChartSample[] values = getSamples(series);
        if (values == null || values.length == 0)
            return;

        // get more constants for introspection
        boolean stacked = isStackedOn();
        // The darker color is only passed to paint3DLine.
        Color paintColor = !stacked && !selected ? color : color.darker();
        boolean draw3D = is3DModeOn();
        Graphics g2;

        // set clip area to area inside border
        if (draw3D) {
            g2 = g;
            g2.setClip(size.x - depth3dPoint.x + 1, size.y + 1, size.width + depth3dPoint.x - 1, size.height - depth3dPoint.y - 1);
        }

        else {
            g2 = g;
            g2.setClip(size.x + 1, size.y, size.width - 1, size.height + 1);
        }

        int[] x = new int[4];
        int[] y = new int[4];
        int offset = 0;
        int i = 0;

        boolean first = false;
        int lastX = 0;
        int lastY = 0;

        // get last used point
        try {
            // These seed the anchor for connected lines. If samplePoints is not yet built they
            // stay at 0.
            lastX = samplePoints[series][0][0];
            lastY = samplePoints[series][0][1];
        }
        // just in case if no sample points has been created (invalid call order)
        catch (IndexOutOfBoundsException e) {
            // whatever
        }
        catch (NullPointerException e) {
            // whatever
        }

        // correct for offset
        int polyOffset = 0;

        // for each sample segment, walk the control points up to the
        // x-position of the next sample point
        for (i = 0; i < values.length - 1; i++) {
            // Calc if we should draw another line
            boolean draw = values[i] != null && values[i].hasValue() && values[i + 1] != null && values[i + 1].hasValue();
            // With connected lines, a segment is drawn whenever the next sample has a value,
            // starting from the last valid point instead of sample i.
            draw |= values[i + 1] != null && values[i + 1].hasValue() && isConnectedLinesOn(series);
            // A line width of 0 disables the line.
            draw &= getLineWidth(series) > 0;

            // if we have a hole in series, see if we have a new point (disable redraw just now)
            try {
                if (draw && i > 0 && i < samplePoints[series].length - 1) {
                    draw = samplePoints[series][i][0] != lastX;
                    draw |= samplePoints[series][i + 1][1] != lastY;
                }
            }
            catch (IndexOutOfBoundsException e) {
                // just in case if no sample points is created (invalid call order)
            }
            catch (NullPointerException e) {
                // just in case if no sample points is created (invalid call order)
            }

            // remember the last valid point
            if (values[i] != null && values[i].hasValue()) {
                try {
                    lastX = samplePoints[series][i][0];
                    lastY = samplePoints[series][i][1];
                    first = true;
                }
                // just in case if no sample points is created (invalid call order)
                catch (IndexOutOfBoundsException e) {
                    // whatever
                }
                catch (NullPointerException e) {
                    // whatever
                }
            }

            // Nothing is drawn until a present sample has been seen, because lastX and lastY would
            // not yet refer to a real point.
            if (draw & first) {
              if (isConnectedLinesOn(series)) {
                // draw line to last used point if holes
                x[0] = lastX;
                y[0] = lastY;
              }
              else {
                try {
                  x[0] = samplePoints[series][i][0];
                  y[0] = samplePoints[series][i][1];
                }
                catch (Exception e) {
                    // whatever
                }
              }

              // recalculate point registration for series
              if (samplePoints != null && series < samplePoints.length && i + 1 < samplePoints[series].length) {
                x[1] = samplePoints[series][i + 1][0];
                y[1] = samplePoints[series][i + 1][1];
              }

              if (draw3D) {
                x[0] -= depth3dPoint.x;
                x[1] -= depth3dPoint.x;
                x[2] -= depth3dPoint.x;
                x[3] -= depth3dPoint.x;
              }

              // if segment is in viewable area
              draw = false;
              // A segment counts as visible if either end lies within the horizontal bounds or it
              // spans them. In 3D the left bound extends by twice the depth.
              int min = size.x - (draw3D ? depth3dPoint.x * 2 : 0);
              int max = size.x + size.width;
              draw |= x[0] >= min && x[0] <= max;
              draw |= x[1] >= min && x[1] <= max;
              draw |= x[0] <= min && x[1] >= max;

              if (draw && (isSeriesLineOn(series) || selected)) {
                try {
                // offset is never reset, so control points are consumed in order across all sample
                // segments. Each pass stops once x passes the next sample's x, and the length
                // check keeps offset+1 in range.
                while (controlPoints[series][offset][0] + 0 <= samplePoints[series][i + 1][0] && offset < controlPoints[series].length - 1) {
                  // skip segments touching a hole in the line
                  if (new Double(logLines[series][offset]).isNaN() || new Double(logLines[series][offset + 1]).isNaN()) {
                    offset++;
                    continue;
                  }

                  // set current point on line
                  x[0] = controlPoints[series][offset][0];
                  y[0] = controlPoints[series][offset][1];

                  // find second point for this segment
                  x[1] = controlPoints[series][offset + 1][0];
                  y[1] = controlPoints[series][offset + 1][1];

                  // normalize points (by line clip)
                  x[0] = Math.max(x[0], -10000);
                  x[1] = Math.max(x[1], -10000);
                  x[0] = Math.min(x[0], 11000);
                  x[1] = Math.min(x[1], 11000);
                  y[0] = Math.max(y[0], -10000);
                  y[1] = Math.max(y[1], -10000);
                  y[0] = Math.min(y[0], 11000);
                  y[1] = Math.min(y[1], 11000);

                  if (draw3D) {
                    x[0] -= depth3dPoint.x;
                    x[1] -= depth3dPoint.x;
                  }

                  // draw chart line
                  g2.setColor(color);
                  if (draw3D && stacked)
                    g2.setColor(color.darker().darker());
                  else if (draw3D || stacked)
                    g2.setColor(color.darker());
                  g2.drawLine(x[0], y[0], x[1], y[1]);

                  // draw additional lines for width > 1
                  if (!draw3D && !stacked && getLineWidth(series) > 1 && (isSeriesLineOn(series) || selected)) {
                      double ratio = 0;
                      if (x[1] - x[0] != 0)
                          ratio = Math.abs((y[1] - y[0]) / (double) (x[1] - x[0]));
                      int sign = 1;
                      for (int pointOffset = 2; pointOffset <= getLineWidth(series); pointOffset++) {
                          // Extra strokes alternate sides with offsets +1, -1, +2, -2 for widths 2
                          // to 5. Shallow segments shift vertically and steep ones horizontally,
                          // so the thickness stays visible.
                          polyOffset = (pointOffset / 2) * sign;
                          if (ratio <= 1)
                              g2.drawLine(x[0], y[0] + polyOffset, x[1], y[1] + polyOffset);
                          else
                              g2.drawLine(x[0] - polyOffset, y[0], x[1] - polyOffset, y[1]);
                          sign = -sign;
                      }
                  }

                  // draw focused (selected) line effect
                  if (selected && !draw3D && !stacked) {
                      double ratio = 0;
                      if (x[1] - x[0] != 0)
                          ratio = Math.abs((y[1] - y[0]) / (double) (x[1] - x[0]));
                      // The selection shadow sits one pixel beyond half the width, so width 3
                      // gives an offset of 2.
                      polyOffset = (getLineWidth(series) / 2) + 1;
                      g2.setColor(color.darker().darker());
                      if (ratio <= 1)
                          g2.drawLine(x[0], y[0] + polyOffset, x[1], y[1] + polyOffset);
                      else
                          g2.drawLine(x[0] - polyOffset, y[0], x[1] - polyOffset, y[1]);
                  }

                  // draw filled polygon
                  if (stacked && isSeriesLineOn(series)) {
                    // The fill quad follows this curve on top and the previous series' curve
                    // below, or the chart bottom for series 0. This relies on all series sharing
                    // the same control point layout. If the lower lookup fails, y[2] and y[3] keep
                    // the previous segment's values.
                    x[2] = x[1];
                    x[3] = x[0];

                    // find poly height for current series
                    if (series > 0) {
                      try {
                         y[2] = controlPoints[series - 1][offset + 1][1];
                         y[3] = controlPoints[series - 1][offset][1];
                      }
                      catch (Exception e) {
                          // keep previous values
                      }
                    }
                    else {
                        y[2] = size.y + size.height;
                        y[3] = y[2];
                    }

                    // the points of the series below already carry the 3D lift
                    if (draw3D && series == 0) {
                        y[2] -= depth3dPoint.y;
                        y[3] -= depth3dPoint.y;
                    }
                  }

                  // draw 3D effect
                  if (draw3D && stacked) {
                    // The end face is drawn only for the top series. The side cap is drawn at the
                    // last control segment or before a missing sample, but never with connected
                    // lines.
                    boolean drawsEnd = series == seriesCount - 1;
                    boolean drawsSide = offset == controlPoints[series].length - 2;
                    if (i < values.length - 2) {
                        drawsSide = (drawsSide | (values[i + 2] == null || !values[i + 2].hasValue())) & !isConnectedLinesOn(series);
                    }
                    paint3DLine(g2, x[0], y[0], x[1], y[1], y[2], paintColor, drawsEnd, drawsSide, false);
                  }

                  else if (draw3D) {
                      paint3DLine(g2, x[0], y[0], x[1], y[1], 0, paintColor, true, false, false);
                  }

                  if (stacked && isSeriesLineOn(series)) {
                      g2.setColor(selected ? color.darker() : color);
                      g2.fillPolygon(x, y, 4);
                  }
                  offset++;
                } // end while
                }
                catch (NullPointerException e) {
                    // over
                }
              }
            } // end if draw
        }

        // draw sample highlights if not in 3D
        if (!draw3D) {
            for (i = 0; values != null && i < values.length; i++) {
                ChartSample sample = values[i];
                    if ((isSampleHighlightOn(series, i) || isSampleHighlightOn(series)) && sample != null && sample.hasValue()) {
                        try {
                          // get x-y for current sample
                          int xx = samplePoints[series][i][0];
                          int yy = samplePoints[series][i][1];
                          // Highlights are only painted inside the data area, allowing one extra
                          // pixel on the right.
                          if (yy >= size.y && yy <= size.y + size.height && xx >= size.x && xx <= size.x + size.width + 1)
                              paintSampleHighlight(g, series, i, Math.round(xx), yy, color);
                        }
                        catch (Exception e) {
                            // whatever
                        }
                      }
                    }
        } // end not draw3D

        // reset clip area
        g.setClip(0, 0, 32767, 32767);
    }
}
