/*
 * Exposes one action-log row, passed in as a column map, through the RowBean helpers. text reads
 * the string columns and number reads the id columns and ACTION_TYPE, which is narrowed to int.
 * date reads ACTION_TIME. The row goes to RowBean with null as its second argument.
 */
package ces.workflow.core.engine.runtime;

import ces.workflow.wapi.ActionLog;

import java.util.Date;
import java.util.Map;

/**
 * A row of T_WF_ACTION_LOG.
 */
public class ActionLogImpl extends RowBean implements ActionLog {

	public ActionLogImpl(Map row) {
		super(row, null);
	}

	public long getId() {
		return number("ID");
	}

	public String getProcessId() {
		return text("PROCESS_ID");
	}

	public String getActivityId() {
		return text("ACTIVITY_ID");
	}

	public String getPerformerId() {
		return text("PERFORMER_ID");
	}

	public int getActionType() {
		return (int) number("ACTION_TYPE");
	}

	public Date getActionTime() {
		return date("ACTION_TIME");
	}

	public String getActionName() {
		return text("ACTION_NAME");
	}

	public String getNote() {
		return text("NOTE");
	}

	public long getProcessInstanceId() {
		return number("PROCESS_INSTANCE_ID");
	}

	public long getActivityInstanceId() {
		return number("ACTIVITY_INSTANCE_ID");
	}
}
