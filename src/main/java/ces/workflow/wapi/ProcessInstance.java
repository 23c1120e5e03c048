/*
 * Getter-only view of a process instance: ids, owner, summary, status, timestamps, inherited
 * attribute lookups and a form URL.
 */
package ces.workflow.wapi;

import java.util.Date;

public interface ProcessInstance extends IAttribute {
	// 取得本流程的启动人
	String getOwnerId();

	String getSummary();

	String getPackageId();

	String getPackageVersion();

	String getProcessId();

	long getId();

	Date getCreatedTime();

	Date getCompletedTime();

	int getStatus();

	// 取得本流程的动态Form(URL)
	public String getViewProcessFormUrl() throws WFException;
}
