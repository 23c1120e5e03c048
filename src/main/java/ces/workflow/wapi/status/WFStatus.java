/*
 * Defines fixed status constants for process instances, activity instances, work items, signals,
 * action log kinds and transact types, each pairing a display name with an int value, plus a table
 * of allowed status changes. The private constructor means these constants are the only instances.
 * getStatus maps a stored int back to its constant, and the changeTo methods check a transition
 * against wfstatusControl, either returning the value to store or throwing WFException. The
 * three-argument form can instead return the old value unchanged.
 */
package ces.workflow.wapi.status;

import ces.workflow.wapi.WFException;
import ces.workflow.wapi.define.WFDefineConstant;

public class WFStatus {
  // 定义流程实例运行状态
  public static final WFStatus PROCESS_INSTANCE_TERMINATED = new WFStatus(
      "终止", 1001);
  public static final WFStatus PROCESS_INSTANCE_SUSPENDED = new WFStatus(
      "暂停", 1002);
  public static final WFStatus PROCESS_INSTANCE_INITIALIZED = new WFStatus(
      "初始", 1003);
  public static final WFStatus PROCESS_INSTANCE_RUNNING = new WFStatus("运行",
      1004);
  public static final WFStatus PROCESS_INSTANCE_COMPLETED = new WFStatus("完成",
      1005);

  public static final WFStatus ACTIVITY_INSTANCE_SUSPENDED = new WFStatus(
      "暂停", 101);
  public static final WFStatus ACTIVITY_INSTANCE_REJECTED = new WFStatus("退回",
      102);
  public static final WFStatus ACTIVITY_INSTANCE_CANCELED = new WFStatus("撤回",
      103);
  public static final WFStatus ACTIVITY_INSTANCE_RUNNING = new WFStatus("运行",
      104);
  public static final WFStatus ACTIVITY_INSTANCE_COMPLETED = new WFStatus("完成",
      105);
  public static final WFStatus ACTIVITY_INSTANCE_INITIALIZED = new WFStatus(
      "初始", 106);

  public static final WFStatus WORKITEM_BEFOREINIT = new WFStatus("未开始", 17);
  public static final WFStatus WORKITEM_INITIALIZED = new WFStatus("未签收", 11);
  public static final WFStatus WORKITEM_RUNNING = new WFStatus("在办", 12);
  public static final WFStatus WORKITEM_CANCELED = new WFStatus("撤回", 13);
  public static final WFStatus WORKITEM_COMPLETED = new WFStatus("完成", 14);
  public static final WFStatus WORKITEM_REJECTED = new WFStatus("退回", 15);
  public static final WFStatus WORKITEM_SUSPENDED = new WFStatus("暂停", 16);

  public static final WFStatus SIGNAL_ACTIVE = new WFStatus("有效", 1);
  public static final WFStatus SIGNAL_COMPLETED = new WFStatus("过期", 3);
  public static final WFStatus SIGNAL_RESETED = new WFStatus("重置", 4);
  public static final WFStatus SIGNAL_CANCELED = new WFStatus("取消", 5);

  public static final WFStatus ACTION_LOG_ACTIVITY = new WFStatus("节点", 10001);
  public static final WFStatus ACTION_LOG_WORKITEM = new WFStatus("工作项",
      10002);
  public static final WFStatus ACTION_LOG_PROCESS = new WFStatus("流程", 10003);

  // 可信任接口办理类型状态

  public static final WFStatus TRANSACT_TYPE_COMMON = new WFStatus("办理", 11001);
  public static final WFStatus TRANSACT_TYPE_SUBSTITUTE = new WFStatus("代办",
      11002);
  public static final WFStatus TRANSACT_TYPE_REDIRECT = new WFStatus("转办",
      11003);

  private int status = 0;

  private String name;

