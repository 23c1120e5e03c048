/*
 * Declares the per-user client operations: starting, suspending, resuming, aborting and deleting
 * process instances; reading and refreshing instance variables; listing, completing, transferring,
 * returning and recalling workitems; choosing performers through Authorization arrays; delegation,
 * substitutes, lending, linked and sub-flow instances; and working-day ordering.
 * Coflow.getClientAPI builds one for each user id and returns it wrapped in a WFTransactionProxy.
 * Every method throws WFException except setProcessInstanceReletion, getWfContext and
 * setWfContext, which declare no checked exception.
 */
package ces.workflow.wapi;

public interface ClientAPI {
	/**
	 * Returns the new instance's id; the variant below returns a Workitem instead.
	 */
	public long startProcessInstance(String packageId, String processId, String summary) throws WFException;

	public Workitem startProcessInstanceAndGetWorkitem(String packageId, String processId, String summary) throws WFException;

	public void suspendProcessInstance(long processInstanceId, String summary) throws WFException;

	public void readProcess(long processInstanceId, int activityState, String userId) throws WFException;

	public void resumeProcessInstance(long processInstanceId, String summary) throws WFException;

	/**
	 * This overload takes a variable name and returns one AttributeInstance; the next one takes
	 * only the instance id and returns an array.
	 */
	public AttributeInstance getAttributeInstance(long processInstanceId, String variableName) throws WFException;

	public AttributeInstance[] getAttributeInstance(long processInstanceId) throws WFException;

	// 令Flowinstance流程终止
	public void abortProcessInstance(long processInstanceId, String summary) throws WFException;

	// 删除流程
	public void deleteProcessInstance(long processInstanceId) throws WFException;

	// 待办工作收回
	public void reassignWorkitem(long workitemId, String summary) throws WFException;

	public void resetWorkitem(long workitemId, String summary) throws WFException;

	// 取出未完成的工作项
	public Workitem[] listWorkitemsUncompleted(long workitemId) throws WFException;

	// 列出传入工作项实例的下一步可授权节点
	public Authorization[] listAuthorizationsOfTargetActivities(long workitemId) throws WFException;

	// 授权选择完毕后需调用的
	public void accredit(Authorization[] authorizations) throws WFException;

	// 工作完成
	public void completeWorkitem(long workitemId) throws WFException;

	// 工作完成
	public void completeWorkitem(long workitemId, WFContext wfc) throws WFException;

	// 通过流程实例ID取得可授权节点
	public Authorization[] listAuthorizations(long processInstanceId, String summary) throws WFException;

	// 手动流转(可以进行授权)
	public void manualTransfer(long workitemId, Authorization[] authorizations) throws WFException;

	// 手动流转，addType为添加类型
	public void manualTransfer(long workitemId, Authorization[] authorizations, int addType) throws WFException;

	// 流程实例实体: 流程描述
	public ProcessInstance getProcessInstance(long processInstanceId) throws WFException;

	// 活动实例实体: 活动描述
	public ActivityInstance getActivityInstance(long activityInstanceId) throws WFException;

	// 工作项实体: 工作项描述
	public Workitem getWorkitem(long workitemId) throws WFException;

	// 查询工作项
	public Workitem[] listWorkitems(WFFilter filter) throws WFException;

	// 流程实例实体: 流程描述(Filter)
	public ProcessInstance[] listProcessInstances(WFFilter filter) throws WFException;

	// 退回
	public void untread(long workitemId) throws WFException;

	// 召回
	public void recall(long workitemId) throws WFException;

	public void checkoutWorkitem(long workitemId) throws WFException;

	// 刷新流程实例变量：增加，修改
	public void refreshAttributes(long instId, AttributeInstance[] object) throws WFException;

	// 刷新流程实例变量：增加，修改(单个)
	public void refreshAttribute(long instId, AttributeInstance attributeInstance) throws WFException;

	/**
	 * perform is an untyped Object array, so this signature does not fix what its elements must
	 * be.
	 */
	public void doAction(long workitemId, String summary, Object[] perform) throws WFException;

	// 流程提醒
	public void deliver(long workitemId, String[] list, String note) throws WFException;

	// 流程监控
	public String monitor(long workitemId, long instId) throws WFException;

