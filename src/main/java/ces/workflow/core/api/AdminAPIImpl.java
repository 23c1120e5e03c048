/*
 * Admin operations, each passed straight to a CoflowEngine that the factory builds when the object
 * is constructed. Abort, suspend and resume pass the caller's operatorId to the engine. Delete,
 * deadline, message and working-day calls pass the userId fixed at construction instead. The three
 * setWorkingDay forms all call setHoliday. They name year, month and day, or year and month, or
 * the month alone, with null for each level left out.
 */
package ces.workflow.core.api;

import ces.workflow.core.engine.runtime.CoflowEngine;
import ces.workflow.util.QueryExpress;
import ces.workflow.util.WFDBException;
import ces.workflow.util.WorkflowFactory;
import ces.workflow.wapi.ActionLog;
import ces.workflow.wapi.AdminAPI;
import ces.workflow.wapi.ProcessInstance;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.WFFilter;
import ces.workflow.wapi.WorkingDay;

import java.util.Calendar;
import java.util.Date;

/**
 * AdminAPI over the same CoflowEngine as ClientAPIImpl; the operator id, where a call names one, is
 * the performer of its log row. Months are 1 to 12.
 */
public class AdminAPIImpl implements AdminAPI {
	private final String userId;

	/**
	 * The engine class comes from the factory's configured name, so each AdminAPIImpl gets its own
	 * engine object; the cast throws ClassCastException if that class is not a CoflowEngine.
	 */
	private final CoflowEngine engine = (CoflowEngine) WorkflowFactory.newInstance(WorkflowFactory
			.getWorkflowEngineClassName());

	public AdminAPIImpl(String userId) {
		this.userId = userId;
	}

	public ProcessInstance getProcessInstance(long processInstanceId) throws WFException {
		return engine.getProcessInstance(processInstanceId);
	}

	public ProcessInstance[] listProcessInstances(WFFilter filter) throws WFException {
		return engine.listProcessInstances(filter);
	}

	public void abortProcessInstance(long processInstanceId, String operatorId) throws WFException {
		// The operatorId argument, not this object's userId, goes to the engine as the acting
		// user, with a null summary.
		engine.abort(operatorId, processInstanceId, null);
	}

	public void suspendProcessInstance(long processInstanceId, String operatorId) throws WFException {
		engine.suspend(operatorId, processInstanceId, null);
	}

	public void resumeProcessInstance(long processInstanceId, String operatorId) throws WFException {
		engine.resume(operatorId, processInstanceId, null);
	}

	public void deleteProcessInstance(long processInstanceId) throws WFException {
		// Unlike abort, suspend and resume, delete takes no operator and passes this object's
		// userId.
		engine.delete(userId, processInstanceId);
	}

	public ActionLog[] listActionLogs(long processInstanceId) throws WFException {
		// Shares one engine lookup with listActionLogsByActivity; the two differ only in the key
		// name passed along with the id.
		return engine.listActionLogs("PROCESS_INSTANCE_ID", processInstanceId);
	}

	public ActionLog[] listActionLogsByActivity(long activityInstanceId) throws WFException {
		return engine.listActionLogs("ACTIVITY_INSTANCE_ID", activityInstanceId);
	}

	public void resetDeadline(long activityInstanceId, Date deadline) throws WFException {
		engine.resetDeadline(userId, activityInstanceId, deadline);
	}

	public String monitor(long processInstanceId) throws WFException {
		return engine.monitor(processInstanceId);
	}

	public void sendMessage(long processInstanceId, String message) throws WFException {
		engine.note(userId, processInstanceId, "sendMessage", message);
	}

	public void setWorkingDay(Date day, boolean flag) throws WFException {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(day);
		// Calendar.MONTH counts from zero, so a date in March gives 2, sent as 3; year and day are
		// boxed because the engine takes nullable values for them, and the calendar uses the
		// default time zone.
		engine.setHoliday(userId, new Integer(calendar.get(Calendar.YEAR)), calendar.get(Calendar.MONTH) + 1, new Integer(
				calendar.get(Calendar.DAY_OF_MONTH)), flag);
	}

	public void setWorkingDay(int year, int month, boolean flag) throws WFException {
		// The day is null, so only the year and month are named.
		engine.setHoliday(userId, new Integer(year), month, null, flag);
	}

	public void setWorkingDay(int month, boolean flag) throws WFException {
		// Year and day are both null; only the month is given.
		engine.setHoliday(userId, null, month, null, flag);
	}

	public void unsetWorkingDay(long id) throws WFException {
		engine.unsetWorkingDay(userId, id);
	}

	public WorkingDay[] listWorkingDay(int start, int limit) throws WFException {
		return engine.listWorkingDays(start, limit);
	}

	public WorkingDay getWorkingDay(long id) throws WFException {
		return engine.getWorkingDay(id);
	}

	public void decreaseWorkingDayOrderNo(long id) throws WFException {
		// The step sign sets the direction: -1 here, +1 in increaseWorkingDayOrderNo.
		engine.moveWorkingDay(userId, id, -1);
	}

	public void increaseWorkingDayOrderNo(long id) throws WFException {
		engine.moveWorkingDay(userId, id, 1);
	}

	public ActionLog[] listActionLogs(WFFilter filter) throws WFException {
		return engine.listActionLogs(filter);
	}

	public int getTotalActionLog(QueryExpress queryExpress) throws WFDBException {
		// The table and key names are literals, and the query expression supplies the conditions.
		return engine.count("T_WF_ACTION_LOG", "PROCESS_INSTANCE_ID", queryExpress);
	}
}
