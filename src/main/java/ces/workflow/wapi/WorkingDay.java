/*
 * Read-only view of a calendar day's date parts, order, type and working-day flag.
 */
package ces.workflow.wapi;

public interface WorkingDay {

	public long getId();

	public int getYear();

	public int getMonth();

	public int getDay();

	public int getWeek();

	public int getOrderNo();

	public int getType();
	 
	public int getIsWorkingDay();
}
