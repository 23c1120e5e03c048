/*
 * Declares administrative operations on workflow data: reading process instances and changing
 * their state, reading action logs, resetting activity deadlines, sending messages, and
 * maintaining working-day records. Every method throws WFException except getTotalActionLog, which
 * throws WFDBException and takes a QueryExpress instead of a WFFilter. Coflow.getAdminAPI returns
 * implementations wrapped by WFTransactionProxy.
 */
package ces.workflow.wapi;

import ces.workflow.util.QueryExpress;
import ces.workflow.util.WFDBException;

import java.util.Date;

public interface AdminAPI {
	public ProcessInstance getProcessInstance(long processInstanceId) throws WFException;

	public ProcessInstance[] listProcessInstances(WFFilter filter) throws WFException;

	public void abortProcessInstance(long processInstanceId, String operatorId) throws WFException;

	public void suspendProcessInstance(long processInstanceId, String operatorId) throws WFException;

	public void resumeProcessInstance(long processInstanceId, String operatorId) throws WFException;

	public void deleteProcessInstance(long processInstanceId) throws WFException;

	/**
	 * Action logs can be read in three ways: by process instance id here, by activity instance id
	 * below, and by WFFilter further down.
	 */
	public ActionLog[] listActionLogs(long processInstanceId) throws WFException;

	public ActionLog[] listActionLogsByActivity(long activityInstanceId) throws WFException;

	public void resetDeadline(long activityInstanceId, Date deadline) throws WFException;

	public String monitor(long processInstanceId) throws WFException;

	public void sendMessage(long processInstanceId, String message) throws WFException;

	/**
	 * 设置假期 flag true设置 false去掉
	 */
	public void setWorkingDay(Date day, boolean flag) throws WFException;

	/**
	 * 设置假期 flag true设置 false去掉
	 */
	public void setWorkingDay(int year, int month, boolean flag) throws WFException;

	/**
	 * 设置假期 flag true设置 false去掉
	 */
	public void setWorkingDay(int month, boolean flag) throws WFException;

	/*----------------------公休日----------------------------------*/
	public void unsetWorkingDay(long id) throws WFException;

	/**
	 * start and limit page through the working-day records.
	 */
	public WorkingDay[] listWorkingDay(int start, int limit) throws WFException;

	public WorkingDay getWorkingDay(long id) throws WFException;

	/**
	 * These take the record id, while the ClientAPI counterparts take a WorkingDay object.
	 */
	public void decreaseWorkingDayOrderNo(long id) throws WFException;

	public void increaseWorkingDayOrderNo(long id) throws WFException;

	public ActionLog[] listActionLogs(WFFilter filter) throws WFException;

	public int getTotalActionLog(QueryExpress queryExpress) throws WFDBException;

}
