/*
 * Value object holding a count for one activity of one process, as returned by
 * ClientAPI.listStatisticResults. There are no setters, so the values come only from the full
 * constructor.
 */
package ces.workflow.wapi;

public class StatisticResult
{
	private String packageId;
	private String processId;
	private String processName;
	private String activityId;
	private String activityName;
	private int count;

	/**
	 * Leaves every string null and count at 0, and nothing can change them afterwards.
	 */
	public StatisticResult()
	{
	}

	public StatisticResult(String packageId, String processId, String processName, String activityId,
			String activityName, int count)
	{
		super();
		this.packageId = packageId;
		this.processId = processId;
		this.processName = processName;
		this.activityId = activityId;
		this.activityName = activityName;
		this.count = count;
	}

	public String getActivityId()
	{
		return activityId;
	}

	public String getActivityName()
	{
		return activityName;
	}

	public int getCount()
	{
		return count;
	}

	public String getPackageId()
	{
		return packageId;
	}

	public String getProcessId()
	{
		return processId;
	}

	public String getProcessName()
	{
		return processName;
	}
}
