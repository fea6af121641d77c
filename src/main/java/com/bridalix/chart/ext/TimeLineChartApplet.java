/*
 * Applet subclass whose constructor hands the string "time_line" to ChartApplet.
 */
package com.bridalix.chart.ext;

import com.bridalix.chart.ChartApplet;

public class TimeLineChartApplet extends ChartApplet
{
	public TimeLineChartApplet()
	{
		super("time_line");
	}
}
