/*
 * Getter-only interface for a logged action: its ids, the performer, the action type, name and
 * time, and a note.
 */
package ces.workflow.wapi;

import java.util.Date;

public interface ActionLog {
	public long getId();

	public String getProcessId();

	public String getActivityId();

	public String getPerformerId();

	public int getActionType();

	public Date getActionTime();

	public String getActionName();

	public String getNote();

	public long getProcessInstanceId();

	public long getActivityInstanceId();

}
