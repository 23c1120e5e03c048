package ces.workflow.core.engine.runtime;

import ces.workflow.core.util.Db;
import ces.workflow.util.IdGeneration;
import ces.workflow.util.WorkflowFactory;
import ces.workflow.wapi.ActivityInstance;
import ces.workflow.wapi.Authorization;
import ces.workflow.wapi.AttributeInstance;
import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.ProcessInstance;
import ces.workflow.wapi.WFContext;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.WFFilter;
import ces.workflow.wapi.Workitem;
import ces.workflow.wapi.application.Procedure;
import ces.workflow.wapi.config.CoflowConfig;
import ces.workflow.wapi.config.ConfigElement;
import ces.workflow.wapi.define.Activity;
import ces.workflow.wapi.define.DataField;
import ces.workflow.wapi.define.DefineService;
import ces.workflow.wapi.define.FormalParameter;
import ces.workflow.wapi.define.Participant;
import ces.workflow.wapi.define.SubFlow;
import ces.workflow.wapi.define.Tool;
import ces.workflow.wapi.define.Transition;
import ces.workflow.wapi.define.WFDefineConstant;
import ces.workflow.wapi.define.WFPackage;
import ces.workflow.wapi.define.WorkflowProcess;
import ces.workflow.wapi.org.Department;
import ces.workflow.wapi.org.IUserParser;
import ces.workflow.wapi.org.OrgElement;
import ces.workflow.wapi.org.User;
import ces.workflow.wapi.org.WFOrgAccess;
import ces.workflow.wapi.status.WFStatus;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The routing core under ClientAPIImpl and AdminAPIImpl. It keeps no state: every call works on the
 * tables of conf/coflow.sql through the thread's WFTransaction, every status change goes through
 * WFStatus.changeTo, and every change writes an action log row.
 */
public class CoflowEngine {
	static final String PROCESS_TABLE = "T_WF_PROCESS_INSTANCE";
	static final String ACTIVITY_TABLE = "T_WF_ACTIVITY_INSTANCE";
	static final String WORKITEM_TABLE = "T_WF_WORKITEM";

	/** Workitems still to be done: before their turn, not signed for, in work, suspended. */
	static final String OPEN_WORKITEMS = "(" + WFStatus.WORKITEM_BEFOREINIT.getValue() + ", "
			+ WFStatus.WORKITEM_INITIALIZED.getValue() + ", " + WFStatus.WORKITEM_RUNNING.getValue() + ", "
			+ WFStatus.WORKITEM_SUSPENDED.getValue() + ")";
	static final String OPEN_ACTIVITIES = "(" + WFStatus.ACTIVITY_INSTANCE_INITIALIZED.getValue() + ", "
			+ WFStatus.ACTIVITY_INSTANCE_RUNNING.getValue() + ", " + WFStatus.ACTIVITY_INSTANCE_SUSPENDED.getValue() + ")";

	private static final String USER_SELECTIONS = "SYSTEM_TUSERS";
	private static final String NOTES = "SYSTEM_NOTES";
	private static final String SUMMARY = "SYSTEM_SUMMARY";
	private static final String PARAMETER = "PARAMETER_";

	// ------------------------------------------------------------ rows and definitions

	DefineService defines() {
		return Coflow.getDefineService();
	}

	Map row(String table, long id, String what) throws WFException {
		Map row = Db.row("SELECT * FROM " + table + " WHERE ID=?", new Object[] { new Long(id) });
		if (row == null) {
			throw new WFException("WF_0001:" + what + "不存在: " + id);
		}
		return row;
	}

	static long id(Map row, String column) {
		Object value = row.get(column);
		return value == null ? 0 : ((Number) value).longValue();
	}

	static int status(Map row) {
		return (int) id(row, "STATUS");
	}

	WorkflowProcess process(Map row) throws WFException {
		return defines().getProcess((String) row.get("PACKAGE_ID"), (String) row.get("PACKAGE_VERSION"),
				(String) row.get("PROCESS_ID"));
	}

	Activity activity(Map row) throws WFException {
		return process(row).getActivity((String) row.get("ACTIVITY_ID"));
	}

	private static WFPackage packageOf(WorkflowProcess process) {
		return (WFPackage) process.getParent();
	}

	/** Sets the status through WFStatus.changeTo, keeping the old one as PRE_STATUS. */
	int changeStatus(String table, Map row, WFStatus status, String extraSet, Object[] extra) throws WFException {
		int old = status(row);
		int changed = WFStatus.changeTo(old, status);
		List params = new ArrayList();
		params.add(new Integer(changed));
		params.add(new Integer(old));
		for (int i = 0; extra != null && i < extra.length; i++) {
			params.add(extra[i]);
		}
		params.add(row.get("ID"));
		Db.update("UPDATE " + table + " SET STATUS=?, PRE_STATUS=?" + (extraSet == null ? "" : ", " + extraSet)
				+ " WHERE ID=?", params.toArray());
		row.put("PRE_STATUS", new Integer(old));
		row.put("STATUS", new Integer(changed));
		return changed;
	}

	void log(WFStatus type, String name, String performerId, long processInstanceId, long activityInstanceId,
			String processId, String activityId, String note) throws WFException {
		Map log = new LinkedHashMap();
		log.put("ID", new Long(IdGeneration.generateId(ActionLogImpl.class)));
		log.put("PROCESS_INSTANCE_ID", new Long(processInstanceId));
		log.put("ACTIVITY_INSTANCE_ID", new Long(activityInstanceId));
		log.put("PROCESS_ID", processId);
		log.put("ACTIVITY_ID", activityId);
		log.put("PERFORMER_ID", performerId);
		log.put("ACTION_TYPE", new Integer(type.getValue()));
		log.put("ACTION_TIME", new Timestamp(System.currentTimeMillis()));
		log.put("ACTION_NAME", name);
		log.put("NOTE", note);
		Db.insert("T_WF_ACTION_LOG", log);
	}

	/** Logs a change of the row's process, activity instance or workitem. */
	void log(WFStatus type, String name, String performerId, Map row, String note) throws WFException {
		boolean process = type == WFStatus.ACTION_LOG_PROCESS;
		log(type, name, performerId, process ? id(row, "ID") : id(row, "PROCESS_INSTANCE_ID"),
				type == WFStatus.ACTION_LOG_WORKITEM ? id(row, "ACTIVITY_INSTANCE_ID") : process ? 0 : id(row, "ID"),
				(String) row.get("PROCESS_ID"), (String) row.get("ACTIVITY_ID"), note);
	}

