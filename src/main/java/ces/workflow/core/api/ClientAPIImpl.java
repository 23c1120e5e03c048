/*
 * Client operations for one user, each passed to a CoflowEngine built from the factory's
 * configured class. The userId fixed at construction is the acting user for most calls; a few take
 * another user id as an extra argument. A WFContext held in the object goes to start, the
 * one-argument completeWorkitem and completeActivity. Set it through setWfContext or
 * getWfContext(true) before those calls, or they receive null. Several methods share one engine
 * call and differ only by a flag or constant: handBack for untread and sendOut, relate, unrelate
 * and related with UNIT_LINK, and cancelLend with a key name.
 */
package ces.workflow.core.api;

import ces.workflow.core.engine.runtime.CoflowEngine;
import ces.workflow.util.WorkflowFactory;
import ces.workflow.wapi.ActivityInstance;
import ces.workflow.wapi.AttributeInstance;
import ces.workflow.wapi.Authorization;
import ces.workflow.wapi.ClientAPI;
import ces.workflow.wapi.DelegaterInfo;
import ces.workflow.wapi.ProcessInstance;
import ces.workflow.wapi.StatisticResult;
import ces.workflow.wapi.SubStitute;
import ces.workflow.wapi.WFContext;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.WFFilter;
import ces.workflow.wapi.Workitem;
import ces.workflow.wapi.WorkingDay;

/**
 * ClientAPI of one user over CoflowEngine (or the WorkflowEngine that Coflow.xml names). Coflow hands
 * it out inside a WFTransactionProxy, so each call is one transaction.
 */
public class ClientAPIImpl implements ClientAPI {
	private final String userId;

	/**
	 * Built per object from the factory's class name; the cast fails if the configured engine is
	 * not a CoflowEngine.
	 */
	private final CoflowEngine engine = (CoflowEngine) WorkflowFactory.newInstance(WorkflowFactory
			.getWorkflowEngineClassName());

	/**
	 * Null until set or created through getWfContext(true); read by start, completeWorkitem(long)
	 * and completeActivity.
	 */
	private WFContext wfContext;

	public ClientAPIImpl(String userId) {
		this.userId = userId;
	}

	public long startProcessInstance(String packageId, String processId, String summary) throws WFException {
		// Starting goes through startProcessInstanceAndGetWorkitem, so it also loads a workitem,
		// and returns that workitem's process instance id.
		return startProcessInstanceAndGetWorkitem(packageId, processId, summary).getProcessInstanceId();
	}

	public Workitem startProcessInstanceAndGetWorkitem(String packageId, String processId, String summary) throws WFException {
		// Whatever start returns is looked up as a workitem id; wfContext is passed as it stands
		// and may be null.
		return engine.getWorkitem(engine.start(userId, packageId, processId, summary, wfContext));
	}

	public void suspendProcessInstance(long processInstanceId, String summary) throws WFException {
		engine.suspend(userId, processInstanceId, summary);
	}

	public void readProcess(long processInstanceId, int activityState, String userId) throws WFException {
		// The parameter userId hides the field, so the note's acting user is the argument, not
		// this API's user, and the message reads like "u1:2" for user u1 and state 2.
		engine.note(userId, processInstanceId, "readProcess", userId + ":" + activityState);
	}

	public void resumeProcessInstance(long processInstanceId, String summary) throws WFException {
		engine.resume(userId, processInstanceId, summary);
	}

	public AttributeInstance getAttributeInstance(long processInstanceId, String variableName) throws WFException {
		return engine.getAttribute(processInstanceId, variableName);
	}

	public AttributeInstance[] getAttributeInstance(long processInstanceId) throws WFException {
		return engine.getAttributes(processInstanceId);
	}

	public void abortProcessInstance(long processInstanceId, String summary) throws WFException {
		engine.abort(userId, processInstanceId, summary);
	}

	public void deleteProcessInstance(long processInstanceId) throws WFException {
		engine.delete(userId, processInstanceId);
	}

	public void reassignWorkitem(long workitemId, String summary) throws WFException {
		engine.reassign(userId, workitemId, summary);
	}

	public void resetWorkitem(long workitemId, String summary) throws WFException {
		engine.reset(userId, workitemId, summary);
	}

	public Workitem[] listWorkitemsUncompleted(long workitemId) throws WFException {
		return engine.listWorkitemsUncompleted(workitemId);
	}

	public Authorization[] listAuthorizationsOfTargetActivities(long workitemId) throws WFException {
		return engine.listAuthorizationsOfTargetActivities(userId, workitemId);
	}

