/*
 * Read-only view of a working-day row. Every getter narrows the stored number to int and reports 0
 * when the column is null.
 */
package ces.workflow.core.engine.runtime;

import ces.workflow.wapi.WorkingDay;

import java.util.Map;

/**
 * A row of T_WF_WORKING_DAY; month 1 to 12, week as Calendar.DAY_OF_WEEK (0 for a month).
 */
public class WorkingDayImpl extends RowBean implements WorkingDay {

	public WorkingDayImpl(Map row) {
		super(row, null);
	}

	public long getId() {
		return number("ID");
	}

	public int getYear() {
		return (int) number("WORKING_YEAR");
	}

	public int getMonth() {
		return (int) number("WORKING_MONTH");
	}

	public int getDay() {
		return (int) number("WORKING_DAY");
	}

	public int getWeek() {
		return (int) number("WEEK");
	}

	public int getOrderNo() {
		return (int) number("ORDER_NO");
	}

	public int getType() {
		return (int) number("TYPE");
	}

	/**
	 * Kept as an int, so it is not a boolean; a null column reads as 0, the same as a stored 0.
	 */
	public int getIsWorkingDay() {
		return (int) number("IS_WORKING_DAY");
	}
}
