package ces.workflow.wapi;

import java.util.Date;

/**
 * <p>
 * Title: 此类用于抽象出工作清单的概念
 * </p>
 */
public interface Workitem extends IAttribute {

	// 活动实例ID
	public long getActivityInstanceId();

	// 工作项所有者ID
	public String getOwnerId();

	public String getSummary();

	// 获取包ID
	public String getPackageId();

	// 获取包版本
	public String getPackageVersion();

	// 获取过程ID
	public String getProcessId();

	// 获取活动Id
	public String getActivityId();

	// 获取流程实例Id
	public long getProcessInstanceId();

	// 获取工作项目的Id
	public long getId();

	// 取工作项的状态
	public int getStatus();

	// 工作项的创建时间
	public Date getCreatedTime();

	// 工作项的完成时间
	public Date getCompletedTime();

	// 工作项的催办标志
	public int getHastenFlag();

	// 得到外挂程序的URL
	public String[] getActualUrl() throws WFException;

	// 此工作项是不是人工审批的方式
	public boolean isUserControl() throws WFException;

	// 前一工作项的交易方式
	public int getTransactType();

	// 前一工作项的ID
	public long getPreActivityInstanceId();

	// 前一工作项的拥有者ID
	public String getPreOwnerId();

	// 字符串临时变量1
	public String getTextValue1();

	// 字符串临时变量2
	public String getTextValue2();

	// 字符串临时变量3
	public String getTextValue3();

	// 字符串临时变量4
	public String getTextValue4();

	// 字符串临时变量5
	public String getTextValue5();

	// 日期时间临时变量1
	public Date getTimeValue1();

	// 日期时间临时变量2
	public Date getTimeValue2();

	// 数值临时变量1
	public long getNumberValue1();

	// 数值临时变量2
	public long getNumberValue2();
}