	static String note(WFContext context, String summary) {
		if (context != null && context.get(NOTES) != null) {
			return (String) context.get(NOTES);
		}
		if (context != null && context.get(SUMMARY) != null) {
			return (String) context.get(SUMMARY);
		}
		return summary;
	}

	// ------------------------------------------------------------ beans

	ProcessInstance processInstance(Map row) throws WFException {
		return new ProcessInstanceImpl(row, attributes(row, id(row, "ID")));
	}

	ActivityInstance activityInstance(Map row) throws WFException {
		return new ActivityInstanceImpl(row, attributes(row, id(row, "PROCESS_INSTANCE_ID")));
	}

	Workitem workitem(Map row) throws WFException {
		return new WorkitemImpl(row, attributes(row, id(row, "PROCESS_INSTANCE_ID")));
	}

	public ProcessInstance getProcessInstance(long processInstanceId) throws WFException {
		return processInstance(row(PROCESS_TABLE, processInstanceId, "流程实例"));
	}

	public ActivityInstance getActivityInstance(long activityInstanceId) throws WFException {
		return activityInstance(row(ACTIVITY_TABLE, activityInstanceId, "活动实例"));
	}

	public Workitem getWorkitem(long workitemId) throws WFException {
		return workitem(row(WORKITEM_TABLE, workitemId, "工作项"));
	}

	Workitem[] workitems(List rows) throws WFException {
		Workitem[] workitems = new Workitem[rows.size()];
		for (int i = 0; i < workitems.length; i++) {
			workitems[i] = workitem((Map) rows.get(i));
		}
		return workitems;
	}

	ProcessInstance[] processInstances(List rows) throws WFException {
		ProcessInstance[] instances = new ProcessInstance[rows.size()];
		for (int i = 0; i < instances.length; i++) {
			instances[i] = processInstance((Map) rows.get(i));
		}
		return instances;
	}

	public ActivityInstance[] getActivityInstances(long processInstanceId) throws WFException {
		List rows = Db.query("SELECT * FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? ORDER BY ID",
				new Object[] { new Long(processInstanceId) });
		ActivityInstance[] instances = new ActivityInstance[rows.size()];
		for (int i = 0; i < instances.length; i++) {
			instances[i] = activityInstance((Map) rows.get(i));
		}
		return instances;
	}

	/** The open workitems of the workitem's process instance. */
	public Workitem[] listWorkitemsUncompleted(long workitemId) throws WFException {
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		return workitems(Db.query("SELECT * FROM " + WORKITEM_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND STATUS IN "
				+ OPEN_WORKITEMS + " ORDER BY ID", new Object[] { workitem.get("PROCESS_INSTANCE_ID") }));
	}

	/**
	 * Rows of the table (alias m) that the filter selects, joined with its relevant-data table (alias
	 * s) when the filter names one; rows getFromPos() (from 0) up to getToPos() (excluded) when
	 * getToPos() is set. The filter's count is set to all the rows selected.
	 */
	List select(String table, String joinColumn, WFFilter filter, String extraWhere, Object[] extraParams)
			throws WFException {
		String express = filter.getExpress();
		String where = express.substring(0, express.length() - filter.getOrderBy().length()).trim();
		String from = " FROM " + table + " m";
		String[] unite = filter.getUniteTableName();
		if (unite != null) {
			from += " JOIN " + unite[0] + " ON s.PROCESS_INSTANCE_ID = m." + joinColumn;
		}
		List params = new ArrayList(filter.getParameters());
		if (extraWhere != null) {
			where = extraWhere + (where.length() == 0 ? "" : " AND (" + where + ")");
			params.addAll(0, java.util.Arrays.asList(extraParams));
		}
		if (where.length() > 0) {
			from += " WHERE " + where;
		}
		filter.setCount((int) Db.number("SELECT COUNT(*)" + from, params.toArray()));
		String sql = "SELECT m.*" + from + filter.getOrderBy();
		if (filter.getToPos() > 0) {
			sql += " LIMIT ? OFFSET ?";
			params.add(new Integer(filter.getToPos() - filter.getFromPos()));
			params.add(new Integer(filter.getFromPos()));
		}
		return Db.query(sql, params.toArray());
	}

	public Workitem[] listWorkitems(WFFilter filter) throws WFException {
		return workitems(select(WORKITEM_TABLE, "PROCESS_INSTANCE_ID", filter, null, null));
	}

	public ProcessInstance[] listProcessInstances(WFFilter filter) throws WFException {
		return processInstances(select(PROCESS_TABLE, "ID", filter, null, null));
	}

	// ------------------------------------------------------------ relevant data

	String dataTable(Map row) throws WFException {
		return Coflow.getDefineManager().getReventDatetablename((String) row.get("PACKAGE_ID"),
				(String) row.get("PROCESS_ID"), (String) row.get("PACKAGE_VERSION"));
	}

	static String column(String dataFieldId) {
		return WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue().toUpperCase() + dataFieldId.toUpperCase();
	}

	/** The process's relevant data by DataField id, in the order of the DataFields. */
	Map attributes(Map row, long processInstanceId) throws WFException {
		Map data = Db.row("SELECT * FROM " + dataTable(row) + " WHERE PROCESS_INSTANCE_ID=?",
				new Object[] { new Long(processInstanceId) });
		Map attributes = new LinkedHashMap();
		for (Iterator it = process(row).getDataFields().iterator(); it.hasNext();) {
			DataField field = (DataField) it.next();
			attributes.put(field.getId(), data == null ? null : data.get(column(field.getId())));
		}
		return attributes;
	}

	public AttributeInstance[] getAttributes(long processInstanceId) throws WFException {
		Map attributes = attributes(row(PROCESS_TABLE, processInstanceId, "流程实例"), processInstanceId);
		AttributeInstance[] instances = new AttributeInstance[attributes.size()];
		int i = 0;
		for (Iterator it = attributes.entrySet().iterator(); it.hasNext(); i++) {
			Map.Entry entry = (Map.Entry) it.next();
			instances[i] = new AttributeInstance((String) entry.getKey(), entry.getValue());
		}
		return instances;
	}

	public AttributeInstance getAttribute(long processInstanceId, String name) throws WFException {
		Map attributes = attributes(row(PROCESS_TABLE, processInstanceId, "流程实例"), processInstanceId);
		if (!attributes.containsKey(name)) {
			throw new WFException("WF_0002:流程没有相关数据: " + name);
		}
		return new AttributeInstance(name, attributes.get(name));
	}

