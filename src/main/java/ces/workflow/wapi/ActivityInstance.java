/*
 * Getter-only view of an activity instance: its process instance, package and version, performers,
 * status, deadline and timestamps, plus the attribute lookups it inherits from IAttribute.
 */
package ces.workflow.wapi;

import java.util.Date;

public interface ActivityInstance extends IAttribute {
	public long getProcessInstanceId();

	public Date getDeadline();

	public String getPerformerIds();

	public String getActivityId();

	public long getId();

	public String getPackageId();

	public String getPackageVersion();

	public String getProcessId();

	public int getStatus();

	public Date getCreatedTime();

	public Date getCompletedTime();
}