	public void accredit(Authorization[] authorizations) throws WFException {
		engine.accredit(userId, authorizations);
	}

	public void completeWorkitem(long workitemId) throws WFException {
		// getWfContext(false) never creates a context, so the engine gets null when none was set.
		completeWorkitem(workitemId, getWfContext(false));
	}

	public void completeWorkitem(long workitemId, WFContext wfc) throws WFException {
		engine.complete(userId, workitemId, wfc);
	}

	public Authorization[] listAuthorizations(long processInstanceId, String summary) throws WFException {
		// The summary argument is not passed on.
		return engine.listAuthorizations(processInstanceId);
	}

	public void manualTransfer(long workitemId, Authorization[] authorizations) throws WFException {
		// An addType of 0 is used when the caller gives none.
		manualTransfer(workitemId, authorizations, 0);
	}

	public void manualTransfer(long workitemId, Authorization[] authorizations, int addType) throws WFException {
		engine.manualTransfer(userId, workitemId, authorizations, addType);
	}

	public ProcessInstance getProcessInstance(long processInstanceId) throws WFException {
		return engine.getProcessInstance(processInstanceId);
	}

	public ActivityInstance getActivityInstance(long activityInstanceId) throws WFException {
		return engine.getActivityInstance(activityInstanceId);
	}

	public Workitem getWorkitem(long workitemId) throws WFException {
		return engine.getWorkitem(workitemId);
	}

	public Workitem[] listWorkitems(WFFilter filter) throws WFException {
		return engine.listWorkitems(filter);
	}

	public ProcessInstance[] listProcessInstances(WFFilter filter) throws WFException {
		return engine.listProcessInstances(filter);
	}

	public void untread(long workitemId) throws WFException {
		// untread and sendOut both call handBack; the flag is false here and true in sendOut.
		engine.handBack(userId, workitemId, false);
	}

	public void recall(long workitemId) throws WFException {
		engine.recall(userId, workitemId);
	}

	public void checkoutWorkitem(long workitemId) throws WFException {
		engine.checkout(userId, workitemId);
	}

	public void refreshAttributes(long instId, AttributeInstance[] object) throws WFException {
		engine.refreshAttributes(userId, instId, object);
	}

	public void refreshAttribute(long instId, AttributeInstance attributeInstance) throws WFException {
		// Wraps the single attribute in a one-element array, reusing the bulk refresh.
		engine.refreshAttributes(userId, instId, new AttributeInstance[] { attributeInstance });
	}

	public void doAction(long workitemId, String summary, Object[] perform) throws WFException {
		engine.doAction(userId, workitemId, summary, perform);
	}

	public void deliver(long workitemId, String[] list, String note) throws WFException {
		engine.deliver(userId, workitemId, list, note);
	}

	public String monitor(long workitemId, long instId) throws WFException {
		// An instId of 0 means the process instance is taken from the workitem: monitor(5, 0)
		// loads workitem 5 and monitors its process; any other instId is used as given and
		// workitemId is ignored.
		return engine.monitor(instId != 0 ? instId : engine.getWorkitem(workitemId).getProcessInstanceId());
	}

	public StatisticResult[] listStatisticResults(int type) throws WFException {
		// Type 0 passes this user so statistics are limited to them; every other type passes null.
		return engine.statistics(type == 0 ? userId : null);
	}

	public Workitem[] listWorkitemsDelegated(WFFilter filter) throws WFException {
		return engine.listDelegated(userId, filter);
	}

	public DelegaterInfo[] listDelegateInfoes() throws WFException {
		return engine.listDelegations(userId);
	}

	public void setDelegateInfoes(DelegaterInfo[] delegations) throws WFException {
		engine.setDelegations(userId, delegations);
	}

