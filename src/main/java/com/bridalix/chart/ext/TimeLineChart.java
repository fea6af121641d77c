package com.bridalix.chart.ext;

import com.bridalix.chart.Chart;
import com.bridalix.chart.LineChart;

import java.awt.IllegalComponentStateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Handles lines plotted over time.
 * <p>
 * <code>TimeLineChart</code> helps with handling time data on the X axis.
 * Straight forward, for common time and date formats, enter chart data in
 * {@link #setTimePlots setTimePlots} by physical time and date usual to the 
 * user. Remember to set the time range and time scale by 
 * {@link #setLowerTime setLowerTime}, 
 * {@link #setUpperTime setUpperTime} and 
 * {@link #setTimeScale setTimeScale}.
 * If you will not set a time scale, one second will be assumed. Also,
 * you probably want to turn {@link #setAutoTimeLabelsOn setAutoTimeLabelsOn}
 * on.  The ranges are required to calculate the number of samples.
 * The number of samples is determined by: 
 * <xmp>(upperTime - lowerTime) / (timeScale * 1000) + 1.</xmp>
 * <p>
 * You can enter added sample labels by {@link #setTimeLabels setTimeLabels}.
 * Therefore, please note that label placement is computed assuming
 * fixed intervals between the samples.
 * <p>
 * 
 * @see java.text.SimpleDateFormat 
 */

public class TimeLineChart extends LineChart
{
	/** Format of time input. */
	private SimpleDateFormat dateParser;

	/** Format of time output. */
	private SimpleDateFormat dateFormat;
	
	/**
	 * Current pattern of the parser, a string representation.
	 */
	private String dateParserPattern;

	/** Default time range lower end. */
	private long lowerTime = 0;
	
	/** Default time range upper bound. */
	private long upperTime = 0;
	
	/** 
	 * Desired time scale, seconds per one sample by default assumed to be 
	 * one second, user may alter by {@link #setTimeScale setTimeScale}.
	 */
	private double timeScale = 1.0;
	
	/** 
	 * If true, automatic time labels for each sample is generated
	 * as format dictates.
	 */
	private boolean autoTimeLabelsOn;
	private String[] timeLabels;
	
	/** Grid line X coordinates. */
	private double[] gridLines;

	/** Grid line count. */
	private int gridLineCount;

	public TimeLineChart()
	{
		gridLines = new double[1000];
		
		// The parser starts with "ms", which createTime reads as raw epoch milliseconds rather
		// than as SimpleDateFormat minute and second fields.
		dateParserPattern = "ms";
		dateFormat = new SimpleDateFormat();
		try {
		  // getLocale throws IllegalComponentStateException when no locale is set and the
		  // component has no parent yet, so the default locale is used instead.
		  dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
		} catch (IllegalComponentStateException ice) {
		  dateParser = new SimpleDateFormat(dateParserPattern);
		}
		// Non-lenient parsing rejects out-of-range fields instead of rolling them over, so such
		// text is reported and not used.
		dateParser.setLenient(false);
		setSampleLabelsOn(true);
		
		setConnectedLinesOn(-1, true);
	}

	public void reset()
	{
		timeScale = 1.0;
		lowerTime = upperTime = 0;
		timeLabels = null;
		gridLineCount = 0;
		// The pattern is restored before the parser is rebuilt below; the output format is not
		// reset.
		dateParserPattern = "ms";
		super.reset();

		try {
		  dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
		} catch (IllegalComponentStateException ice) {
		  dateParser = new SimpleDateFormat(dateParserPattern);
		}
		dateParser.setLenient(false);
		setSampleLabelsOn(true);
		
		setConnectedLinesOn(-1, true);
	}

	/**
	 * Set desired format for the input time parser,
	 * uses the pattern letters of
	 * {@link java.text.SimpleDateFormat SimpleDateFormat}.
	 * The default pattern is "ms" for plain milliseconds.
	 *
	 * @param pattern for the time and date
	 */
	public void setTimeFormatInput(String pattern)
	{
		if (pattern != null && pattern.trim().length() > 0) {
			// An invalid pattern throws here, before the stored pattern changes, so the previous
			// pattern stays recorded.
			dateParser.applyPattern(pattern);
			// Kept in sync so that setTimeFormatInputLocale rebuilds the parser with the same
			// pattern.
			this.dateParserPattern = pattern;
		} else {
		  dateParser.applyPattern(this.dateParserPattern);
		}
	}

	/**
	 * Get the format for the input time parser,
	 * uses the pattern letters of
	 * {@link java.text.SimpleDateFormat SimpleDateFormat}.
	 * The default pattern is "ms" for plain milliseconds.
   * 
	 * @return format pattern for the date and time
	 */
	public String getTimeFormatInput()
	{
		return dateParserPattern;
	}

  /**
   * Sets the desired input date and time specific locale. Set
   * it to null to return to the component's locale
   *
   * @param languageCodeText a locale language and country code
   */
  public void setTimeFormatInputLocale(String languageCodeText)
  {
    Locale locale = null;
    if (languageCodeText != null && languageCodeText.length() > 0) {
      StringTokenizer st = new StringTokenizer(languageCodeText, ", ");
      if (st.hasMoreTokens()) {
        String code = st.nextToken();
        String countryCode = code;
        if (st.hasMoreElements()) {
          countryCode = st.nextToken();
        }
        // For example, "en,us" gives language "EN" and country "US"; a single token such as "de"
        // is used as both language and country.
        locale = new Locale(code.toUpperCase(), countryCode.toUpperCase());
      }
    }

    if (locale != null) {
      dateParser = new SimpleDateFormat(dateParserPattern, locale);
    } else {
  		try {
  		  dateParser = new SimpleDateFormat(dateParserPattern, getLocale());
  		} catch (IllegalComponentStateException ice) {
  		  dateParser = new SimpleDateFormat(dateParserPattern);
  		}
    }

		dateParser.setLenient(false);
  }


	/**
	 * Set desired format for time labels,
	 * uses the pattern letters of
	 * {@link java.text.SimpleDateFormat SimpleDateFormat}.
	 * <p>
	 * The user is warned if the pattern cannot format a date.
	 * <p>
	 * If the pattern is null or empty string, the input pattern is 
	 * assumed.
	 *
	 * @param pattern for the time and date
	 */
	public void setTimeFormatOut(String pattern)
	{
		if (pattern != null && pattern.trim().length() > 0) {
			dateFormat.applyPattern(pattern);
		} else {
			// assume the input format as output format
		  dateFormat.applyPattern(dateParserPattern);
		}
		
		try {
			// Formatting the current date tests the pattern; a failure is only printed, and the
			// pattern stays applied.
			dateFormat.format(new Date());
		} catch (IllegalArgumentException iae) {
			System.out.println("Invalid pattern "+pattern);
		}
	}

	/**
	 * Get the desired format for time labels,
	 * uses the pattern letters of
	 * {@link java.text.SimpleDateFormat SimpleDateFormat}.
   * 
	 * @return pattern for the date and time
	 */
	public String getTimeFormatOut()
	{
		return dateFormat.toPattern();
	}
	
	/**
	 * Set lower time range. The lowest sample time and date
	 * (but may be overridden in 
	 * {@link #setTimePlots setTimePlots}).
	 * <p>
	 * Time and date format is according to the format pattern set
	 * by the {@link #setTimeFormatInput setTimeFormatInput} call, by
	 * default "ms" for milliseconds since January 1, 1970.
	 *
	 * @param timeText the sample earliest time, if
	 *  earlier samples are desired
	 */
	public void setLowerTime(String timeText)
	{
		if (timeText != null && timeText.trim().length() > 0) {
			long time = createTime(timeText);
			// Text that cannot be parsed leaves the bound as it is.
			if (time != Long.MIN_VALUE) lowerTime = time;
		}
		// Keeps lowerTime <= upperTime: raising the lower bound pulls the upper bound up with it.
		// Sample count is not recomputed; call setTimeScale after the bounds are set.
		upperTime = Math.max(lowerTime, upperTime);
	}

	/**
	 * Get lower time range. The lowest sample time input and date
	 * (but may be overridden in  {@link #setTimePlots setTimePlots}).
   * 
	 * @return the lowest input time and date, the Date Format of which
	 * is set in the {@link #setTimeFormatOut setTimeFormatOut} or
	 * the internal default if unset
	 */
	public String getLowerTime()
	{
		return dateFormat.format(new Date(lowerTime));
	}

	/**
	 * Set the upper time range. The latest sample time
	 * (but may be overridden in  {@link #setTimePlots setTimePlots}).
	 * <p>
	 * Time and date format is according to the format pattern set
	 * by the {@link #setTimeFormatInput setTimeFormatInput} call, by
	 * default "ms" for milliseconds since January 1, 1970.
	 *
	 * @param timeText the sample upper time range
	 */
	public void setUpperTime(String timeText)
	{
		if (timeText != null && timeText.trim().length() > 0) {
			long time = createTime(timeText);
			if (time != Long.MIN_VALUE) upperTime = time;
		}
		// Lowering the upper bound pulls the lower bound down with it.
		lowerTime = Math.min(lowerTime, upperTime);
	}

	/**
	 * Get the upper time range, the latest sample time
	 * (but may be overridden in {@link #setTimePlots setTimePlots}).
   * 
	 * @return the maximum time and date, the Date Format of which
	 * is set in the {@link #setTimeFormatOut setTimeFormatOut} or
	 * the internal default if unset
	 */
	public String getUpperTime()
	{
		return dateFormat.format(new Date(upperTime));
	}

	/**
	 * Set the time scale. Time scale is the expected time difference
	 * between samples, in seconds per sample.
	 * <p>
	 * Time scale affects the value of sample count, which has an effect
	 * to {@link #setSampleValues setSampleValues}:
	 * <xmp>
	 *    sampleCount = (upperTime - lowerTime) / (timeScale * 1000) + 1.
	 * </xmp>
	 * 
	 * @param timeScale seconds per one sample, by default one second 
	 *  assumed
   */
	public void setTimeScale(double timeScale)
	{
	  this.timeScale = timeScale;
		// For example, bounds 0 to 60000 ms with a scale of 1.0 give sc = 60, so there are 61
		// samples and the axis runs 0..60. A scale of 0.5 gives sc = 120.
		int sc = (int) Math.round((upperTime - lowerTime) / (this.timeScale * 1000));
		// One is added so both bound times get their own sample.
		setSampleCount(sc+1); // handle first and last by inclusion
		setSampleAxisRange(0.0, sc);
	}

	/**
	 * Get the time scale.
   * 
	 * @return the current time scale as seconds per one sample
	 */
	public double getTimeScale()
	{
		return timeScale;
	}
	
	/**
   * Set true to auto fill grid lines and sample time labels according 
   * to {@link #setTimePlots setTimePlots}. Every sample has a label 
   * produced according to the Date Format set in 
   * {@link #setTimeFormatOut setTimeFormatOut}.
	 * 
	 * @param autoTimeLabelsOn true to turn on automatic sample labels
	 *  when values are set in
	 *  {@link #setTimePlots setTimePlots}
	 */
	public void setAutoTimeLabelsOn(boolean autoTimeLabelsOn)
	{
		this.autoTimeLabelsOn = autoTimeLabelsOn;
	}

	/**
	 * Retrieve the state of the auto time labels flag
	 * 
	 * @return <code>true</code> if auto time labels are on
	 */
	public boolean isAutoTimeLabelsOn()
	{
		return autoTimeLabelsOn;
	}

	/**
	 * Set time plots to the plotting system. Time plot is a pair of 
	 * time and value, separated by "|".
	 * Plots outside the time range are skipped.
	 * 
	 * @param series dataset index
	 * @param timePlots array of time plots, time and date format is 
	 *  set in the {@link #setTimeFormatInput setTimeFormatInput} 
	 *  method, sample number based plotting will override this data.  
	 *  No time range expansion exists, previously set time bounds are
	 *  respected
	 */
	public void setTimePlots(int series, String[] timePlots)
	{
		if (series < 0 || 
			timePlots == null || timePlots.length <= 0) return;
		
		// Grows to the existing count plus the incoming plots plus 1000 of slack, so the appends
		// below stay within the array.
		if (gridLines.length < gridLineCount + timePlots.length) {
			double[] newGridLines = new double[gridLineCount + timePlots.length + 1000];
			System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);
			gridLines = newGridLines;
		}

		// Sized to the current sample count; a larger count replaces the array and drops earlier
		// labels.
		if (timeLabels == null || timeLabels.length < getSampleCount()) {
			timeLabels = new String[getSampleCount()];
		}
		
		for (int i=0; i < timePlots.length; i++) {
			if (timePlots[i] == null) continue;
			String[] xyLine = Chart.getStringValues(timePlots[i], "|");
			// A plot with no time field, or one that cannot be parsed, keeps Long.MIN_VALUE, so the
			// range check below skips it.
			long timePlot = Long.MIN_VALUE;
			if (xyLine != null && xyLine.length >= 1) {
				timePlot = createTime(xyLine[0]);
			}
			// A missing or unparsable value stays NaN, and NaN is still stored for the sample.
			double value = Double.NaN;
			if (xyLine != null && xyLine.length >= 2) {
				try {
					value = Double.valueOf(xyLine[1]).doubleValue();
				} catch (NumberFormatException nfe) {
					System.out.println("Invalid plot: "+timePlots[i]);
				}
			}
			if (timePlot < lowerTime || timePlot > upperTime) continue;
			
			// Store only in sample values range, labels are overwritten.
			int sample = (int) Math.round((timePlot - lowerTime) / (timeScale * 1000));
			try {
				setSampleValue(series, sample, value);
				String labelText = dateFormat.format(new Date(timePlot));
				// constructLabel prints this text for the sample whether or not auto labels are
				// on.
				timeLabels[sample] = new String(labelText);
				// assign the sample label right scale time information.
				if (autoTimeLabelsOn) setSampleLabel(sample, labelText);
			} catch (IllegalArgumentException iae) {
				// skip, not within bounds
			}
			if (autoTimeLabelsOn) {
			  // One position is recorded per in-range plot, including plots whose value could not
			  // be stored, so the same sample can appear more than once.
			  gridLines[gridLineCount++] = sample;
			}
		}
	}
	
	/**
	 * Set time labels on the time scale axis. Labels must be within the
	 * upper and lower time bounds.
	 * 
	 * @param timeLabels an array of time labels, in flat text format of 
	 *  {@link java.text.SimpleDateFormat SimpleDateFormat}
	 */
	public void setTimeLabels(String[] timeLabels)
	{
		if (timeLabels != null && timeLabels.length > 0) {
			if (timeLabels != null && gridLines.length < gridLineCount + timeLabels.length) {
				double[] newGridLines = new double[gridLineCount + timeLabels.length + 1000];
				System.arraycopy(gridLines, 0, newGridLines, 0, gridLines.length);
				gridLines = newGridLines;
			}

			for (int i=0; i < timeLabels.length; i++) {
				if (timeLabels[i] == null) continue;
				long timePlot = createTime(timeLabels[i]);
				if (timePlot < lowerTime || timePlot > upperTime) continue;
		
				// Uses the same rounding as setTimePlots, so a label lands on the sample its time
				// maps to.
				int sample = (int) Math.round((timePlot - lowerTime) / (timeScale * 1000));
				try {
					setSampleLabel(sample, dateFormat.format(new Date(timePlot)));
				} catch (IllegalArgumentException iae) {
					// skip, not within bounds
				}
			  // Recorded even when the label could not be set.
			  gridLines[gridLineCount++] = sample;
			}
		}
	}

	/**
	 * Print default grid lines on the axis in the time boundaries
	 * according to plotted labels, if any.
	 *
	 * @param on <code>true</code> to turn on default grid lines from the 
	 *  labels
	 */
	public void setDefaultGridLinesOn(boolean on)
	{
	  if (on) {
			// Only the first gridLineCount recorded positions are passed to the base chart as grid
			// lines.
			for (int i=0; i < gridLines.length && i < gridLineCount; i++) {
			  setGridLine(i, gridLines[i]);
			}
	  } else {
	    // Null clears all grid lines in the base chart.
	    setGridLines(null);
	  }
	}

	/**
	 * Parse time by format input, using the parser locale, for text. Take
	 * special care if we happen to have milliseconds, which the parser
	 * cannot handle. Text that cannot be parsed is reported; it and empty text yield
	 * Long.MIN_VALUE.
	 * 
	 * @return time in Epoch Milliseconds since January 1, 1970
	 */
	long createTime(String timeText)
	{
		long timePlot = Long.MIN_VALUE;
		String inputPattern = dateParser.toPattern();
		if (timeText != null && timeText.length() > 0 && 
			inputPattern != null && inputPattern.trim().equalsIgnoreCase("ms")) {
			try {
				timePlot = Long.parseLong(timeText);
			} catch (NumberFormatException nfe) {
				System.out.println("Invalid milliseconds time: "+timeText);
			}
		} else if (timeText != null && timeText.trim().length() > 0 &&
			dateParser != null) {
			try {
				Date d = dateParser.parse(timeText.trim());
				if (d != null) timePlot = d.getTime();
			} catch (ParseException pe) {
				System.out.println("Invalid date and time pattern match: "+
					timeText+" "+dateParser.toPattern());
			}
		}
		return timePlot;
	}
	
	/**
	 * Compute and set labels. Label 0 gets lowerTime, the following
	 * labels step evenly over the time range.
	 */
	private void setTimeLabels()
	{
		int sampleCount = getSampleCount();
		double step = (double)(upperTime - lowerTime) / sampleCount;
		double r = lowerTime;
		for (int i=0; i < sampleCount; i++) {
			setSampleLabel(i, createTimeLabel(Math.round(r)));
			r += step;
		}
	}
	
	/**
	 * Output pattern format used instead of input pattern format
	 * by default.
	 * 
	 * @return label
	 */
	private String createTimeLabel(long time)
	{
		String label = "";
		try {
			label = dateFormat.format(new Date(time));
		} catch (IllegalArgumentException iae) {
			// Falls back to Date.toString when the output format rejects the value.
			label = new Date(time).toString();
		}
		return label;
	}
	
	/**
	 * Create a label for the sample using the input pattern format.
	 *
	 * @param sample the axis unit
	 * @return label 
	 */
	public String createTimeLabelBySample(int sample)
	{

		// The product is rounded as in setTimePlots. For example, sample 5 with a scale of 2.0 and
		// lowerTime 1000 gives 11000 ms.
		long time = Math.round(sample * timeScale * 1000) + lowerTime;
		String label = "";
		try {
			// This uses the input parser's pattern, not the output format; "ms" is plain
			// milliseconds, as in createTime.
			label = dateParser.toPattern().trim().equalsIgnoreCase("ms") ? Long.toString(time) : dateParser.format(new Date(time));
		} catch (IllegalArgumentException iae) {
			label = new Date(time).toString();
		}
		return label;
	}

	/**
	 * Create a label for the sample and series.
	 * 
	 * @param series series index
	 * @param sample sample index
	 * @param isSample true to allow the series label in the label
	 * @param position the label style to construct the label for
	 */ 
	protected String constructLabel(int series, int sample, 
		boolean isSample, int position)
	{
		if (series < 0 || series >= getSeriesCount() ||
			sample < 0 || sample >= getSampleCount()) {
			return "";
		}

		// The series label is printed only for sample labels whose series label style equals the
		// requested position.
		boolean printSeries = isSample && isSeriesLabelsOn() &&
			getSeriesLabelStyle() == position;

		// a floating sample label is handled like one below
		int sampleStyle = getSampleLabelStyle();
		if (getSampleLabelStyle() == FLOATING) {
			sampleStyle = BELOW;
	  }
		boolean printSample = isSampleLabelsOn() && sampleStyle == position;

		// value labels visible ?
		boolean printValue = isValueLabelsOn(series) &&
			getValueLabelStyle() == position;

		// construct the label and value into one string, separated
		// by our peculiar :-more than one label present-:
		String separatorText = 
			(position == BELOW ? " : " : ":"); 
		String label = "";
		
		if (printSeries) {
			String text = getSeriesLabel(series);
			if (text != null) {
				label += text;
				if (!text.endsWith("\n") && printSample) {
					if (timeLabels != null && sample < timeLabels.length && timeLabels[sample] != null) {
						label += separatorText; // formatted label
					}
				}
			}
		}
		// Sample text comes from the time labels stored by setTimePlots, not from the base chart's
		// sample labels.
		if (printSample && timeLabels != null && sample < timeLabels.length && timeLabels[sample] != null) {
			label += timeLabels[sample].toString();
		}
		if (printValue) {
			String prefix = getLabel("valueLabelPrefix_"+series);
			if (prefix == null) prefix = getLabel("valueLabelPrefix");
			String postfix = getLabel("valueLabelPostfix_"+series);
			if (postfix == null) postfix = getLabel("valueLabelPostfix");

			if (label.length() > 0) {
				String text = 
					formatNumber(getSampleValue(series, sample), getSampleDecimalCount(series));
				if (prefix != null) text = prefix+text;
				if (postfix != null) text = text+postfix;
				// No separator is added across a line break.
				if (label.endsWith("\n") || text.startsWith("\n")) {
					label += text;
				} else {
					label += separatorText + text;
				}
			} else {
				String text = 
					formatNumber(getSampleValue(series, sample), getSampleDecimalCount(series));
				if (prefix != null) text = prefix+text;
				if (postfix != null) text = text+postfix;
				label += text;
			}
		}
		return label;
	}
}