	// 列出流程的办理情况
	public StatisticResult[] listStatisticResults(int type) throws WFException;

	// 我委托了权限的流程
	public Workitem[] listWorkitemsDelegated(WFFilter filter) throws WFException;

	// 取得委托信息
	public DelegaterInfo[] listDelegateInfoes() throws WFException;

	// 设定委托信息
	public void setDelegateInfoes(DelegaterInfo[] delegations) throws WFException;

	// 设定流程实例之间的关系
	public void setProcessInstanceReletion(long selfId, long otherId, long link) ;

	// 发回
	public void sendOut(long workitemId) throws WFException;

	// 撤回
	public void revert(long workitemId) throws WFException;

	/**
	 * This has the same signature as AdminAPI.sendMessage, so client and admin callers share one
	 * message call.
	 */
	public void sendMessage(long processInstanceId, String message) throws WFException;

	/**
	 * Takes a process instance id, whereas hastenWorkitem below takes a workitem id.
	 */
	public void hastenProcess(long processInstanceId) throws WFException;

	// 设定代理人
	public void setSubStitute(String subStituteId) throws WFException;

	// 根据ID取得代理人
	public SubStitute getSubStitute(long substituteId) throws WFException;

	// 根据substituteId删除代理人
	public void removeSubstitute(long substituteId) throws WFException;

	/**
	 * condition is a free-form string, and skip and limit page the result.
	 */
	public SubStitute[] getSubStituteList(String condition, int skip, int limit) throws WFException;

	// 根据WORKITEMID手动完成当前节点
	public void completeActivity(long workitemId) throws WFException;

	// 根据被借阅人取消「借阅关系」
	public void cancelLendByToUser(long workitemId, String userId) throws WFException;

	// 根据借阅人取消「借阅关系」
	public void cancelLendByFromUser(long workitemId, String userId) throws WFException;

	// 根据WORKITEMID取消「借阅关系」
	public void cancelLend(long workitemId) throws WFException;

	// 取得用户当前能看到的流程实例列表
	public ProcessInstance[] getUserProcessInstance(WFFilter wfFilter) throws WFException;

	/**
	 * These take a WorkingDay object, while the AdminAPI counterparts take the record id.
	 */
	public void decreaseWorkingDayOrderNo(WorkingDay workingDay) throws WFException;

	public void increaseWorkingDayOrderNo(WorkingDay workingDay) throws WFException;

	/**
	 * Each get variant names the user explicitly, while the matching list variant takes only a
	 * filter.
	 */
	public ProcessInstance[] getChuanChuProcessList(String strUserid, WFFilter wfFilter) throws WFException;
	public ProcessInstance[] listChuanChuProcessList(WFFilter wfFilter) throws WFException;

	public ProcessInstance[] getChuanRuProcessList(String strUserid, WFFilter wfFilter) throws WFException;
	public ProcessInstance[] listChuanRuProcessList(WFFilter wfFilter) throws WFException;

	/**
	 * Process ids are passed as longs here. getUnitedProcess returns an array for one id, while
	 * getBeUnitedProcess returns a single instance.
	 */
	public void setUnitProcess(long processId, long unitProcessId) throws WFException;

	public void cancelUnitProcess(long processId, long unitProcessId) throws WFException;

	public ProcessInstance[] getUnitedProcess(long processId) throws WFException;

	public ProcessInstance getBeUnitedProcess(long processId) throws WFException;

	public ProcessInstance[] getSubFlowProcess(long processId) throws WFException;

	// 根据WORKITEMID取得工作项运行URL
	public String[] getActualWebUrl(long workitemId) throws WFException;

	// 根据ID设置流程概要
	public void resetProcessSummary(long processInstanceId, String processSummary) throws WFException;

	public void hastenWorkitem(long workItemId) throws WFException;

	// 根据流程实例ID取得活动实例
	public ActivityInstance[] getActivityInstanceByProcessInstId(long processInstId) throws WFException;

	/**
	 * This and setWfContext form a getter and setter pair for a WFContext; the effect of the
	 * create flag is left to the implementation.
	 */
	public WFContext getWfContext(boolean create);

	public void setWfContext(WFContext wfContext);

}
