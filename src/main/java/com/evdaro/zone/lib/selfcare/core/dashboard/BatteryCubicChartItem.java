/*
 * Plots battery level as a cubic line chart with two lines: readings from the last 24 hours, and
 * per-hour averages over every stored reading. onCreate asks ResultsController to load the ordered
 * results for test case "903", and getCubicChart later reads that same ordered container, so the
 * load has to come first. Both helpers place points on one hour axis measured from today's
 * midnight: yesterday is negative, today runs from 0 to 24, and the axis labels span -24 to 31.
 * getCubicChart sets the visible window, the pan and zoom limits and the labels. It falls back to
 * the factory's chart without data when either line is null or empty.
 */
package com.evdaro.zone.lib.selfcare.core.dashboard;

import android.graphics.Color;
import android.os.Bundle;

import com.evdaro.zone.lib.core.DisplayableActivity;
import com.evdaro.zone.lib.core.data.Item;
import com.evdaro.zone.lib.core.data.Page;
import com.evdaro.zone.lib.selfcare.core.art.ChartDataPoint;
import com.evdaro.zone.lib.selfcare.core.art.ChartDataRange;
import com.evdaro.zone.lib.selfcare.core.art.CubeLineChartData;
import com.evdaro.zone.lib.selfcare.core.art.GraphicalViewFactory;
import com.evdaro.zone.lib.selfcare.core.data.BatterySnapshot;
import com.evdaro.zone.lib.selfcare.core.data.ResultsController;
import com.evdaro.zone.lib.selfcare.core.testcases.TestCase903;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.apache.log4j.Logger;

public class BatteryCubicChartItem extends SelfCareChartItem {
	
	public static final String TEMPLATE_TYPE = "battery_chart_template";	
	private static Logger log = Logger.getLogger(BatteryCubicChartItem.class);
	private static boolean doneOnce = false;

	public BatteryCubicChartItem(Page page, Item item) {
		super(page, item);
	}

	@Override
	public void onCreate(DisplayableActivity context, Bundle savedInstanceState) {
		super.onCreate(context, savedInstanceState);
		context.addToLifecycle(this);		
		// Loads the ordered "903" results that getCubicChart later reads through
		// getOrderedResultContainer.
		ResultsController.getInstance().readOrderedResults(context, "903");		
	}

	@Override
	protected GraphicalView getPieChart(Item item) {
		// This item draws only the cubic chart.
		return null;
	}