  /**
   * Lookup list for getStatus; its last entry, with value Integer.MIN_VALUE, is the fallback and
   * has to stay last.
   */
  private static WFStatus[] wfstatus = { PROCESS_INSTANCE_TERMINATED,
      PROCESS_INSTANCE_SUSPENDED, PROCESS_INSTANCE_INITIALIZED,
      PROCESS_INSTANCE_RUNNING, PROCESS_INSTANCE_COMPLETED,
      ACTIVITY_INSTANCE_SUSPENDED, ACTIVITY_INSTANCE_RUNNING,
      ACTIVITY_INSTANCE_COMPLETED, ACTIVITY_INSTANCE_INITIALIZED,
      ACTIVITY_INSTANCE_REJECTED, ACTIVITY_INSTANCE_CANCELED,
      WORKITEM_BEFOREINIT, WORKITEM_INITIALIZED, WORKITEM_CANCELED,
      WORKITEM_COMPLETED, WORKITEM_RUNNING, WORKITEM_REJECTED, WORKITEM_SUSPENDED, SIGNAL_ACTIVE,
      SIGNAL_COMPLETED, SIGNAL_RESETED, SIGNAL_CANCELED, ACTION_LOG_ACTIVITY,
      ACTION_LOG_WORKITEM, ACTION_LOG_PROCESS, TRANSACT_TYPE_COMMON,
      TRANSACT_TYPE_SUBSTITUTE, TRANSACT_TYPE_REDIRECT,
      new WFStatus("未知", Integer.MIN_VALUE) };

  /**
   * Each row starts with a current status and lists the statuses it may change to. The first entry
   * is never itself a target, so a one-entry row, such as the terminated process row, permits no
   * change at all. The running activity row allows staying running only through its repeated last
   * entry. All constant values differ, so matching by value finds at most one row.
   */
  private static WFStatus[][] wfstatusControl = {
      {PROCESS_INSTANCE_TERMINATED},//流程实例: 终止->终止
      {PROCESS_INSTANCE_SUSPENDED, PROCESS_INSTANCE_TERMINATED,
          PROCESS_INSTANCE_RUNNING},//流程实例: 暂停->暂停,终止,恢复
      {PROCESS_INSTANCE_INITIALIZED, PROCESS_INSTANCE_RUNNING},//流程实例: 初始->初始,启动
      {PROCESS_INSTANCE_RUNNING, PROCESS_INSTANCE_COMPLETED,
          PROCESS_INSTANCE_SUSPENDED, PROCESS_INSTANCE_TERMINATED},//流程实例：运行->运行，完成，暂停，终止
      {PROCESS_INSTANCE_COMPLETED},//流程实例: 完成->完成
      {ACTIVITY_INSTANCE_SUSPENDED, ACTIVITY_INSTANCE_RUNNING,
          ACTIVITY_INSTANCE_INITIALIZED},//活动实例: 暂停->暂停,恢复,初始
      {ACTIVITY_INSTANCE_RUNNING, ACTIVITY_INSTANCE_COMPLETED,
          ACTIVITY_INSTANCE_REJECTED, ACTIVITY_INSTANCE_CANCELED,
          ACTIVITY_INSTANCE_SUSPENDED, ACTIVITY_INSTANCE_RUNNING},//活动实例：运行->运行,完成,退回,撤回,暂停,恢复
      {ACTIVITY_INSTANCE_COMPLETED, ACTIVITY_INSTANCE_RUNNING,
          ACTIVITY_INSTANCE_CANCELED},//活动实例：完成->完成，运行，撤回
      {ACTIVITY_INSTANCE_INITIALIZED, ACTIVITY_INSTANCE_RUNNING,
          ACTIVITY_INSTANCE_CANCELED, ACTIVITY_INSTANCE_SUSPENDED,
          ACTIVITY_INSTANCE_REJECTED},//活动实例: 初始->初始,运行,撤回,暂停,退回
      {ACTIVITY_INSTANCE_REJECTED, ACTIVITY_INSTANCE_CANCELED},//活动实例：退回->退回，撤回
      {ACTIVITY_INSTANCE_CANCELED},//活动实例: 撤回->撤回
      {WORKITEM_BEFOREINIT, WORKITEM_INITIALIZED},//工作项：未开始->未开始，初始
      {WORKITEM_INITIALIZED, WORKITEM_RUNNING, WORKITEM_CANCELED,
          WORKITEM_SUSPENDED, WORKITEM_REJECTED},//工作项：未签收->未签收，签收，撤回，暂停，退回
      {WORKITEM_RUNNING, WORKITEM_CANCELED, WORKITEM_COMPLETED,
          WORKITEM_SUSPENDED, WORKITEM_REJECTED},//工作项：在办->在办，撤回，完成，暂停，退回
      {WORKITEM_CANCELED},//工作项，撤回->撤回
      {WORKITEM_COMPLETED, WORKITEM_RUNNING, WORKITEM_CANCELED},//工作项，完成->完成，在办，撤回
      {WORKITEM_SUSPENDED, WORKITEM_RUNNING, WORKITEM_INITIALIZED}};//工作项：暂停->暂停，在办，未签收

