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

	private final CoflowEngine engine = (CoflowEngine) WorkflowFactory.newInstance(WorkflowFactory
			.getWorkflowEngineClassName());

	private WFContext wfContext;

	public ClientAPIImpl(String userId) {
		this.userId = userId;
	}

	public long startProcessInstance(String packageId, String processId, String summary) throws WFException {
		return startProcessInstanceAndGetWorkitem(packageId, processId, summary).getProcessInstanceId();
	}

	public Workitem startProcessInstanceAndGetWorkitem(String packageId, String processId, String summary) throws WFException {
		return engine.getWorkitem(engine.start(userId, packageId, processId, summary, wfContext));
	}

	public void suspendProcessInstance(long processInstanceId, String summary) throws WFException {
		throw new WFException("WF_TODO:suspendProcessInstance");
	}

	public void readProcess(long processInstanceId, int activityState, String userId) throws WFException {
		throw new WFException("WF_TODO:readProcess");
	}

	public void resumeProcessInstance(long processInstanceId, String summary) throws WFException {
		throw new WFException("WF_TODO:resumeProcessInstance");
	}

	public AttributeInstance getAttributeInstance(long processInstanceId, String variableName) throws WFException {
		return engine.getAttribute(processInstanceId, variableName);
	}

	public AttributeInstance[] getAttributeInstance(long processInstanceId) throws WFException {
		return engine.getAttributes(processInstanceId);
	}

	public void abortProcessInstance(long processInstanceId, String summary) throws WFException {
		throw new WFException("WF_TODO:abortProcessInstance");
	}

	public void deleteProcessInstance(long processInstanceId) throws WFException {
		throw new WFException("WF_TODO:deleteProcessInstance");
	}

	public void reassignWorkitem(long workitemId, String summary) throws WFException {
		throw new WFException("WF_TODO:reassignWorkitem");
	}

	public void resetWorkitem(long workitemId, String summary) throws WFException {
		throw new WFException("WF_TODO:resetWorkitem");
	}

	public Workitem[] listWorkitemsUncompleted(long workitemId) throws WFException {
		return engine.listWorkitemsUncompleted(workitemId);
	}

	public Authorization[] listAuthorizationsOfTargetActivities(long workitemId) throws WFException {
		return engine.listAuthorizationsOfTargetActivities(userId, workitemId);
	}

	public void accredit(Authorization[] athu) throws WFException {
		engine.accredit(userId, athu);
	}

	public void completeWorkitem(long workitemId) throws WFException {
		completeWorkitem(workitemId, getWfContext(false));
	}

	public void completeWorkitem(long workitemId, WFContext wfc) throws WFException {
		engine.complete(userId, workitemId, wfc);
	}

	public Authorization[] listAuthorizations(long processInstanceId, String summary) throws WFException {
		return engine.listAuthorizations(processInstanceId);
	}

	public void manualTransfer(long workitemId, Authorization[] athu) throws WFException {
		manualTransfer(workitemId, athu, 0);
	}

	public void manualTransfer(long workitemId, Authorization[] athu, int addType) throws WFException {
		engine.manualTransfer(userId, workitemId, athu, addType);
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
		throw new WFException("WF_TODO:untread");
	}

	public void recall(long workitemId) throws WFException {
		throw new WFException("WF_TODO:recall");
	}

	public void checkoutWorkitem(long workitemId) throws WFException {
		engine.checkout(userId, workitemId);
	}

	public void refreshAttributes(long instId, AttributeInstance[] object) throws WFException {
		engine.refreshAttributes(userId, instId, object);
	}

	public void refreshAttribute(long instId, AttributeInstance attributeInstance) throws WFException {
		engine.refreshAttributes(userId, instId, new AttributeInstance[] { attributeInstance });
	}

	public void doAction(long wid, String summary, Object[] perform) throws WFException {
		throw new WFException("WF_TODO:doAction");
	}

	public void deliver(long wid, String[] list, String note) throws WFException {
		throw new WFException("WF_TODO:deliver");
	}

	public String monitor(long workitemId, long instId) throws WFException {
		throw new WFException("WF_TODO:monitor");
	}

	public StatisticResult[] listStatisticResults(int type) throws WFException {
		throw new WFException("WF_TODO:listStatisticResults");
	}

	public Workitem[] listWorkitemsDelegated(WFFilter filter) throws WFException {
		throw new WFException("WF_TODO:listWorkitemsDelegated");
	}

	public DelegaterInfo[] listDelegateInfoes() throws WFException {
		throw new WFException("WF_TODO:listDelegateInfoes");
	}

	public void setDelegateInfoes(DelegaterInfo[] ann) throws WFException {
		throw new WFException("WF_TODO:setDelegateInfoes");
	}

	public void setProcessInstanceReletion(long self_instId, long other_instId, long link) {
		throw new IllegalStateException("WF_TODO:setProcessInstanceReletion");
	}

	public void sendOut(long workitemId) throws WFException {
		throw new WFException("WF_TODO:sendOut");
	}

	public void revert(long workitemId) throws WFException {
		throw new WFException("WF_TODO:revert");
	}

	public void sendMessage(long processInstanceId, String message) throws WFException {
		throw new WFException("WF_TODO:sendMessage");
	}

	public void hastenProcess(long processInstanceId) throws WFException {
		throw new WFException("WF_TODO:hastenProcess");
	}

	public void setSubStitute(String subStituteId) throws WFException {
		throw new WFException("WF_TODO:setSubStitute");
	}

	public SubStitute getSubStitute(long substituteId) throws WFException {
		throw new WFException("WF_TODO:getSubStitute");
	}

	public void removeSubstitute(long substituteId) throws WFException {
		throw new WFException("WF_TODO:removeSubstitute");
	}

	public SubStitute[] getSubStituteList(String conditon, int skip, int limit) throws WFException {
		throw new WFException("WF_TODO:getSubStituteList");
	}

	public void completeActivity(long workitemId) throws WFException {
		throw new WFException("WF_TODO:completeActivity");
	}

	public void cancelLendByToUser(long workitemId, String userId) throws WFException {
		throw new WFException("WF_TODO:cancelLendByToUser");
	}

	public void cancelLendByFromUser(long workitemId, String userId) throws WFException {
		throw new WFException("WF_TODO:cancelLendByFromUser");
	}

	public void cancelLend(long workitemId) throws WFException {
		throw new WFException("WF_TODO:cancelLend");
	}

	public ProcessInstance[] getUserProcessInstance(WFFilter wfFilter) throws WFException {
		throw new WFException("WF_TODO:getUserProcessInstance");
	}

	public void decreaseWorkingDayOrderNo(WorkingDay workingDay) throws WFException {
		throw new WFException("WF_TODO:decreaseWorkingDayOrderNo");
	}

	public void increaseWorkingDayOrderNo(WorkingDay workingDay) throws WFException {
		throw new WFException("WF_TODO:increaseWorkingDayOrderNo");
	}

	public ProcessInstance[] getChuanChuProcessList(String strUserid, WFFilter wfFilter) throws WFException {
		throw new WFException("WF_TODO:getChuanChuProcessList");
	}

	public ProcessInstance[] listChuanChuProcessList(WFFilter wfFilter) throws WFException {
		throw new WFException("WF_TODO:listChuanChuProcessList");
	}

	public ProcessInstance[] getChuanRuProcessList(String strUserid, WFFilter wfFilter) throws WFException {
		throw new WFException("WF_TODO:getChuanRuProcessList");
	}

	public ProcessInstance[] listChuanRuProcessList(WFFilter wfFilter) throws WFException {
		throw new WFException("WF_TODO:listChuanRuProcessList");
	}

	public void setUnitProcess(long processId, long unitProcessId) throws WFException {
		throw new WFException("WF_TODO:setUnitProcess");
	}

	public void cancelUnitProcess(long processId, long unitProcessId) throws WFException {
		throw new WFException("WF_TODO:cancelUnitProcess");
	}

	public ProcessInstance[] getUnitedProcess(long processId) throws WFException {
		throw new WFException("WF_TODO:getUnitedProcess");
	}

	public ProcessInstance getBeUnitedProcess(long processId) throws WFException {
		throw new WFException("WF_TODO:getBeUnitedProcess");
	}

	public ProcessInstance[] getSubFlowProcess(long processId) throws WFException {
		throw new WFException("WF_TODO:getSubFlowProcess");
	}

	public String[] getActualWebUrl(long workitemId) throws WFException {
		throw new WFException("WF_TODO:getActualWebUrl");
	}

	public void resetProcessSummary(long processInstanceId, String processSummary) throws WFException {
		throw new WFException("WF_TODO:resetProcessSummary");
	}

	public void hastenWorkitem(long workItemId) throws WFException {
		throw new WFException("WF_TODO:hastenWorkitem");
	}

	public ActivityInstance[] getActivityInstanceByProcessInstId(long processInstId) throws WFException {
		return engine.getActivityInstances(processInstId);
	}

	public WFContext getWfContext(boolean create) {
		if (wfContext == null && create) {
			wfContext = new WFContext();
		}
		return wfContext;
	}

	public void setWfContext(WFContext wfContext) {
		this.wfContext = wfContext;
	}
}
