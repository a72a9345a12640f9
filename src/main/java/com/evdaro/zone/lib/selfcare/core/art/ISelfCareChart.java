package com.evdaro.zone.lib.selfcare.core.art;

/**
 * Name and description contract for charts; ChartData hides both constants.
 */
public interface ISelfCareChart {
	final static String NAME = "name";
	final static String DESC = "desc";

	/**
	 * Gets the name of the chart
	 * 
	 * @return the name of this chart
	 */
	public String getName();

	/**
	 * Gets the description of the charts contents
	 * 
	 * @return the description of this chart's content
	 */
	public String getDesc();

}