	/** The value as the DataField's type stores it. */
	static Object typed(Object value, String dataType) {
		if (value == null) {
			return null;
		}
		String text = value.toString();
		if (WFDefineConstant.BASIC_TYPE_INTEGER.getValue().equals(dataType)) {
			return value instanceof Number ? new Long(((Number) value).longValue()) : Long.valueOf(text.trim());
		} else if (WFDefineConstant.BASIC_TYPE_FLOAT.getValue().equals(dataType)) {
			return value instanceof Number ? new Double(((Number) value).doubleValue()) : Double.valueOf(text.trim());
		} else if (WFDefineConstant.BASIC_TYPE_BOOLEAN.getValue().equals(dataType)) {
			return value instanceof Boolean ? value : Boolean.valueOf(text.trim());
		} else if (WFDefineConstant.BASIC_TYPE_DATETIME.getValue().equals(dataType)) {
			return value instanceof Date ? new Timestamp(((Date) value).getTime()) : Timestamp.valueOf(text.trim());
		}
		return text;
	}

	void setAttribute(Map processRow, String name, Object value) throws WFException {
		DataField field = process(processRow).getDataField(name);
		if (field == null) {
			throw new WFException("WF_0002:流程没有相关数据: " + name);
		}
		Object stored;
		try {
			stored = typed(value, field.getDataType());
		} catch (RuntimeException ex) {
			throw new WFException("WF_0003:相关数据" + name + "的值不是" + field.getDataType() + ": " + value, ex);
		}
		Db.update("UPDATE " + dataTable(processRow) + " SET " + column(name) + "=? WHERE PROCESS_INSTANCE_ID=?",
				new Object[] { stored, processRow.get("ID") });
	}

	public void refreshAttributes(String userId, long processInstanceId, AttributeInstance[] attributes)
			throws WFException {
		Map processRow = row(PROCESS_TABLE, processInstanceId, "流程实例");
		String names = "";
		for (int i = 0; i < attributes.length; i++) {
			setAttribute(processRow, attributes[i].getName(), attributes[i].getValue());
			names += (i == 0 ? "" : ",") + attributes[i].getName();
		}
		log(WFStatus.ACTION_LOG_PROCESS, "refreshAttributes", userId, processRow, names);
	}

	/** Writes the context's PARAMETER_&lt;name&gt; values that name a DataField of the process. */
	void writeParameters(Map processRow, WFContext context) throws WFException {
		if (context == null) {
			return;
		}
		for (Iterator it = context.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = entry.getKey().toString();
			if (key.startsWith(PARAMETER) && process(processRow).getDataField(key.substring(PARAMETER.length())) != null) {
				setAttribute(processRow, key.substring(PARAMETER.length()), entry.getValue());
			}
		}
	}

	// ------------------------------------------------------------ start

	public long start(String userId, String packageId, String processId, String summary, WFContext context)
			throws WFException {
		return startProcess(userId, packageId, defines().getCurrentPackageVersion(packageId), processId, summary,
				context, null);
	}

	/** Starts a process instance; returns the id of the start workitem, RUNNING for the user. */
	long startProcess(String userId, String packageId, String version, String processId, String summary,
			WFContext context, Map parentActivity) throws WFException {
		Activity start = defines().getStartActivity(packageId, version, processId);
		Map process = new LinkedHashMap();
		process.put("ID", new Long(IdGeneration.generateId(ProcessInstance.class)));
		process.put("PACKAGE_ID", packageId);
		process.put("PACKAGE_VERSION", version);
		process.put("PROCESS_ID", processId);
		process.put("OWNER_ID", userId);
		process.put("SUMMARY", summary);
		process.put("STATUS", new Integer(WFStatus.changeTo(WFStatus.PROCESS_INSTANCE_INITIALIZED.getValue(),
				WFStatus.PROCESS_INSTANCE_RUNNING)));
		process.put("PRE_STATUS", new Integer(WFStatus.PROCESS_INSTANCE_INITIALIZED.getValue()));
		process.put("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
		if (parentActivity != null) {
			process.put("PARENT_PROCESS_INSTANCE_ID", parentActivity.get("PROCESS_INSTANCE_ID"));
			process.put("PARENT_ACTIVITY_INSTANCE_ID", parentActivity.get("ID"));
		}
		Db.insert(PROCESS_TABLE, process);
		Db.update("INSERT INTO " + dataTable(process) + " (PROCESS_INSTANCE_ID) VALUES (?)",
				new Object[] { process.get("ID") });
		writeParameters(process, context);
		log(WFStatus.ACTION_LOG_PROCESS, "startProcessInstance", userId, process, note(context, summary));
		Map activity = createActivityInstance(process, start, null, userId);
		Map workitem = createWorkitem(activity, userId, WFStatus.WORKITEM_INITIALIZED, 0, summary, null, null);
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_RUNNING, null, null);
		return id(workitem, "ID");
	}

