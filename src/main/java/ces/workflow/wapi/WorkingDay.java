package ces.workflow.wapi;

public abstract interface WorkingDay {

	public abstract long getId();

	public abstract int getYear();

	public abstract int getMonth();

	public abstract int getDay();

	public abstract int getWeek();

	public abstract int getOrderNo();

	public abstract int getType();
	 
	public abstract int getIsWorkingDay();
}