	@Override
	protected GraphicalView getCubicChart(Item item) {
		
		DisplayableActivity context = getContext();
		GraphicalViewFactory cubicChart = new GraphicalViewFactory();
		CubeLineChartData chartData = new CubeLineChartData(
				"Power Usage Chart",
				"Display power usage and trends");
		double minX;
		double maxX;
		double minY = 0;
		double[] panLimit;
		LinkedHashMap<String,ResultsController.ResultsContainer> results = ResultsController.getInstance().getOrderedResultContainer();
		// One timestamp is shared by both helpers and the date labels, so "now" is the same for
		// the 24-hour cutoff and the day labels.
		long currMillis = System.currentTimeMillis();
		
		// Line order matters: colors and styles are later given as arrays indexed in the same
		// order as these addLine calls.
		ArrayList<ChartDataPoint> currentLine = getCurrentDataPoints(results,currMillis);
		chartData.addLine("Current Power Usage        ", currentLine);
		
		ArrayList<ChartDataPoint> trendLine = getTrendDataPoints(results,currMillis);		
		chartData.addLine("Historical Power Usage", trendLine);

		// Yellow goes to the current line and blue to the historical line, following the addLine
		// order above.
		chartData.setColors(new int[] { Color.rgb(255, 255, 0),
				Color.rgb(28, 148, 195)});
		chartData.setStyles(new PointStyle[] { PointStyle.POINT,
				PointStyle.POINT});
		chartData.setTitleX("");
		chartData.setTitleY("Battery Level (%)");
		
		// get current time information
		Calendar calendar = GregorianCalendar.getInstance();

		calendar.setTimeInMillis(currMillis);
		// The current hour places the visible window; the month/day strings label the three
		// midnights and the two noons.
		int currHr = calendar.get(java.util.Calendar.HOUR_OF_DAY);
		String currMonthDay = (calendar.get(Calendar.MONTH) + 1)+"/"+calendar.get(Calendar.DAY_OF_MONTH);
		// calendar minus 24 hours (subtract 24*60*60*1000 milliseconds)
		long yesterdayMillis = currMillis - (24L*60L*60L*1000L);
		calendar.setTimeInMillis(yesterdayMillis);
		String yesterdayMonthDay = (calendar.get(Calendar.MONTH) + 1)+"/"+calendar.get(Calendar.DAY_OF_MONTH);
		// calendar plus 24 hours (add 24*60*60*1000 milliseconds)
		long tomorrowMillis = currMillis + (24L*60L*60L*1000L);
		calendar.setTimeInMillis(tomorrowMillis);
		String tomorrowMonthDay = (calendar.get(Calendar.MONTH) + 1)+"/"+calendar.get(Calendar.DAY_OF_MONTH);
		
		// Both helpers always return at least one point, so each range has a minimum and a maximum
		// to read.
		ChartDataRange currRanges = new ChartDataRange(currentLine);
		ChartDataRange trendRanges = new ChartDataRange(trendLine);
		double rangeMinX = currRanges.getMinValX();
		double rangeMaxX = currRanges.getMaxValX();
		double trendMinX = trendRanges.getMinValX();
		double trendMaxX = trendRanges.getMaxValX();

		// set minimum X value to display in the viewscreen
		// visible range covers a subset of the available data 
		// pan limits cover the full range of the chart
		// put focus on 'hours ago' data
		int periodSize = 8;	
		int startOffset = 6;
		// The window starts six hours before the current hour unless the data begins later. With
		// currHr 15, timeOffset is 9: if the earliest current point is -3 then minX is 9, and if
		// it is 11.5 then minX is 11.5.
		int timeOffset = currHr-startOffset;
		if (timeOffset > rangeMinX) {
			minX = (double)timeOffset;
		} else {
			minX = rangeMinX;
		}
		
		// set maximum X value to display in the viewscreen
		
		if ((minX+periodSize) > 24.0) {
			maxX = 24;
		} else {
			maxX = minX + periodSize;
		}
		
		// minY = 0
		minY = 0.0;
		
		// set minimum X value for the pan limits
		double minPanX = (rangeMinX < trendMinX) ? trendMinX : rangeMinX;

		chartData.setMinX(minX);
		chartData.setMaxX(maxX);
		chartData.setMinY(minY);
		chartData.setMaxY(110);
				
		chartData.setZoomButtonsVisible(false);
				
		// set the pan limits to include all possible data
		panLimit = new double[] {minPanX, 25.0, 0.0, 110.0};
		chartData.setPanLimits(panLimit);
		chartData.setZoomLimits(panLimit);
						
		log.debug("getCubicChart - current line size ["+currentLine.size()+"] - trend line size ["+trendLine.size()+"]");
		log.debug("getCubicChart - current range min x ["+rangeMinX+"] - range max x ["+rangeMaxX+"] - trend min x ["+trendMinX+"]");
		log.debug("getCubicChart - visible min x ["+minX+"] - max x ["+maxX+"] - pan min x ["+minPanX+"]");

		int i;
		int j;
		double timePeriod;
		String timePeriodLabel;
		
		// X -24 is yesterday's midnight; each later whole hour gets a label built from the hour
		// index and an am/pm suffix.
		timePeriod = -24.0;
		timePeriodLabel = "Midnight\n" + yesterdayMonthDay;
		chartData.addAxisLabelX(timePeriod,timePeriodLabel);
		j=1;
		// start at -23.0 until -12.0 (am: 1 - 11)
		for (i=-23;i>-12;i++) {
		    timePeriod = (double) i;
			timePeriodLabel = "" + j++ + "am";
			chartData.addAxisLabelX(timePeriod,timePeriodLabel);
		}
		timePeriod = -12.0;
		timePeriodLabel = "Noon\n" + yesterdayMonthDay;
		chartData.addAxisLabelX(timePeriod,timePeriodLabel);
		j=1;
		// start at -11.0 until 0 (pm: 1 - 11)
		for (i=-11;i<0;i++) {
		    timePeriod = (double) i;
			timePeriodLabel = "" + j++ + "pm";
			chartData.addAxisLabelX(timePeriod,timePeriodLabel);
		}
		timePeriod = 0.0;
		timePeriodLabel = "Midnight\n" + currMonthDay;
		chartData.addAxisLabelX(timePeriod,timePeriodLabel);
		// start at 1.0 until 12.0 (am: 1 - 11)
		for (j=1;j<12;j++) {
			i = j;
			timePeriod = (double) i;
			timePeriodLabel = "" + j + "am";
			chartData.addAxisLabelX(timePeriod,timePeriodLabel);
		}
		timePeriod = 12.0;
		timePeriodLabel = "Noon\n" + currMonthDay;
		chartData.addAxisLabelX(timePeriod,timePeriodLabel);		
		// start at 13.0 until 24.0 (pm: 1 - 11)
		j=1;
		// Today afternoon: X 13 to 23 are labelled 1pm to 11pm.
		for (i=13;i<24;i++) {
		    timePeriod = (double) i;
			timePeriodLabel = "" + j++ + "pm";
			chartData.addAxisLabelX(timePeriod,timePeriodLabel);
		}
		timePeriod = 24.0;
		timePeriodLabel = "Midnight\n" + tomorrowMonthDay;
		chartData.addAxisLabelX(timePeriod,timePeriodLabel);		
		// start at 25.0 until 31 (am: 1 - 7)
		j=1;
		// X 25 to 31 are labelled 1am to 7am of the following day.
		for (i=25;i<32;i++) {
		    timePeriod = (double) i;
			timePeriodLabel = "" + j++ + "am";
			chartData.addAxisLabelX(timePeriod,timePeriodLabel);
		}
		GraphicalView cubicChartView = null;
		// An absent or empty line would leave nothing to plot, so the factory's chart without data
		// is used instead of chartData.
		if (currentLine == null || currentLine.size() <= 0 || trendLine == null || trendLine.size() <= 0) {
			cubicChartView = cubicChart.getCubicChart(context);
		} else {
			cubicChartView = cubicChart.getCubicChart(context, chartData);
		}
		
		return cubicChartView;
	}	
	