	/**
	 * This method declares no checked exception, so a WFException is rethrown as an
	 * IllegalStateException keeping its message and cause.
	 */
	public void setProcessInstanceReletion(long selfId, long otherId, long link) {
		try {
			engine.relate(selfId, otherId, link);
		} catch (WFException ex) {
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	public void sendOut(long workitemId) throws WFException {
		engine.handBack(userId, workitemId, true);
	}

	public void revert(long workitemId) throws WFException {
		engine.revert(userId, workitemId);
	}

	public void sendMessage(long processInstanceId, String message) throws WFException {
		engine.note(userId, processInstanceId, "sendMessage", message);
	}

	public void hastenProcess(long processInstanceId) throws WFException {
		engine.hastenProcess(userId, processInstanceId);
	}

	public void setSubStitute(String subStituteId) throws WFException {
		// Only the acting user and the substitute id are given; the last two arguments are null.
		engine.setSubstitute(userId, subStituteId, null, null);
	}

	public SubStitute getSubStitute(long substituteId) throws WFException {
		return engine.getSubstitute(substituteId);
	}

	public void removeSubstitute(long substituteId) throws WFException {
		engine.removeSubstitute(userId, substituteId);
	}

	public SubStitute[] getSubStituteList(String condition, int skip, int limit) throws WFException {
		return engine.listSubstitutes(condition, skip, limit);
	}

	public void completeActivity(long workitemId) throws WFException {
		engine.completeWholeActivity(userId, workitemId, wfContext);
	}

	public void cancelLendByToUser(long workitemId, String userId) throws WFException {
		// this.userId is the acting user, while the parameter userId is the lend partner, matched
		// under the TO_USER_ID key.
		engine.cancelLend(this.userId, workitemId, "TO_USER_ID", userId);
	}

	public void cancelLendByFromUser(long workitemId, String userId) throws WFException {
		engine.cancelLend(this.userId, workitemId, "FROM_USER_ID", userId);
	}

	public void cancelLend(long workitemId) throws WFException {
		// Null key and value, so no partner narrows the cancel.
		engine.cancelLend(userId, workitemId, null, null);
	}

	public ProcessInstance[] getUserProcessInstance(WFFilter wfFilter) throws WFException {
		return engine.visible(userId, wfFilter);
	}

	public void decreaseWorkingDayOrderNo(WorkingDay workingDay) throws WFException {
		engine.moveWorkingDay(userId, workingDay.getId(), -1);
	}

	public void increaseWorkingDayOrderNo(WorkingDay workingDay) throws WFException {
		engine.moveWorkingDay(userId, workingDay.getId(), 1);
	}

	public ProcessInstance[] getChuanChuProcessList(String strUserid, WFFilter wfFilter) throws WFException {
		// The caller names whose passed-on processes to list; listChuanChuProcessList uses this
		// API's user.
		return engine.passedOn(strUserid, wfFilter);
	}

	public ProcessInstance[] listChuanChuProcessList(WFFilter wfFilter) throws WFException {
		return engine.passedOn(userId, wfFilter);
	}

	public ProcessInstance[] getChuanRuProcessList(String strUserid, WFFilter wfFilter) throws WFException {
		// Same pattern as the passed-on lists, with an explicit user here and this API's user in
		// listChuanRuProcessList.
		return engine.handedIn(strUserid, wfFilter);
	}

	public ProcessInstance[] listChuanRuProcessList(WFFilter wfFilter) throws WFException {
		return engine.handedIn(userId, wfFilter);
	}

	public void setUnitProcess(long processId, long unitProcessId) throws WFException {
		engine.relate(processId, unitProcessId, CoflowEngine.UNIT_LINK);
	}

	public void cancelUnitProcess(long processId, long unitProcessId) throws WFException {
		engine.unrelate(processId, unitProcessId, CoflowEngine.UNIT_LINK);
	}

	public ProcessInstance[] getUnitedProcess(long processId) throws WFException {
		// The boolean picks the direction of the UNIT_LINK lookup: true here, false in
		// getBeUnitedProcess.
		return engine.related(processId, CoflowEngine.UNIT_LINK, true);
	}

	public ProcessInstance getBeUnitedProcess(long processId) throws WFException {
		ProcessInstance[] united = engine.related(processId, CoflowEngine.UNIT_LINK, false);
		// Only the first related process is returned, or null when there is none.
		return united.length == 0 ? null : united[0];
	}

	public ProcessInstance[] getSubFlowProcess(long processId) throws WFException {
		return engine.subProcesses(processId);
	}

	public String[] getActualWebUrl(long workitemId) throws WFException {
		// Loads the whole workitem just to read its actual URLs.
		return engine.getWorkitem(workitemId).getActualUrl();
	}

	public void resetProcessSummary(long processInstanceId, String processSummary) throws WFException {
		engine.resetSummary(userId, processInstanceId, processSummary);
	}

	public void hastenWorkitem(long workItemId) throws WFException {
		engine.hastenWorkitem(userId, workItemId);
	}

	public ActivityInstance[] getActivityInstanceByProcessInstId(long processInstId) throws WFException {
		return engine.getActivityInstances(processInstId);
	}

	public WFContext getWfContext(boolean create) {
		// A context is created lazily, and only when create is true; with false the result can be
		// null.
		if (wfContext == null && create) {
			wfContext = new WFContext();
		}
		return wfContext;
	}

	public void setWfContext(WFContext wfContext) {
		// Replaces the shared context; passing null clears it for the next start or complete.
		this.wfContext = wfContext;
	}
}
