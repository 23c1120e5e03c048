/*
 * Exposes an activity-instance row through the InstanceBean helpers, which also receive the
 * process instance's relevant data as the attribute map; CoflowEngine.activityInstance builds it
 * that way.
 */
package ces.workflow.core.engine.runtime;

import ces.workflow.wapi.ActivityInstance;

import java.util.Date;
import java.util.Map;

/**
 * A row of T_WF_ACTIVITY_INSTANCE.
 */
public class ActivityInstanceImpl extends InstanceBean implements ActivityInstance {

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
}