	/**
	 * Turns each result into a point whose X is the reading's time on the shared hour axis and
	 * whose Y is the battery percent. Only readings newer than currMillis minus 24 hours are kept.
	 * Dates are compared as year*1000 + day-of-year: for example, day 45 against day 44 gives a
	 * difference of 1, which marks "yesterday".
	 */
	public ArrayList<ChartDataPoint> getCurrentDataPoints(LinkedHashMap<String,ResultsController.ResultsContainer> results,long currMillis) {
		
		ArrayList<ChartDataPoint> dpList = new ArrayList<ChartDataPoint>();
		ChartDataPoint dp;
		// subtract 24 hours from the current time milliseconds
		long yesterdayMillis = currMillis - (24L*60L*60L*1000L);
		BatterySnapshot snapshot;		
		double battYearDay;
		double currYearDay;
		int currDay;
		int day;
		int hr;
		int min;
		double timePoint;
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTimeInMillis(currMillis);
		// currDay is used only in the log message for readings that are out of bounds.
		currYearDay = (1000 * calendar.get(Calendar.YEAR)) + calendar.get(Calendar.DAY_OF_YEAR);
		currDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		if (results != null && !results.isEmpty()) {
			log.debug("getCurrentDataPoints - found "+ results.size() +" battery test case (903) result item(s)");
			long batteryMillis;
			ResultsController.ResultsContainer rc;
			Iterator<Map.Entry<String,ResultsController.ResultsContainer>> it = results.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry<String,ResultsController.ResultsContainer> pairs = it.next();
		        rc = pairs.getValue();
		        if (rc != null) {
		        	snapshot = new BatterySnapshot(rc.getResult());
		        	dp = new ChartDataPoint();
		        	// The snapshot's own update time is preferred; a value of zero or less falls
		        	// back to the time the test case ran.
		        	batteryMillis = snapshot.getLastUpdateTs();
		        	// if the last update timestamp does not exist, then use the test case run timestamp
		        	if (batteryMillis <= 0) {
		        		batteryMillis = rc.getTime();
		        	}
		        	// only capture those battery snapshots from the last 24 hours
		        	// ignore older results
		        	if (batteryMillis > yesterdayMillis) {
						calendar.setTimeInMillis(batteryMillis);

						// create a ChartDataPoint record to plot on the y axis
						// the value is the current battery level percent
						// the x value is the hour+minute, minus 24 for snapshots from yesterday (so that they map to negative values)
						
						// keep the year: year * 1000 plus day-of-year
						battYearDay = (1000 * calendar.get(Calendar.YEAR)) + calendar.get(Calendar.DAY_OF_YEAR);						
						
						day = calendar.get(Calendar.DAY_OF_YEAR);
						hr = calendar.get(java.util.Calendar.HOUR_OF_DAY);
						min = calendar.get(Calendar.MINUTE);
						if (battYearDay != currYearDay) {
							// if delta is one day, map to a negative time point
							if ((currYearDay - battYearDay) == 1) {
								// Yesterday at 18:30 gives 24-18 = 6, minus 0.5 = 5.5, negated to
								// -5.5, which is 5.5 hours before today's midnight.
								timePoint = ((double) (24-hr)) - (((double) min) / 60d);
								timePoint = (-1 * timePoint);
								log.debug("getCurrentDataPoints() - battery timepoint/snapshot.pct ["+timePoint+" / "+snapshot.getPercentAsFloat()+"]");
								dp.setValueX(timePoint);
								dp.setValueY(snapshot.getPercentAsFloat());
								dp.setPointTime(batteryMillis);
								dpList.add(dp);
							} else {
								log.debug("getCurrentDataPoints() - battery snapshot falls outside boundary day / curr day  ["+day+" / "+currDay+"]");								
							}
						} else {
							// Today at 9:45 maps to 9 + 45/60 = 9.75.
							timePoint = ((double) hr) + (((double) min) / 60d);
							log.debug("getCurrentDataPoints() - battery timepoint/snapshot.pct ["+timePoint+" / "+snapshot.getPercentAsFloat()+"]");
							dp.setValueX(timePoint);
							dp.setValueY(snapshot.getPercentAsFloat());
							dp.setPointTime(batteryMillis);
							dpList.add(dp);
						}
					}
		        }
		    }
		} else {
			log.debug("getCurrentDataPoints - no battery test case (903) results found");
		}
		// When no reading qualifies, a single point at the origin keeps the list non-empty for
		// ChartDataRange and the axes.
		if (dpList.size() <= 0) {
			dp = new ChartDataPoint();
			// add an initial data point so that the axes still generate an expected range
			dp.setValueX(0.0);
			dp.setValueY(0.0);
			dpList.add(dp);
		}
		return dpList;
	}
	
	
	/**
	 * Buckets all stored results into 24 hourly slots by run time, with no age cutoff, then
	 * averages each slot. Slots later than the current hour are treated as yesterday and slots up
	 * to it as today, so at most 24 points come back. Each result uses only rc.getTime(), not the
	 * snapshot's update time.
	 */
	public ArrayList<ChartDataPoint> getTrendDataPoints(LinkedHashMap<String,ResultsController.ResultsContainer> results,long currMillis) {
		ArrayList<ChartDataPoint> dpList = new ArrayList<ChartDataPoint>();
		ChartDataPoint dp;
		
		// +/-24hrs of data points
		final int TWENTYFOUR_HOURS = 24;
		final int ONE_HOUR = 1;
		final int MINUTES_SEGMENT = 30;
		int hourSlot;
		double timeSlot;
		int currHr;
		int hr;
		int min;
		// The parallel arrays are indexed by hour slot 0 to 23; the Neg arrays hold yesterday's
		// slots and the Pos arrays hold today's.
		double sumPos[] = new double[TWENTYFOUR_HOURS];
		double sumNeg[] = new double[TWENTYFOUR_HOURS];
		int countPos[] = new int[TWENTYFOUR_HOURS];
		int countNeg[] = new int[TWENTYFOUR_HOURS];
		int count = 0;
		BatterySnapshot snapshot;
		double batteryLevel;
		long batteryMillis;		
		
		for (int i=0;i<TWENTYFOUR_HOURS;i++) {
			sumPos[i] = 0.0;
			countPos[i] = 0;
			sumNeg[i] = 0.0;
			countNeg[i] = 0;
		}
		
		if (results != null && !results.isEmpty()) {
			log.debug("getTrendDataPoints - found "+ results.size() +" battery test case (903) result item(s)");
			ResultsController.ResultsContainer rc;
			Iterator<Map.Entry<String,ResultsController.ResultsContainer>> it = results.entrySet().iterator();
			Calendar calendar = GregorianCalendar.getInstance();
			// currHr is read from the clock at call time, not from currMillis.
			currHr = calendar.get(java.util.Calendar.HOUR_OF_DAY);
		    while (it.hasNext()) {
		        Map.Entry<String,ResultsController.ResultsContainer> pairs = it.next();
		        rc = pairs.getValue();
		        if (rc != null) {
		        	snapshot = new BatterySnapshot(rc.getResult());
		        	batteryMillis = rc.getTime();
		        	if (batteryMillis >= 0) {
		        		count++;
		        		calendar.setTimeInMillis(batteryMillis);
		        		hr = calendar.get(java.util.Calendar.HOUR_OF_DAY);
						min = calendar.get(Calendar.MINUTE);
						batteryLevel = snapshot.getPercentAsFloat();
						log.debug("getTrendDataPoints() - battery hr.min/snapshot.pct ["+hr+"."+min+" / "+batteryLevel+"]");
						// Minutes above 30 round up to the next hour: 10:40 goes into slot 11,
						// 10:30 stays in slot 10, and 23:45 wraps to slot 0.
						if (min > MINUTES_SEGMENT) {
							// round up because minutes > 30 so add another hour
							hourSlot = (hr == (TWENTYFOUR_HOURS-1)) ? 0 : (hr + ONE_HOUR);
						} else {
							hourSlot = hr;
						}
						// With currHr 14, slot 17 is later than now, so it is counted as
						// yesterday; slot 10 is counted as today.
						if (hourSlot > currHr) {
							// slots later than the current hour belong to yesterday
							sumNeg[hourSlot] += batteryLevel;
							countNeg[hourSlot] += 1;
						} else {
							// slots up to the current hour belong to today
							sumPos[hourSlot] += batteryLevel;
							countPos[hourSlot] += 1;
						}
		        	}
		        }
		    }
		    // count is nonzero only when at least one result had a run time of zero or more.
		    if (count > 0) {
			    // calculate the average value per hour
				for (hr=0;hr<24;hr++) {
					if (countNeg[hr] > 0) {
						dp = new ChartDataPoint();
						// Yesterday's slot 17 maps to X -(24-17) = -7; readings of 80 and 90 in
						// that slot average to 85.
						timeSlot = ((double)(TWENTYFOUR_HOURS-hr)*-1);
						log.debug("getTrendDataPoints() - yesterday time slot ["+timeSlot+"] - slot sum ["+sumNeg[hr]+"] - slot count ["+countNeg[hr]+"] - sum/count value ["+(sumNeg[hr]/((double)countNeg[hr]))+"]");
						dp.setValueX(timeSlot);
						dp.setValueY(sumNeg[hr]/((double)countNeg[hr]));
						dpList.add(dp);
					}
					if (countPos[hr] > 0) {
						dp = new ChartDataPoint();
						// Today's slots keep their hour as X: slot 10 plots at 10.
						timeSlot = (double)hr;
						log.debug("getTrendDataPoints() - today time slot ["+timeSlot+"] - slot sum ["+sumPos[hr]+"] - slot count ["+countPos[hr]+"] - sum/count value ["+(sumPos[hr]/((double)countPos[hr]))+"]");
						dp.setValueX(timeSlot);
						dp.setValueY(sumPos[hr]/((double)countPos[hr]));
						dpList.add(dp);
					}
				}
		    }
		} else {
			log.debug("getTrendDataPoints - no battery test case (903) results found");
		}
		// When no slot received a reading, the origin point keeps the list non-empty, as in
		// getCurrentDataPoints.
		if (dpList.size() <= 0) {
			dp = new ChartDataPoint();
			// add an initial data point so that the axes still generate an expected range
			dp.setValueX(0.0);
			dp.setValueY(0.0);
			dpList.add(dp);
		}
		return dpList;
	}
	
	/**
	 * Builds a made-up battery curve of one point per hour from currHour-24 to currHour inclusive,
	 * so 25 points. Each Y comes from TestCase903.generateMockupBatteryLevel applied to the
	 * previous level, so the curve is a chain starting from startLevel. For currHour 10 the X
	 * values fall in [-14, -13) up to [10, 11).
	 */
	public ArrayList<ChartDataPoint> generateMockupChartDay(int currHour, double startLevel, int variancePct) {
		
		Random rnd = new Random();
		ArrayList<ChartDataPoint> dpList = new ArrayList<ChartDataPoint>();
		
		ChartDataPoint dp;
		double timePoint;
		double rndMin;
		double levelPct;
		double prevLevel;
		// +/-24hrs of data points
		final int HOURS_IN_DAY = 24;
		int startHour = currHour - HOURS_IN_DAY;
		
		log.debug("generateMockupChartDay - for hour ["+currHour+"] and variancePct ["+variancePct+"]");
		
		// An hour outside 0 to 23 returns the empty list without generating anything.
		if ((currHour < 0) || (currHour >= HOURS_IN_DAY)) {
			// illegal hour value
			return dpList;
		}
		// A starting level outside 0 to 100 is reset to 50.
		if ((startLevel < 0d) || (startLevel > 100d)) {
			startLevel = 50d;
		}
		if ((variancePct >= 1) && (variancePct <= 50)) {
			// variance is specified as a percent integer between 1 and 50
			double variance = ((double)variancePct)/100d;
		}
		
		// start at the starting level 24 hours before the current hour
		prevLevel = startLevel;
		// Each point carries forward into prevLevel, so every level depends on the one generated
		// just before it.
		for (int hr=startHour;hr<=currHour;hr++) {
			dp = new ChartDataPoint();
			// time points have fractions randomly between 0 and 1
			rndMin = rnd.nextDouble();
			timePoint = (double)hr + rndMin;
			levelPct = TestCase903.generateMockupBatteryLevel(prevLevel,variancePct);
			log.debug("generateMockupChartDay - battery timepoint/snapshot.pct ["+timePoint+" / "+levelPct+"]");
			dp.setValueX(timePoint);
			dp.setValueY(levelPct);
			dp.setPointTime(currHour);
			dpList.add(dp);
			prevLevel = levelPct;
		}
		return dpList;
	}
	
}