	Map createActivityInstance(Map process, Activity activity, Map from, String performerIds) throws WFException {
		Map row = new LinkedHashMap();
		row.put("ID", new Long(IdGeneration.generateId(ActivityInstance.class)));
		row.put("PROCESS_INSTANCE_ID", process.get("ID"));
		row.put("PACKAGE_ID", process.get("PACKAGE_ID"));
		row.put("PACKAGE_VERSION", process.get("PACKAGE_VERSION"));
		row.put("PROCESS_ID", process.get("PROCESS_ID"));
		row.put("ACTIVITY_ID", activity.getId());
		row.put("PERFORMER_IDS", performerIds);
		row.put("STATUS", new Integer(WFStatus.changeTo(WFStatus.ACTIVITY_INSTANCE_INITIALIZED.getValue(),
				WFStatus.ACTIVITY_INSTANCE_RUNNING)));
		row.put("PRE_STATUS", new Integer(WFStatus.ACTIVITY_INSTANCE_INITIALIZED.getValue()));
		row.put("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
		row.put("DEADLINE", deadline(activity.getLimitCount(), activity.getLimitUnit()));
		row.put("PRE_ACTIVITY_INSTANCE_ID", from == null ? null : from.get("ID"));
		Db.insert(ACTIVITY_TABLE, row);
		return row;
	}

	Map createWorkitem(Map activity, String ownerId, WFStatus status, int orderNo, String summary, String preOwnerId,
			WFStatus transactType) throws WFException {
		Map row = new LinkedHashMap();
		row.put("ID", new Long(IdGeneration.generateId(Workitem.class)));
		row.put("ACTIVITY_INSTANCE_ID", activity.get("ID"));
		row.put("OWNER_ID", ownerId);
		row.put("SUMMARY", summary);
		row.put("PACKAGE_ID", activity.get("PACKAGE_ID"));
		row.put("PACKAGE_VERSION", activity.get("PACKAGE_VERSION"));
		row.put("PROCESS_ID", activity.get("PROCESS_ID"));
		row.put("ACTIVITY_ID", activity.get("ACTIVITY_ID"));
		row.put("PROCESS_INSTANCE_ID", activity.get("PROCESS_INSTANCE_ID"));
		row.put("STATUS", new Integer(status.getValue()));
		row.put("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
		row.put("DEADLINE", activity.get("DEADLINE"));
		row.put("HASTEN_FLAG", new Integer(0));
		row.put("TRANSACT_TYPE", new Integer((transactType == null ? WFStatus.TRANSACT_TYPE_COMMON : transactType)
				.getValue()));
		row.put("PRE_ACTIVITY_INSTANCE_ID", activity.get("PRE_ACTIVITY_INSTANCE_ID"));
		row.put("PRE_OWNER_ID", preOwnerId);
		row.put("ORDER_NO", new Integer(orderNo));
		Db.insert(WORKITEM_TABLE, row);
		return row;
	}

	// ------------------------------------------------------------ deadlines and the calendar

	/** The deadline limitCount units from now; DAY counts the days that the calendar does not mark as holidays. */
	Date deadline(String limitCount, String limitUnit) throws WFException {
		if (limitCount == null || limitCount.trim().length() == 0 || limitUnit == null) {
			return null;
		}
		int count = Integer.parseInt(limitCount.trim());
		Calendar calendar = Calendar.getInstance();
		if (WFDefineConstant.LIMIT_UNIT_HOUR.getValue().equals(limitUnit)) {
			calendar.add(Calendar.HOUR_OF_DAY, count);
		} else if (WFDefineConstant.LIMIT_UNIT_MONTH.getValue().equals(limitUnit)) {
			calendar.add(Calendar.MONTH, count);
		} else {
			while (count > 0) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				if (!isHoliday(calendar)) {
					count--;
				}
			}
		}
		return new Timestamp(calendar.getTimeInMillis());
	}

	/**
	 * A holiday row of T_WF_WORKING_DAY (IS_WORKING_DAY 0) matches a date, a month of a year
	 * (WORKING_DAY null) or a month of every year (WORKING_YEAR null too).
	 */
	boolean isHoliday(Calendar day) throws WFException {
		return Db.number("SELECT COUNT(*) FROM T_WF_WORKING_DAY WHERE IS_WORKING_DAY=0 AND WORKING_MONTH=?"
				+ " AND (WORKING_YEAR IS NULL OR WORKING_YEAR=?) AND (WORKING_DAY IS NULL OR WORKING_DAY=?)",
				new Object[] { new Integer(day.get(Calendar.MONTH) + 1), new Integer(day.get(Calendar.YEAR)),
						new Integer(day.get(Calendar.DAY_OF_MONTH)) }) > 0;
	}

	// ------------------------------------------------------------ check out and complete

	/** The workitem, when the user owns it or is a substitute of its owner. */
	Map ownWorkitem(String userId, long workitemId) throws WFException {
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		if (!userId.equals(workitem.get("OWNER_ID")) && !isSubstitute(userId, workitem)) {
			throw new WFException("WF_0004:用户" + userId + "不能办理工作项" + workitemId);
		}
		return workitem;
	}

	boolean isSubstitute(String userId, Map workitem) throws WFException {
		return Db.number("SELECT COUNT(*) FROM T_WF_SUB_STITUTE WHERE OWNER_ID=? AND SUB_STITUTE_ID=?"
				+ " AND (PACKAGE_ID IS NULL OR PACKAGE_ID=?) AND (PROCESS_ID IS NULL OR PROCESS_ID=?)", new Object[] {
				workitem.get("OWNER_ID"), userId, workitem.get("PACKAGE_ID"), workitem.get("PROCESS_ID") }) > 0;
	}

	public void checkout(String userId, long workitemId) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		checkout(userId, workitem);
	}