  /**
   * Scans every entry but the last; if none matches, i ends on the last index, so getStatus(12)
   * gives WORKITEM_RUNNING and getStatus(999) gives the Integer.MIN_VALUE fallback, never null.
   */
  public static WFStatus getStatus(int value) {
    int i;
    for (i = 0; i < wfstatus.length - 1; i++) {
      if (wfstatus[i].getValue() == value) {
        break;
      }
    }
    return wfstatus[i];
  }
  
  /**
   * Finds the row whose head equals oldstatus and returns newstatus's value when it is listed
   * after the head; e.g. 1003 to PROCESS_INSTANCE_RUNNING returns 1004, while 1005 to anything
   * throws.
   */
  public static int changeTo(int oldstatus, WFStatus newstatus)
      throws WFException {
    for (int i = 0; i < wfstatusControl.length; i++) {
      WFStatus[] status = wfstatusControl[i];

      if (status[0].getValue() == oldstatus) {
        for (int j = 1; j < status.length; j++) {
          if (status[j].getValue() == newstatus.getValue()) {
            return newstatus.getValue();
          }
        }
        // Only one row can match, so the search stops here and falls through to the exception.
        break;
      }
    }
    // For an oldstatus with no constant, the message shows the fallback name and Integer.MIN_VALUE
    // rather than the value passed in.
    throw new WFException("WF_0071:不允许从" + getStatus(oldstatus).getName()
        + getStatus(oldstatus).getValue() + "状态直接转变到"
        + newstatus.getName() + newstatus.getValue() + "状态");
  }
  
  
  
  
  /**
   * Same row check as the two-argument changeTo, but a change the table forbids is tolerated when
   * multiterminal support is on and dispatchType equals the multiterminal dispatch value, ignoring
   * case.
   */
  public static int changeTo(int oldstatus, WFStatus newstatus,String dispatchType)
  throws WFException {
	for (int i = 0; i < wfstatusControl.length; i++) {
		WFStatus[] status = wfstatusControl[i];
	
		if (status[0].getValue() == oldstatus) {
		for (int j = 1; j < status.length; j++) {
			if (status[j].getValue() == newstatus.getValue()) {
				return newstatus.getValue();
			}
		}
		break;
		}
	}
	// 判断是否是流程多端操作的自动走向
	if(dispatchType==null || ( 
			!WFDefineConstant.ACTIVITY_MULTITERMINAL_SUPPORT_FLAG 
			|| !dispatchType.equalsIgnoreCase(
					WFDefineConstant.ACTIVITY_DISPATCH_TYPE_MULTITERMINAL.getValue())
			)
		){
		// Reached whenever dispatchType is null, multiterminal support is off, or dispatchType
		// differs from the multiterminal value.
		throw new WFException("WF_0071:不允许从" + getStatus(oldstatus).getName()
				+ getStatus(oldstatus).getValue() + "状态直接转变到"
				+ newstatus.getName() + newstatus.getValue() + "状态");
	}
	// Returning oldstatus means the caller keeps the current status instead of moving to
	// newstatus.
	return oldstatus;
}

  /**
   * Private, so the static constants are the only instances and getStatus returns them by
   * identity.
   */
  private WFStatus(String name, int value) {
    this.name = name;
    this.status = value;
  }

  public String getName() {
    return name;
  }

  public int getValue() {
    return this.status;
  }
}
