package ces.workflow.core.engine.runtime;

import ces.workflow.wapi.ActivityInstance;

import java.util.Date;
import java.util.Map;

/**
 * A row of T_WF_ACTIVITY_INSTANCE.
 */
public class ActivityInstanceImpl extends RowBean implements ActivityInstance {

	public ActivityInstanceImpl(Map row, Map attributes) {
		super(row, attributes);
	}

	public long getProcessInstanceId() {
		return number("PROCESS_INSTANCE_ID");
	}

	public Date getDeadline() {
		return date("DEADLINE");
	}

	public String getPerformerIds() {
		return text("PERFORMER_IDS");
	}

	public String getActivityId() {
		return text("ACTIVITY_ID");
	}

	public long getId() {
		return number("ID");
	}

	public String getPackageId() {
		return text("PACKAGE_ID");
	}

	public String getPackageVersion() {
		return text("PACKAGE_VERSION");
	}

	public String getProcessId() {
		return text("PROCESS_ID");
	}

	public int getStatus() {
		return (int) number("STATUS");
	}

	public Date getCreatedTime() {
		return date("CREATED_TIME");
	}

	public Date getCompletedTime() {
		return date("COMPLETED_TIME");
	}
}