	private void checkout(String userId, Map workitem) throws WFException {
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_RUNNING, null, null);
		log(WFStatus.ACTION_LOG_WORKITEM, "checkoutWorkitem", userId, workitem, null);
	}

	public void complete(String userId, long workitemId, WFContext context) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		if (status(workitem) == WFStatus.WORKITEM_INITIALIZED.getValue()) {
			checkout(userId, workitem);
		}
		WFStatus transact = userId.equals(workitem.get("OWNER_ID")) ? WFStatus.TRANSACT_TYPE_COMMON
				: WFStatus.TRANSACT_TYPE_SUBSTITUTE;
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_COMPLETED, "COMPLETED_TIME=?, TRANSACT_TYPE=?",
				new Object[] { new Timestamp(System.currentTimeMillis()), new Integer(transact.getValue()) });
		Map process = row(PROCESS_TABLE, id(workitem, "PROCESS_INSTANCE_ID"), "流程实例");
		writeParameters(process, context);
		log(WFStatus.ACTION_LOG_WORKITEM, "completeWorkitem", userId, workitem, note(context, (String) workitem
				.get("SUMMARY")));
		afterWorkitem(userId, row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例"), workitem, context);
	}

	/** The activity's dispatch type decides whether the activity is done after a workitem completed. */
	void afterWorkitem(String userId, Map activity, Map workitem, WFContext context) throws WFException {
		String dispatch = activity(activity).getDispatchType();
		if (WFDefineConstant.ACTIVITY_DISPATCH_TYPE_COMPETE.getValue().equals(dispatch)) {
			List others = Db.query("SELECT * FROM " + WORKITEM_TABLE + " WHERE ACTIVITY_INSTANCE_ID=? AND STATUS IN "
					+ OPEN_WORKITEMS, new Object[] { activity.get("ID") });
			for (Iterator it = others.iterator(); it.hasNext();) {
				Map other = (Map) it.next();
				changeStatus(WORKITEM_TABLE, other, WFStatus.WORKITEM_CANCELED, null, null);
				log(WFStatus.ACTION_LOG_WORKITEM, "cancelWorkitem", userId, other, null);
			}
		} else if (WFDefineConstant.ACTIVITY_DISPATCH_TYPE_ORDER.getValue().equals(dispatch)) {
			Map next = Db.row("SELECT * FROM " + WORKITEM_TABLE + " WHERE ACTIVITY_INSTANCE_ID=? AND STATUS=?"
					+ " ORDER BY ORDER_NO", new Object[] { activity.get("ID"),
					new Integer(WFStatus.WORKITEM_BEFOREINIT.getValue()) });
			if (next != null) {
				changeStatus(WORKITEM_TABLE, next, WFStatus.WORKITEM_INITIALIZED, null, null);
				return;
			}
		}
		if (Db.number("SELECT COUNT(*) FROM " + WORKITEM_TABLE + " WHERE ACTIVITY_INSTANCE_ID=? AND STATUS IN "
				+ OPEN_WORKITEMS, new Object[] { activity.get("ID") }) == 0) {
			completeActivity(userId, activity, context);
		}
	}

	void completeActivity(String userId, Map activity, WFContext context) throws WFException {
		changeStatus(ACTIVITY_TABLE, activity, WFStatus.ACTIVITY_INSTANCE_COMPLETED, "COMPLETED_TIME=?",
				new Object[] { new Timestamp(System.currentTimeMillis()) });
		log(WFStatus.ACTION_LOG_ACTIVITY, "completeActivity", userId, activity, null);
		route(userId, row(PROCESS_TABLE, id(activity, "PROCESS_INSTANCE_ID"), "流程实例"), activity, context);
	}

	// ------------------------------------------------------------ routing

	static boolean isRollback(Transition transition) {
		return transition.getExtendedAttributeValue(WFDefineConstant.TRANSITION_ROLLBACK.getValue()) != null;
	}

	static List forward(List transitions) {
		List forward = new ArrayList();
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			Transition transition = (Transition) it.next();
			if (!isRollback(transition)) {
				forward.add(transition);
			}
		}
		return forward;
	}

	/** Routes on from a completed activity instance. */
	void route(String userId, Map process, Map activityRow, WFContext context) throws WFException {
		Activity activity = activity(activityRow);
		if (activity.isFinishActivity()) {
			finishProcess(userId, process, context);
			return;
		}
		List transitions = chooseTransitions(process, activity, context);
		if (transitions.isEmpty()) {
			throw new WFException("WF_0005:活动" + activity.getId() + "没有可以流转的路线");
		}
		List selfCompleting = new ArrayList();
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			Activity target = ((WorkflowProcess) activity.getParent()).getActivity(((Transition) it.next()).getTo());
			enter(userId, process, target, activityRow, context, selfCompleting);
		}
		for (Iterator it = selfCompleting.iterator(); it.hasNext();) {
			completeActivity(userId, (Map) it.next(), context);
		}
	}

	List chooseTransitions(Map process, Activity activity, WFContext context) throws WFException {
		List transitions = forward(activity.getSplitTransitions());
		List chosen = new ArrayList();
		String split = activity.getSplitType();
		if (WFDefineConstant.JOIN_SPLIT_TYPE_MANUAL.getValue().equals(split)) {
			List selected = selectedActivities(process, context);
			for (Iterator it = transitions.iterator(); it.hasNext();) {
				Transition transition = (Transition) it.next();
				if (selected.contains(transition.getTo())) {
					chosen.add(transition);
				}
			}
			String min = activity.getExtendedAttributeValue(WFDefineConstant.JOIN_SPLIT_PARAM_MIN_T.getValue());
			String max = activity.getExtendedAttributeValue(WFDefineConstant.JOIN_SPLIT_PARAM_MAX_T.getValue());
			if ((min != null && chosen.size() < Integer.parseInt(min.trim()))
					|| (max != null && chosen.size() > Integer.parseInt(max.trim()))) {
				throw new WFException("WF_0006:活动" + activity.getId() + "选择的线路数" + chosen.size() + "不在" + min + "到"
						+ max + "之间");
			}
			return chosen;
		}
		Map attributes = attributes(process, id(process, "ID"));
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			Transition transition = (Transition) it.next();
			if (holds(packageOf((WorkflowProcess) activity.getParent()).getScriptType(), transition, attributes)) {
				chosen.add(transition);
				if (WFDefineConstant.JOIN_SPLIT_TYPE_OR.getValue().equals(split)) {
					break;
				}
			}
		}
		return chosen;
	}

	/** The activities the user chose: the context's user selections, else the accredited ones. */
	List selectedActivities(Map process, WFContext context) throws WFException {
		List selected = new ArrayList();
		List selections = context == null ? null : (List) context.get(USER_SELECTIONS);
		for (int i = 0; selections != null && i < selections.size(); i++) {
			selected.add(((WFContext.TransitionUsers) selections.get(i)).getActivityId());
		}
		if (selected.isEmpty()) {
			List rows = Db.query("SELECT DISTINCT ACTIVITY_ID FROM T_WF_AUTHORIZATION WHERE PROCESS_INSTANCE_ID=?"
					+ " AND SELECTED=1", new Object[] { process.get("ID") });
			for (Iterator it = rows.iterator(); it.hasNext();) {
				selected.add(((Map) it.next()).get("ACTIVITY_ID"));
			}
		}
		return selected;
	}

	/** A transition without a condition holds; a condition is a script over the relevant data. */
	static boolean holds(String scriptType, Transition transition, Map attributes) throws WFException {
		String express = transition.getCondition() == null ? null : transition.getCondition().getExpress();
		if (express == null || express.trim().length() == 0) {
			return true;
		}
		try {
			if (WFDefineConstant.SCRIPT_TYPE_JAVASCRIPT.getValue().equals(scriptType)) {
				Context cx = Context.enter();
				try {
					Scriptable scope = cx.initStandardObjects();
					for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						scope.put((String) entry.getKey(), scope, Context.javaToJS(entry.getValue(), scope));
					}
					return Context.toBoolean(cx.evaluateString(scope, express, transition.getId(), 1, null));
				} finally {
					Context.exit();
				}
			}
			bsh.Interpreter interpreter = new bsh.Interpreter();
			for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				interpreter.set((String) entry.getKey(), entry.getValue());
			}
			return Boolean.TRUE.equals(interpreter.eval(express));
		} catch (Exception ex) {
			throw new WFException("WF_0007:流转" + transition.getId() + "的条件不能计算: " + express, ex);
		}
	}

	/**
	 * Enters the target activity from a completed one. At a join (several incoming lines) an instance
	 * created since the arriving branch began means the join has already gone on; an AND join also
	 * waits while an open activity of the process can still reach it.
	 */
	void enter(String userId, Map process, Activity target, Map from, WFContext context, List selfCompleting)
			throws WFException {
		WorkflowProcess definition = (WorkflowProcess) target.getParent();
		if (forward(target.getJoinTransitions()).size() > 1) {
			if (Db.number("SELECT COUNT(*) FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND ACTIVITY_ID=?"
					+ " AND ID>?", new Object[] { process.get("ID"), target.getId(), from.get("ID") }) > 0) {
				return;
			}
			if (WFDefineConstant.JOIN_SPLIT_TYPE_AND.getValue().equals(target.getJoinType())) {
				List open = Db.query("SELECT ACTIVITY_ID FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=?"
						+ " AND STATUS IN " + OPEN_ACTIVITIES, new Object[] { process.get("ID") });
				for (Iterator it = open.iterator(); it.hasNext();) {
					String activityId = (String) ((Map) it.next()).get("ACTIVITY_ID");
					if (!activityId.equals(target.getId()) && definition.getMatrix().isConnectible(activityId, target.getId())) {
						return;
					}
				}
			}
		}
		boolean subflow = WFDefineConstant.ACTIVITY_IMPLEMENT_SUBFLOW.getValue().equals(target.getImplementation());
		boolean automatic = target.isFinishActivity()
				|| WFDefineConstant.ACTIVITY_TYPE_AUTO.getValue().equals(target.getType()) || isSystem(target);
		List performers = automatic || subflow ? new ArrayList() : performers(userId, process, target, from, context);
		Map activity = createActivityInstance(process, target, from, join(performers));
		String summary = context != null && context.get(SUMMARY) != null ? (String) context.get(SUMMARY)
				: (String) process.get("SUMMARY");
		boolean order = WFDefineConstant.ACTIVITY_DISPATCH_TYPE_ORDER.getValue().equals(target.getDispatchType());
		for (int i = 0; i < performers.size(); i++) {
			createWorkitem(activity, (String) performers.get(i), order && i > 0 ? WFStatus.WORKITEM_BEFOREINIT
					: WFStatus.WORKITEM_INITIALIZED, i, summary, userId, null);
		}
		log(WFStatus.ACTION_LOG_ACTIVITY, "startActivity", userId, activity, join(performers));
		runTools(process, target);
		if (subflow) {
			SubFlow sub = target.getSubFlow();
			long workitemId = startProcess(userId, (String) process.get("PACKAGE_ID"), (String) process
					.get("PACKAGE_VERSION"), sub.getId(), (String) process.get("SUMMARY"), null, activity);
			passParameters(process, sub, id(row(WORKITEM_TABLE, workitemId, "工作项"), "PROCESS_INSTANCE_ID"));
			if (WFDefineConstant.SUBFLOW_EXECUTION_SYNCHR.getValue().equals(sub.getExecution())) {
				return;
			}
		}
		if (automatic || subflow) {
			selfCompleting.add(activity);
		}
	}

	/** Hands the sub flow's data fields to the sub process's formal parameters, by position. */
	void passParameters(Map process, SubFlow sub, long subProcessInstanceId) throws WFException {
		Map subProcess = row(PROCESS_TABLE, subProcessInstanceId, "流程实例");
		Map attributes = attributes(process, id(process, "ID"));
		List ids = sub.getDataFieldIds();
		List parameters = sub.getWorkflowProcess().getFormalParameters();
		for (int i = 0; i < ids.size() && i < parameters.size(); i++) {
			String name = ((FormalParameter) parameters.get(i)).getId();
			if (sub.getWorkflowProcess().getDataField(name) != null) {
				setAttribute(subProcess, name, attributes.get(ids.get(i)));
			}
		}
	}

	static boolean isSystem(Activity activity) {
		for (Iterator it = activity.getPerformers().iterator(); it.hasNext();) {
			if (WFDefineConstant.PARTICIPANT_TYPE_SYSTEM.getValue().equals(((Participant) it.next()).getType())) {
				return true;
			}
		}
		return false;
	}

	static String join(List ids) {
		String joined = "";
		for (Iterator it = ids.iterator(); it.hasNext();) {
			joined += (joined.length() == 0 ? "" : ",") + it.next();
		}
		return joined;
	}

	/** Runs the PROCEDURE tools of a TOOL activity; OUT and INOUT parameters are written back. */
	void runTools(Map process, Activity activity) throws WFException {
		if (!WFDefineConstant.ACTIVITY_IMPLEMENT_TOOL.getValue().equals(activity.getImplementation())) {
			return;
		}
		for (Iterator it = activity.getTools().iterator(); it.hasNext();) {
			Tool tool = (Tool) it.next();
			if (!WFDefineConstant.TOOL_TYPE_PROCEDURE.getValue().equals(tool.getType())) {
				continue;
			}
			Procedure procedure = Coflow.getApplicationManagerInstance().buildProcedure(tool.getApplication());
			Map attributes = attributes(process, id(process, "ID"));
			List parameters = tool.getApplication().getFormalParameters();
			List ids = tool.getDataFieldIds();
			for (int i = 0; i < parameters.size() && i < ids.size(); i++) {
				procedure.setParameterValue(((FormalParameter) parameters.get(i)).getId(), attributes.get(ids.get(i)));
			}
			try {
				procedure.invoke();
			} catch (Exception ex) {
				throw new WFException("WF_0008:工具" + tool.getId() + "执行出错", ex);
			}
			for (int i = 0; i < parameters.size() && i < ids.size(); i++) {
				FormalParameter parameter = (FormalParameter) parameters.get(i);
				if (!WFDefineConstant.FORMAL_PARAMETER_MODE_IN.getValue().equals(parameter.getMode())) {
					setAttribute(process, (String) ids.get(i), procedure.getParameterValue(parameter.getId()));
				}
			}
		}
	}

	void finishProcess(String userId, Map process, WFContext context) throws WFException {
		changeStatus(PROCESS_TABLE, process, WFStatus.PROCESS_INSTANCE_COMPLETED, "COMPLETED_TIME=?",
				new Object[] { new Timestamp(System.currentTimeMillis()) });
		log(WFStatus.ACTION_LOG_PROCESS, "completeProcessInstance", userId, process, null);
		if (process.get("PARENT_ACTIVITY_INSTANCE_ID") != null) {
			Map parent = row(ACTIVITY_TABLE, id(process, "PARENT_ACTIVITY_INSTANCE_ID"), "活动实例");
			if (status(parent) == WFStatus.ACTIVITY_INSTANCE_RUNNING.getValue()) {
				completeActivity(userId, parent, context);
			}
		}
	}

	// ------------------------------------------------------------ performers

	/**
	 * The performers of the target activity: the context's user selections for it, else its
	 * accredited selected authorizations, else its participants.
	 */
	List performers(String userId, Map process, Activity target, Map from, WFContext context) throws WFException {
		List performers = new ArrayList();
		List selections = context == null ? null : (List) context.get(USER_SELECTIONS);
		for (int i = 0; selections != null && i < selections.size(); i++) {
			WFContext.TransitionUsers users = (WFContext.TransitionUsers) selections.get(i);
			if (users.getActivityId().equals(target.getId())) {
				addAll(performers, users.getUserList());
			}
		}
		if (performers.isEmpty()) {
			List rows = Db.query("SELECT PERFORMER_ID FROM T_WF_AUTHORIZATION WHERE PROCESS_INSTANCE_ID=?"
					+ " AND ACTIVITY_ID=? AND SELECTED=1 ORDER BY ORDER_NO", new Object[] { process.get("ID"),
					target.getId() });
			for (Iterator it = rows.iterator(); it.hasNext();) {
				addAll(performers, java.util.Collections.singletonList(((Map) it.next()).get("PERFORMER_ID")));
			}
		}
		for (Iterator it = target.getPerformers().iterator(); performers.isEmpty() && it.hasNext();) {
			Participant participant = (Participant) it.next();
			addAll(performers, usersOf(participant, process, from, userId));
		}
		if (performers.isEmpty()) {
			throw new WFException("WF_0009:活动" + target.getId() + "找不到执行人");
		}
		return performers;
	}

	static void addAll(List ids, List more) {
		for (Iterator it = more.iterator(); it.hasNext();) {
			Object id = it.next();
			if (!ids.contains(id)) {
				ids.add(id);
			}
		}
	}

	static List ids(List elements) {
		List ids = new ArrayList();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			addAll(ids, java.util.Collections.singletonList(((OrgElement) it.next()).getId()));
		}
		return ids;
	}

	/** The user ids a participant stands for. */
	List usersOf(Participant participant, Map process, Map from, String userId) throws WFException {
		String type = participant.getType();
		WFOrgAccess org = Coflow.getOrgAccess();
		String humanId = attribute(participant, WFDefineConstant.PARTICIPANT_HUMAN_ID);
		String roleId = attribute(participant, WFDefineConstant.PARTICIPANT_ROLE_ID);
		String departmentId = attribute(participant, WFDefineConstant.PARTICIPANT_DEPARTMENT_ID);
		if (WFDefineConstant.PARTICIPANT_TYPE_HUMAN.getValue().equals(type)) {
			List ids = new ArrayList();
			ids.add(humanId);
			return ids;
		} else if (WFDefineConstant.PARTICIPANT_TYPE_ROLE.getValue().equals(type)) {
			return ids(org.getUsersOfRole(roleId));
		} else if (WFDefineConstant.PARTICIPANT_TYPE_DEPARTMENT.getValue().equals(type)) {
			return ids(org.getUsersOfDept(departmentId));
		} else if (WFDefineConstant.PARTICIPANT_TYPE_DEPTROLE.getValue().equals(type)) {
			return ids(org.getUsersOfDeptRole(departmentId, roleId));
		} else if (WFDefineConstant.PARTICIPANT_TYPE_FORMULA.getValue().equals(type)) {
			return formula(participant.getExtendedAttributeValue(WFDefineConstant.PARTICIPANT_FORMUAL_EXPRESSION
					.getValue()), process, from, userId);
		}
		return new ArrayList();
	}

	/** The participant's CLFLOW_*_ID attribute, else its own id. */
	static String attribute(Participant participant, WFDefineConstant name) {
		String value = participant.getExtendedAttributeValue(name.getValue());
		return value == null ? participant.getId() : value;
	}

	List formula(String expression, Map process, Map from, String userId) throws WFException {
		List ids = new ArrayList();
		String creator = WFDefineConstant.PARTICIPANT_CREATOR.getValue();
		String sameAs = WFDefineConstant.PARTICIPANT_SAME_AS_OTHER.getValue();
		String manager = WFDefineConstant.PARTICIPANT_MANAGER_OF_ACTIVITY.getValue();
		if (creator.equals(expression)) {
			ids.add(process.get("OWNER_ID"));
		} else if (expression.startsWith(sameAs)) {
			ids = lastPerformers(process, expression.substring(sameAs.length()));
		} else if (expression.startsWith(manager)) {
			WFOrgAccess org = Coflow.getOrgAccess();
			List performers = lastPerformers(process, expression.substring(manager.length()));
			for (Iterator departments = org.getAllDepartment().iterator(); departments.hasNext();) {
				Department department = (Department) departments.next();
				for (Iterator it = performers.iterator(); it.hasNext();) {
					if (org.isInDept((String) it.next(), department.getId()) && department.getChairManId() != null) {
						addAll(ids, java.util.Collections.singletonList(department.getChairManId()));
					}
				}
			}
		} else {
			ConfigElement element = CoflowConfig.getConfigElement("IMPLEMENTS");
			if (element == null || element.getParameter("UserParser") == null) {
				throw new WFException("WF_0010:没有配置UserParser，不能解析执行人公式: " + expression);
			}
			IUserParser parser = (IUserParser) WorkflowFactory.newInstance(element.getParameter("UserParser"));
			User[] users = parser.parserUser(expression, from == null ? null : activityInstance(from), userId);
			for (int i = 0; users != null && i < users.length; i++) {
				addAll(ids, java.util.Collections.singletonList(users[i].getId()));
			}
		}
		return ids;
	}

	/** The owners of the completed workitems of the activity's latest instance in the process. */
	List lastPerformers(Map process, String activityId) throws WFException {
		List rows = Db.query("SELECT OWNER_ID FROM " + WORKITEM_TABLE + " WHERE STATUS=? AND ACTIVITY_INSTANCE_ID="
				+ "(SELECT MAX(ID) FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND ACTIVITY_ID=?) ORDER BY ID",
				new Object[] { new Integer(WFStatus.WORKITEM_COMPLETED.getValue()), process.get("ID"), activityId });
		List ids = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			addAll(ids, java.util.Collections.singletonList(((Map) it.next()).get("OWNER_ID")));
		}
		return ids;
	}

	// ------------------------------------------------------------ authorizations

	/**
	 * The candidates of each activity that the workitem's activity leads to: its participants (selected)
	 * and optional performers, or along a rollback line the activity's last performers.
	 */
	public Authorization[] listAuthorizationsOfTargetActivities(String userId, long workitemId) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		Map process = row(PROCESS_TABLE, id(workitem, "PROCESS_INSTANCE_ID"), "流程实例");
		Map from = row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例");
		Activity activity = activity(workitem);
		List authorizations = new ArrayList();
		for (Iterator it = activity.getSplitTransitions().iterator(); it.hasNext();) {
			Transition transition = (Transition) it.next();
			Activity target = ((WorkflowProcess) activity.getParent()).getActivity(transition.getTo());
			if (isRollback(transition)) {
				addAuthorizations(authorizations, process, target, lastPerformers(process, target.getId()), true, false);
				continue;
			}
			List performers = new ArrayList();
			for (Iterator ps = target.getPerformers().iterator(); ps.hasNext();) {
				addAll(performers, usersOf((Participant) ps.next(), process, from, userId));
			}
			addAuthorizations(authorizations, process, target, performers, true, false);
			List optional = new ArrayList();
			for (Iterator ps = target.getOptionalPerformers().iterator(); ps.hasNext();) {
				addAll(optional, usersOf((Participant) ps.next(), process, from, userId));
			}
			optional.removeAll(performers);
			addAuthorizations(authorizations, process, target, optional, false, true);
		}
		for (int i = 0; i < authorizations.size(); i++) {
			Authorization authorization = (Authorization) authorizations.get(i);
			authorization.setIsRollback(isRollback(activity, authorization.getActivityId()));
		}
		return (Authorization[]) authorizations.toArray(new Authorization[authorizations.size()]);
	}

	private static boolean isRollback(Activity activity, String targetId) {
		for (Iterator it = activity.getSplitTransitions().iterator(); it.hasNext();) {
			Transition transition = (Transition) it.next();
			if (transition.getTo().equals(targetId)) {
				return isRollback(transition);
			}
		}
		return false;
	}

	void addAuthorizations(List authorizations, Map process, Activity target, List userIds, boolean selected,
			boolean optional) throws WFException {
		for (Iterator it = userIds.iterator(); it.hasNext();) {
			String performerId = (String) it.next();
			User user = Coflow.getOrgAccess().getUserById(performerId);
			Authorization authorization = new Authorization();
			authorization.setProcessInstanceId(id(process, "ID"));
			authorization.setActivityId(target.getId());
			authorization.setPerformerId(performerId);
			authorization.setPerformerName(user == null ? performerId : user.getName());
			authorization.setOrderNo(authorizations.size());
			authorization.setShowOrder(authorizations.size());
			authorization.setIsSelected(selected).setCanChange(target.isPerformChange());
			authorization.setOptionPerformer(optional);
			authorizations.add(authorization);
		}
	}

	/** Stores the authorizations, replacing the earlier ones of the same process instance and activity. */
	public void accredit(String userId, Authorization[] authorizations) throws WFException {
		List cleared = new ArrayList();
		for (int i = 0; i < authorizations.length; i++) {
			Authorization authorization = authorizations[i];
			String key = authorization.getProcessInstanceId() + "|" + authorization.getActivityId();
			if (!cleared.contains(key)) {
				cleared.add(key);
				Db.update("DELETE FROM T_WF_AUTHORIZATION WHERE PROCESS_INSTANCE_ID=? AND ACTIVITY_ID=?", new Object[] {
						new Long(authorization.getProcessInstanceId()), authorization.getActivityId() });
			}
			if (authorization.getId() == 0) {
				authorization.setId(IdGeneration.generateId(Authorization.class));
			}
			Map row = new LinkedHashMap();
			row.put("ID", new Long(authorization.getId()));
			row.put("PROCESS_INSTANCE_ID", new Long(authorization.getProcessInstanceId()));
			row.put("ACTIVITY_ID", authorization.getActivityId());
			row.put("PERFORMER_ID", authorization.getPerformerId());
			row.put("PERFORMER_NAME", authorization.getPerformerName());
			row.put("ORDER_NO", new Integer(authorization.getOrderNo()));
			row.put("SELECTED", flag(authorization.isSelected()));
			row.put("CAN_CHANGE", flag(authorization.canChange()));
			row.put("IS_ROLLBACK", flag(authorization.isRollback()));
			row.put("PERFORMER_CONTROL", flag(authorization.isPerformerControl()));
			row.put("OPTION_PERFORMER", flag(authorization.isOptionPerformer()));
			row.put("SHOW_ORDER", new Integer(authorization.getShowOrder()));
			Db.insert("T_WF_AUTHORIZATION", row);
			log(WFStatus.ACTION_LOG_PROCESS, "accredit", userId, authorization.getProcessInstanceId(), 0, null,
					authorization.getActivityId(), authorization.getPerformerId());
		}
	}

	private static Integer flag(boolean value) {
		return new Integer(value ? 1 : 0);
	}

	public Authorization[] listAuthorizations(long processInstanceId) throws WFException {
		List rows = Db.query("SELECT * FROM T_WF_AUTHORIZATION WHERE PROCESS_INSTANCE_ID=? ORDER BY ACTIVITY_ID,"
				+ " ORDER_NO", new Object[] { new Long(processInstanceId) });
		Authorization[] authorizations = new Authorization[rows.size()];
		for (int i = 0; i < authorizations.length; i++) {
			Map row = (Map) rows.get(i);
			Authorization authorization = new Authorization();
			authorization.setId(id(row, "ID"));
			authorization.setProcessInstanceId(id(row, "PROCESS_INSTANCE_ID"));
			authorization.setActivityId((String) row.get("ACTIVITY_ID"));
			authorization.setPerformerId((String) row.get("PERFORMER_ID"));
			authorization.setPerformerName((String) row.get("PERFORMER_NAME"));
			authorization.setOrderNo((int) id(row, "ORDER_NO"));
			authorization.setIsSelected(id(row, "SELECTED") == 1).setCanChange(id(row, "CAN_CHANGE") == 1);
			authorization.setIsRollback(id(row, "IS_ROLLBACK") == 1);
			authorization.setPerformerControl(id(row, "PERFORMER_CONTROL") == 1);
			authorization.setOptionPerformer(id(row, "OPTION_PERFORMER") == 1);
			authorization.setShowOrder((int) id(row, "SHOW_ORDER"));
			authorizations[i] = authorization;
		}
		return authorizations;
	}

	/**
	 * Gives the workitem's activity to the selected authorized performers: addType 0 moves the work
	 * (the user's workitem is canceled), another addType adds them beside it.
	 */
	public void manualTransfer(String userId, long workitemId, Authorization[] authorizations, int addType)
			throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		Map activity = row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例");
		List performers = new ArrayList();
		for (int i = 0; i < authorizations.length; i++) {
			if (authorizations[i].isSelected()) {
				addAll(performers, java.util.Collections.singletonList(authorizations[i].getPerformerId()));
			}
		}
		if (performers.isEmpty()) {
			throw new WFException("WF_0009:没有选择转交的执行人");
		}
		if (addType == 0) {
			changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_CANCELED, null, null);
		}
		for (Iterator it = performers.iterator(); it.hasNext();) {
			createWorkitem(activity, (String) it.next(), WFStatus.WORKITEM_INITIALIZED, 0, (String) workitem
					.get("SUMMARY"), userId, WFStatus.TRANSACT_TYPE_REDIRECT);
		}
		log(WFStatus.ACTION_LOG_WORKITEM, "manualTransfer", userId, workitem, join(performers));
	}
}
