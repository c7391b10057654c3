/*
 * Carries a date filter as three strings that this class never parses or checks.
 */
package com.emc.flr.model;

/**
 * Date range filter for backup queries; start and end are "yyyy-MM-dd".
 */
public class DateFilter {

	/**
	 * The tests use on and after with only start set, and in with both start and end.
	 */
	private String condition;
	private String start;
	private String end;

	public DateFilter() {
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
