/*
 * Declares hooks to obtain the definition and organization services; neither returns a value.
 */
package ces.workflow.wapi;

public interface WorkflowMisc {
	/**
	 * 得到流程定义的服务接口
	 */
	public void getDefineServiceInstance();

	/**
	 * 得到人员组织管理的服务接口
	 */
	public void getOrgAccessInstance();
}
