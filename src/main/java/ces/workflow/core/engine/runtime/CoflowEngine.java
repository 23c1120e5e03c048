/*
 * Drives workflow process instances over database rows that are passed around as column maps.
 * startProcess inserts the process row, its relevant-data row, the start activity instance and a
 * running start workitem. complete then runs through afterWorkitem, completeActivity, route,
 * chooseTransitions and enter, which can recurse through automatic activities, tools and sub
 * processes. changeStatus updates the map along with the table, so later steps on the same map
 * start from the new status. Relevant data is read by attributes and written only by UPDATE, so
 * the data row must exist first.
 */
package ces.workflow.core.engine.runtime;

import ces.workflow.core.define.DefineManagerImpl;
import ces.workflow.core.util.Db;
import ces.workflow.util.IdGeneration;
import ces.workflow.util.QueryExpress;
import ces.workflow.util.WFDBException;
import ces.workflow.util.WorkflowFactory;
import ces.workflow.wapi.ActionLog;
import ces.workflow.wapi.ActivityInstance;
import ces.workflow.wapi.Authorization;
import ces.workflow.wapi.AttributeInstance;
import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.DelegaterInfo;
import ces.workflow.wapi.ProcessInstance;
import ces.workflow.wapi.StatisticResult;
import ces.workflow.wapi.WFContext;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.WFFilter;
import ces.workflow.wapi.Workitem;
import ces.workflow.wapi.WorkingDay;
import ces.workflow.wapi.application.Procedure;
import ces.workflow.wapi.config.CoflowConfig;
import ces.workflow.wapi.config.ConfigElement;
import ces.workflow.wapi.define.Activity;
import ces.workflow.wapi.define.Condition;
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
	/**
	 * Table names are spliced into SQL text, not bound as parameters; the relevant-data table of
	 * each process comes from dataTable instead.
	 */
	static final String PROCESS_TABLE = "T_WF_PROCESS_INSTANCE";
	static final String ACTIVITY_TABLE = "T_WF_ACTIVITY_INSTANCE";
	static final String WORKITEM_TABLE = "T_WF_WORKITEM";

	/** Workitems still to be done: before their turn, not signed for, in work, suspended. */
	static final String OPEN_WORKITEMS = "(" + WFStatus.WORKITEM_BEFOREINIT.getValue() + ", "
			+ WFStatus.WORKITEM_INITIALIZED.getValue() + ", " + WFStatus.WORKITEM_RUNNING.getValue() + ", "
			+ WFStatus.WORKITEM_SUSPENDED.getValue() + ")";
	/**
	 * SQL IN list of the activity statuses that count as unfinished; enter uses it for the
	 * AND-join wait and abort for cancellation, while openActivities, used by suspend, takes
	 * RUNNING only.
	 */
	static final String OPEN_ACTIVITIES = "(" + WFStatus.ACTIVITY_INSTANCE_INITIALIZED.getValue() + ", "
			+ WFStatus.ACTIVITY_INSTANCE_RUNNING.getValue() + ", " + WFStatus.ACTIVITY_INSTANCE_SUSPENDED.getValue() + ")";

	/**
	 * Context key whose value is read as a List of WFContext.TransitionUsers; selectedActivities
	 * takes target activity ids from it and performers takes the user ids given for the matching
	 * activity.
	 */
	private static final String USER_SELECTIONS = "SYSTEM_TUSERS";
	/**
	 * Context keys read by note, where NOTES wins over SUMMARY for log notes; enter also takes
	 * SUMMARY as the summary of new workitems.
	 */
	private static final String NOTES = "SYSTEM_NOTES";
	private static final String SUMMARY = "SYSTEM_SUMMARY";
	/**
	 * Prefix of context keys that writeParameters copies into relevant data: the key
	 * PARAMETER_amount sets the DataField amount.
	 */
	private static final String PARAMETER = "PARAMETER_";
	/** Marks a context whose user selections choose the lines, whatever the split type. */
	private static final String MANUAL = "SYSTEM_ISMANUAL";

	// ------------------------------------------------------------ rows and definitions

	DefineService defines() {
		return Coflow.getDefineService();
	}

	Map row(String table, long id, String what) throws WFException {
		// Loads a row by primary key; a missing row becomes WF_0001 with the kind name in what, so
		// callers use the result without null checks.
		Map row = Db.row("SELECT * FROM " + table + " WHERE ID=?", new Object[] { new Long(id) });
		if (row == null) {
			throw new WFException("WF_0001:" + what + "不存在: " + id);
		}
		return row;
	}

	static long id(Map row, String column) {
		// A missing or null column reads as 0, which is how absent activity instance ids become 0
		// in log and unset flags read as false in listAuthorizations.
		Object value = row.get(column);
		return value == null ? 0 : ((Number) value).longValue();
	}

	static int status(Map row) {
		return (int) id(row, "STATUS");
	}

	WorkflowProcess process(Map row) throws WFException {
		// Process, activity-instance and workitem rows built here, and the grouped statistics
		// rows, all carry PACKAGE_ID, PACKAGE_VERSION and PROCESS_ID, so each resolves the
		// definition version the instance was started under rather than the current one.
		return defines().getProcess((String) row.get("PACKAGE_ID"), (String) row.get("PACKAGE_VERSION"),
				(String) row.get("PROCESS_ID"));
	}

	Activity activity(Map row) throws WFException {
		// Needs ACTIVITY_ID, so it works on activity-instance, workitem and statistics rows but
		// not on process rows.
		return process(row).getActivity((String) row.get("ACTIVITY_ID"));
	}

	private static WFPackage packageOf(WorkflowProcess process) {
		// The parent of a process definition is its package, whose script type decides how holds
		// evaluates conditions.
		return (WFPackage) process.getParent();
	}

	/** Sets the status through WFStatus.changeTo, keeping the old one as PRE_STATUS. */
	int changeStatus(String table, Map row, WFStatus status, String extraSet, Object[] extra) throws WFException {
		int old = status(row);
		// changeTo derives the stored value from the old status and the wanted one; the old value
		// is kept so resume can return a suspended workitem to where it was.
		int changed = WFStatus.changeTo(old, status);
		// Parameters follow the placeholders of the UPDATE: STATUS, PRE_STATUS, then one value per
		// ? in extraSet, then the row ID. An extraSet of "COMPLETED_TIME=?" takes exactly one
		// extra value.
		List params = new ArrayList();
		params.add(new Integer(changed));
		params.add(new Integer(old));
		for (int i = 0; extra != null && i < extra.length; i++) {
			params.add(extra[i]);
		}
		params.add(row.get("ID"));
		Db.update("UPDATE " + table + " SET STATUS=?, PRE_STATUS=?" + (extraSet == null ? "" : ", " + extraSet)
				+ " WHERE ID=?", params.toArray());
		// The map is updated too, so a second changeStatus on the same map, as in cancelWorkitem
		// or in complete after checkout, starts from the new status rather than the loaded one.
		row.put("PRE_STATUS", new Integer(old));
		row.put("STATUS", new Integer(changed));
		return changed;
	}

	void log(WFStatus type, String name, String performerId, long processInstanceId, long activityInstanceId,
			String packageId, String processId, String activityId, String note) throws WFException {
		Map log = new LinkedHashMap();
		// Each log row gets its own generated id; an activity instance id of 0 and null package,
		// process or activity ids are written as given for entries tied to no instance, such as
		// substitute or calendar changes.
		log.put("ID", new Long(IdGeneration.generateId(ActionLogImpl.class)));
		log.put("PROCESS_INSTANCE_ID", new Long(processInstanceId));
		log.put("ACTIVITY_INSTANCE_ID", new Long(activityInstanceId));
		log.put("PACKAGE_ID", packageId);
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
		// The ids depend on the row kind: a process row gives its own ID and 0; a workitem row
		// gives its PROCESS_INSTANCE_ID and ACTIVITY_INSTANCE_ID; an activity row gives its
		// PROCESS_INSTANCE_ID and its own ID. The type passed must match the kind of row.
		boolean process = type == WFStatus.ACTION_LOG_PROCESS;
		log(type, name, performerId, process ? id(row, "ID") : id(row, "PROCESS_INSTANCE_ID"),
				type == WFStatus.ACTION_LOG_WORKITEM ? id(row, "ACTIVITY_INSTANCE_ID") : process ? 0 : id(row, "ID"),
				(String) row.get("PACKAGE_ID"), (String) row.get("PROCESS_ID"), (String) row.get("ACTIVITY_ID"), note);
	}

	static String note(WFContext context, String summary) {
		// The caller's note in the context wins over the context summary, which wins over the
		// summary argument; a null context falls through to the argument.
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
		// A process row keys its relevant data by its own ID, while activity and workitem beans
		// use PROCESS_INSTANCE_ID; each bean costs one data-table query and one definition lookup.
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
		// Each row becomes a bean with its own relevant-data query, so n workitems read the data
		// table n times.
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
		// Every activity instance of the process instance, finished or not, in ID order.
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
		// Loads the given workitem only to learn its process; an unknown id gives WF_0001, and the
		// given workitem itself is in the result while it is open.
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		return workitems(Db.query("SELECT * FROM " + WORKITEM_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND STATUS IN "
				+ OPEN_WORKITEMS + " ORDER BY ID", new Object[] { workitem.get("PROCESS_INSTANCE_ID") }));
	}

	/**
	 * " FROM table m [JOIN relevant data s] [WHERE ...]" for the query, its parameters added to params;
	 * an extra condition comes first.
	 */
	static String from(String table, String joinColumn, QueryExpress query, String extraWhere, Object[] extraParams,
			List params) {
		String express = query.getExpress();
		// The express text is taken to end with the filter's ORDER BY text, which is cut off so
		// the rest can serve as WHERE: "m.STATUS=? ORDER BY m.ID" with orderBy " ORDER BY m.ID"
		// leaves "m.STATUS=?".
		String where = express.substring(0, express.length() - orderBy(query).length()).trim();
		String from = " FROM " + table + " m";
		String[] unite = query.getUniteTableName();
		if (unite != null) {
			// The unite table joins the main row's process instance through joinColumn, ID on the
			// process table and PROCESS_INSTANCE_ID elsewhere; the unite name must introduce the
			// alias s used in the ON clause.
			from += " JOIN " + unite[0] + " ON s.PROCESS_INSTANCE_ID = m." + joinColumn;
		}
		if (extraWhere != null) {
			where = extraWhere + (where.length() == 0 ? "" : " AND (" + where + ")");
			params.addAll(java.util.Arrays.asList(extraParams));
		}
		params.addAll(query.getParameters());
		// With no condition at all the statement covers the whole table.
		return where.length() > 0 ? from + " WHERE " + where : from;
	}

	static String orderBy(QueryExpress query) {
		// Only a WFFilter carries ordering; other queries get none.
		return query instanceof WFFilter ? ((WFFilter) query).getOrderBy() : "";
	}

	/** How many rows of the table the query selects. */
	public int count(String table, String joinColumn, QueryExpress query) throws WFDBException {
		List params = new ArrayList();
		// Same FROM and WHERE as select, without paging or ordering.
		return (int) Db.number("SELECT COUNT(*)" + from(table, joinColumn, query, null, null, params), params.toArray());
	}

	/**
	 * Rows of the table (alias m) that the query selects; rows getFromPos() (from 0) up to getToPos()
	 * (excluded) when getToPos() is set. The query's count is set to all the rows selected.
	 */
	List select(String table, String joinColumn, QueryExpress query, String extraWhere, Object[] extraParams)
			throws WFException {
		List params = new ArrayList();
		String from = from(table, joinColumn, query, extraWhere, extraParams, params);
		// The count runs before LIMIT and OFFSET are added, so it sees every selected row; the
		// same params list is then extended for the paged query.
		query.setCount((int) Db.number("SELECT COUNT(*)" + from, params.toArray()));
		String sql = "SELECT m.*" + from + orderBy(query);
		// Paging applies only when toPos is positive: fromPos 20 and toPos 30 give LIMIT 10 OFFSET
		// 20, rows 20 to 29; toPos 0 returns every row.
		if (query.getToPos() > 0) {
			sql += " LIMIT ? OFFSET ?";
			params.add(new Integer(query.getToPos() - query.getFromPos()));
			params.add(new Integer(query.getFromPos()));
		}
		return Db.query(sql, params.toArray());
	}

	public Workitem[] listWorkitems(WFFilter filter) throws WFException {
		// Workitems join relevant data through PROCESS_INSTANCE_ID, processes through their own
		// ID.
		return workitems(select(WORKITEM_TABLE, "PROCESS_INSTANCE_ID", filter, null, null));
	}

	public ProcessInstance[] listProcessInstances(WFFilter filter) throws WFException {
		return processInstances(select(PROCESS_TABLE, "ID", filter, null, null));
	}

	// ------------------------------------------------------------ relevant data

	/** The relevant-data table of the row's process, which regist has made; named without asking the database. */
	static String dataTable(Map row) {
		return DefineManagerImpl.tableName((String) row.get("PACKAGE_ID"), (String) row.get("PROCESS_ID"));
	}

	static String column(String dataFieldId) {
		// The column is the relevant-data suffix followed by the field id, both upper-cased, so
		// ids that differ only in case share one column.
		return WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue().toUpperCase() + dataFieldId.toUpperCase();
	}

	/** The process's relevant data by DataField id, in the order of the DataFields. */
	Map attributes(Map row, long processInstanceId) throws WFException {
		// One data row per process instance; when it is missing every DataField still appears,
		// with a null value.
		Map data = Db.row("SELECT * FROM " + dataTable(row) + " WHERE PROCESS_INSTANCE_ID=?",
				new Object[] { new Long(processInstanceId) });
		Map attributes = new LinkedHashMap();
		// Keys are the DataFields of the definition version the row was started under, in
		// definition order; data-table columns that no DataField names are left out.
		for (Iterator it = process(row).getDataFields().iterator(); it.hasNext();) {
			DataField field = (DataField) it.next();
			attributes.put(field.getId(), data == null ? null : data.get(column(field.getId())));
		}
		return attributes;
	}

	public AttributeInstance[] getAttributes(long processInstanceId) throws WFException {
		// An unknown process instance gives WF_0001; a process without DataFields gives an empty
		// array.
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
		// containsKey rather than a null test, because a declared field whose value is null still
		// exists; only undeclared names give WF_0002.
		if (!attributes.containsKey(name)) {
			throw new WFException("WF_0002:流程没有相关数据: " + name);
		}
		return new AttributeInstance(name, attributes.get(name));
	}

	/** The value as the DataField's type stores it. */
	static Object typed(Object value, String dataType) {
		// null is stored as null for every type.
		if (value == null) {
			return null;
		}
		String text = value.toString();
		if (WFDefineConstant.BASIC_TYPE_INTEGER.getValue().equals(dataType)) {
			// Numbers convert directly, other values are parsed from trimmed text: 3.7 for an
			// INTEGER field becomes 3 since longValue truncates, " 12 " becomes 12, and "abc"
			// throws NumberFormatException.
			return value instanceof Number ? new Long(((Number) value).longValue()) : Long.valueOf(text.trim());
		} else if (WFDefineConstant.BASIC_TYPE_FLOAT.getValue().equals(dataType)) {
			return value instanceof Number ? new Double(((Number) value).doubleValue()) : Double.valueOf(text.trim());
		} else if (WFDefineConstant.BASIC_TYPE_BOOLEAN.getValue().equals(dataType)) {
			// Boolean.valueOf gives true only for "true" in any letter case; any other text, such
			// as "1" or "yes", is stored as false.
			return value instanceof Boolean ? value : Boolean.valueOf(text.trim());
		} else if (WFDefineConstant.BASIC_TYPE_DATETIME.getValue().equals(dataType)) {
			// Text must be in Timestamp.valueOf form, yyyy-mm-dd hh:mm:ss with an optional
			// fraction, or IllegalArgumentException follows.
			return value instanceof Date ? new Timestamp(((Date) value).getTime()) : Timestamp.valueOf(text.trim());
		}
		// Every other type, strings included, stores the value's toString text.
		return text;
	}

	void setAttribute(Map processRow, String name, Object value) throws WFException {
		DataField field = process(processRow).getDataField(name);
		// The DataField is looked up in the instance's own definition version; an undeclared name
		// is refused before anything is written.
		if (field == null) {
			throw new WFException("WF_0002:流程没有相关数据: " + name);
		}
		Object stored;
		try {
			// Parse failures from typed are RuntimeExceptions and are wrapped as WF_0003 with the
			// field type and the raw value.
			stored = typed(value, field.getDataType());
		} catch (RuntimeException ex) {
			throw new WFException("WF_0003:相关数据" + name + "的值不是" + field.getDataType() + ": " + value, ex);
		}
		// An UPDATE, not an insert: it relies on the data row that startProcess inserts and
		// changes nothing when that row is missing.
		Db.update("UPDATE " + dataTable(processRow) + " SET " + column(name) + "=? WHERE PROCESS_INSTANCE_ID=?",
				new Object[] { stored, processRow.get("ID") });
	}

	public void refreshAttributes(String userId, long processInstanceId, AttributeInstance[] attributes)
			throws WFException {
		Map processRow = row(PROCESS_TABLE, processInstanceId, "流程实例");
		String names = "";
		// Attributes are written one at a time in array order; the log note lists the names
		// comma-separated, such as "a,b", without their values.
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
			// Keys without the prefix, and prefixed keys naming no DataField, are skipped without
			// error; the values go through setAttribute, so a value of the wrong type still fails
			// with WF_0003.
			if (key.startsWith(PARAMETER) && process(processRow).getDataField(key.substring(PARAMETER.length())) != null) {
				setAttribute(processRow, key.substring(PARAMETER.length()), entry.getValue());
			}
		}
	}

	// ------------------------------------------------------------ start

	public long start(String userId, String packageId, String processId, String summary, WFContext context)
			throws WFException {
		// New instances use the package's current version, which is stored in the process row so
		// later definition lookups keep using it.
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
		// The process row is inserted already RUNNING, with INITIALIZED as PRE_STATUS, the value
		// changeTo gives for that step.
		process.put("STATUS", new Integer(WFStatus.changeTo(WFStatus.PROCESS_INSTANCE_INITIALIZED.getValue(),
				WFStatus.PROCESS_INSTANCE_RUNNING)));
		process.put("PRE_STATUS", new Integer(WFStatus.PROCESS_INSTANCE_INITIALIZED.getValue()));
		process.put("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
		// A sub process records the parent's process and activity instance; finishProcess follows
		// PARENT_ACTIVITY_INSTANCE_ID to complete a synchronous sub-flow activity.
		if (parentActivity != null) {
			process.put("PARENT_PROCESS_INSTANCE_ID", parentActivity.get("PROCESS_INSTANCE_ID"));
			process.put("PARENT_ACTIVITY_INSTANCE_ID", parentActivity.get("ID"));
		}
		Db.insert(PROCESS_TABLE, process);
		// The empty data row must exist before writeParameters because setAttribute only updates;
		// the process map works as a row for dataTable since it already holds PACKAGE_ID and
		// PROCESS_ID.
		Db.update("INSERT INTO " + dataTable(process) + " (PROCESS_INSTANCE_ID) VALUES (?)",
				new Object[] { process.get("ID") });
		writeParameters(process, context);
		log(WFStatus.ACTION_LOG_PROCESS, "startProcessInstance", userId, process, note(context, summary));
		Map activity = createActivityInstance(process, start, null, userId);
		// The start activity has the starting user as its only performer; the workitem is made
		// INITIALIZED and moved to RUNNING through changeStatus, so its PRE_STATUS reads
		// INITIALIZED and no checkout log row is written.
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
		// Activity instances also start RUNNING with INITIALIZED as PRE_STATUS.
		row.put("STATUS", new Integer(WFStatus.changeTo(WFStatus.ACTIVITY_INSTANCE_INITIALIZED.getValue(),
				WFStatus.ACTIVITY_INSTANCE_RUNNING)));
		row.put("PRE_STATUS", new Integer(WFStatus.ACTIVITY_INSTANCE_INITIALIZED.getValue()));
		row.put("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
		// The deadline is computed once, when the instance is created, and each of its workitems
		// copies it.
		row.put("DEADLINE", deadline(activity.getLimitCount(), activity.getLimitUnit()));
		// PRE_ACTIVITY_INSTANCE_ID links the instance to the one it came from; null marks a start
		// instance, which handBack refuses to untread, while recall and revert follow the link
		// from the other end.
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
		// The status is stored as given, without changeTo or PRE_STATUS; enter passes BEFOREINIT
		// for the later performers of an ordered activity.
		row.put("STATUS", new Integer(status.getValue()));
		row.put("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
		row.put("DEADLINE", activity.get("DEADLINE"));
		row.put("HASTEN_FLAG", new Integer(0));
		// A null transactType means TRANSACT_TYPE_COMMON; complete rewrites it to SUBSTITUTE when
		// a substitute finishes the workitem.
		row.put("TRANSACT_TYPE", new Integer((transactType == null ? WFStatus.TRANSACT_TYPE_COMMON : transactType)
				.getValue()));
		row.put("PRE_ACTIVITY_INSTANCE_ID", activity.get("PRE_ACTIVITY_INSTANCE_ID"));
		// PRE_OWNER_ID names the user whose action created the workitem, which handedIn uses to
		// find work handed on by someone else.
		row.put("PRE_OWNER_ID", preOwnerId);
		// ORDER_NO decides which BEFOREINIT workitem of an ordered activity afterWorkitem opens
		// next.
		row.put("ORDER_NO", new Integer(orderNo));
		Db.insert(WORKITEM_TABLE, row);
		return row;
	}

	// ------------------------------------------------------------ deadlines and the calendar

	/** The deadline limitCount units from now; DAY counts the days that the calendar does not mark as holidays. */
	Date deadline(String limitCount, String limitUnit) throws WFException {
		// No deadline when the count is blank or the unit missing; a non-numeric count throws
		// NumberFormatException from parseInt, outside WFException.
		if (limitCount == null || limitCount.trim().length() == 0 || limitUnit == null) {
			return null;
		}
		int count = Integer.parseInt(limitCount.trim());
		// Counting starts from the current time, so the result keeps the current time of day.
		Calendar calendar = Calendar.getInstance();
		if (WFDefineConstant.LIMIT_UNIT_HOUR.getValue().equals(limitUnit)) {
			// Hours and months are plain calendar arithmetic and ignore the holiday table.
			calendar.add(Calendar.HOUR_OF_DAY, count);
		} else if (WFDefineConstant.LIMIT_UNIT_MONTH.getValue().equals(limitUnit)) {
			calendar.add(Calendar.MONTH, count);
		} else {
			// Any other unit counts days: each step moves one day and only non-holidays use up the
			// count. A count of 2 starting on a Friday, with rows marking Saturday and Sunday,
			// skips both and lands on Tuesday. A count of 0 or less gives now; each step costs one
			// isHoliday query.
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
		// Calendar.MONTH is zero-based, hence the +1 to match WORKING_MONTH 1 to 12; a NULL year
		// or day in a row acts as a wildcard, so one month-of-every-year row covers every day of
		// that month.
		return Db.number("SELECT COUNT(*) FROM T_WF_WORKING_DAY WHERE IS_WORKING_DAY=0 AND WORKING_MONTH=?"
				+ " AND (WORKING_YEAR IS NULL OR WORKING_YEAR=?) AND (WORKING_DAY IS NULL OR WORKING_DAY=?)",
				new Object[] { new Integer(day.get(Calendar.MONTH) + 1), new Integer(day.get(Calendar.YEAR)),
						new Integer(day.get(Calendar.DAY_OF_MONTH)) }) > 0;
	}

	// ------------------------------------------------------------ check out and complete

	/** The workitem, when the user owns it or is a substitute of its owner. */
	Map ownWorkitem(String userId, long workitemId) throws WFException {
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		// Anyone else, a user the workitem was lent to included, gets WF_0004; the status is not
		// checked here, so callers that need an open workitem use openWorkitem.
		if (!userId.equals(workitem.get("OWNER_ID")) && !isSubstitute(userId, workitem)) {
			throw new WFException("WF_0004:用户" + userId + "不能办理工作项" + workitemId);
		}
		return workitem;
	}

	boolean isSubstitute(String userId, Map workitem) throws WFException {
		// A substitute row with NULL PACKAGE_ID or PROCESS_ID matches any package or process; when
		// set, each must equal the workitem's.
		return Db.number("SELECT COUNT(*) FROM T_WF_SUB_STITUTE WHERE OWNER_ID=? AND SUB_STITUTE_ID=?"
				+ " AND (PACKAGE_ID IS NULL OR PACKAGE_ID=?) AND (PROCESS_ID IS NULL OR PROCESS_ID=?)", new Object[] {
				workitem.get("OWNER_ID"), userId, workitem.get("PACKAGE_ID"), workitem.get("PROCESS_ID") }) > 0;
	}

	/** Signs for a workitem that is not signed for yet. */
	public void checkout(String userId, long workitemId) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		// Only a workitem waiting to be signed for can be checked out; a BEFOREINIT workitem of an
		// ordered activity is refused until its turn.
		WFStatus status = WFStatus.getStatus(status(workitem));
		if (status != WFStatus.WORKITEM_INITIALIZED) {
			throw new WFException("WF_0018:工作项" + workitemId + "处于" + status.getName() + status.getValue()
					+ "状态，不能签收");
		}
		checkout(userId, workitem);
	}

	private void checkout(String userId, Map workitem) throws WFException {
		// Signing moves INITIALIZED to RUNNING and writes the checkoutWorkitem log row; complete
		// reuses this for unsigned workitems.
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_RUNNING, null, null);
		log(WFStatus.ACTION_LOG_WORKITEM, "checkoutWorkitem", userId, workitem, null);
	}

	public void complete(String userId, long workitemId, WFContext context) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		// An unsigned workitem is signed first, so it passes through RUNNING and gets a checkout
		// log row before COMPLETED; other statuses go straight to changeStatus.
		if (status(workitem) == WFStatus.WORKITEM_INITIALIZED.getValue()) {
			checkout(userId, workitem);
		}
		// TRANSACT_TYPE records whether the owner or a substitute finished the workitem.
		WFStatus transact = userId.equals(workitem.get("OWNER_ID")) ? WFStatus.TRANSACT_TYPE_COMMON
				: WFStatus.TRANSACT_TYPE_SUBSTITUTE;
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_COMPLETED, "COMPLETED_TIME=?, TRANSACT_TYPE=?",
				new Object[] { new Timestamp(System.currentTimeMillis()), new Integer(transact.getValue()) });
		Map process = row(PROCESS_TABLE, id(workitem, "PROCESS_INSTANCE_ID"), "流程实例");
		// Parameters are written before routing, so the conditions and tools of the following
		// activities see the new values.
		writeParameters(process, context);
		log(WFStatus.ACTION_LOG_WORKITEM, "completeWorkitem", userId, workitem, note(context, (String) workitem
				.get("SUMMARY")));
		// The activity row is loaded fresh, so afterWorkitem and route work with its stored
		// status.
		afterWorkitem(userId, row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例"), workitem, context);
	}

	/** The activity's dispatch type decides whether the activity is done after a workitem completed. */
	void afterWorkitem(String userId, Map activity, Map workitem, WFContext context) throws WFException {
		// The dispatch type is read on each completion from the instance's definition version.
		String dispatch = activity(activity).getDispatchType();
		if (WFDefineConstant.ACTIVITY_DISPATCH_TYPE_COMPETE.getValue().equals(dispatch)) {
			// Competing dispatch: the first completion wins and every other open workitem of the
			// activity is canceled directly, so the count below finds none and the activity
			// completes.
			List others = Db.query("SELECT * FROM " + WORKITEM_TABLE + " WHERE ACTIVITY_INSTANCE_ID=? AND STATUS IN "
					+ OPEN_WORKITEMS, new Object[] { activity.get("ID") });
			for (Iterator it = others.iterator(); it.hasNext();) {
				Map other = (Map) it.next();
				changeStatus(WORKITEM_TABLE, other, WFStatus.WORKITEM_CANCELED, null, null);
				log(WFStatus.ACTION_LOG_WORKITEM, "cancelWorkitem", userId, other, null);
			}
		} else if (WFDefineConstant.ACTIVITY_DISPATCH_TYPE_ORDER.getValue().equals(dispatch)) {
			// Ordered dispatch: the BEFOREINIT workitem with the lowest ORDER_NO opens and the
			// activity keeps running. With ORDER_NO 0, 1 and 2, completing 0 opens 1, completing 1
			// opens 2, and completing 2 finds none and falls through to the count.
			Map next = Db.row("SELECT * FROM " + WORKITEM_TABLE + " WHERE ACTIVITY_INSTANCE_ID=? AND STATUS=?"
					+ " ORDER BY ORDER_NO", new Object[] { activity.get("ID"),
					new Integer(WFStatus.WORKITEM_BEFOREINIT.getValue()) });
			if (next != null) {
				changeStatus(WORKITEM_TABLE, next, WFStatus.WORKITEM_INITIALIZED, null, null);
				return;
			}
		}
		// Any other dispatch, and the last ordered workitem, ends the activity only when none of
		// its workitems is still open; one of several parallel performers finishing leaves the
		// count above 0.
		if (Db.number("SELECT COUNT(*) FROM " + WORKITEM_TABLE + " WHERE ACTIVITY_INSTANCE_ID=? AND STATUS IN "
				+ OPEN_WORKITEMS, new Object[] { activity.get("ID") }) == 0) {
			completeActivity(userId, activity, context);
		}
	}

	void completeActivity(String userId, Map activity, WFContext context) throws WFException {
		// The activity is marked COMPLETED before routing, so enter's AND-join scan no longer sees
		// it as open.
		changeStatus(ACTIVITY_TABLE, activity, WFStatus.ACTIVITY_INSTANCE_COMPLETED, "COMPLETED_TIME=?",
				new Object[] { new Timestamp(System.currentTimeMillis()) });
		log(WFStatus.ACTION_LOG_ACTIVITY, "completeActivity", userId, activity, null);
		// The process row is reloaded so route and finishProcess start from its stored status.
		route(userId, row(PROCESS_TABLE, id(activity, "PROCESS_INSTANCE_ID"), "流程实例"), activity, context);
	}

	// ------------------------------------------------------------ routing

	static boolean isRollback(Transition transition) {
		// A transition is a rollback line when the rollback extended attribute is present with any
		// value.
		return transition.getExtendedAttributeValue(WFDefineConstant.TRANSITION_ROLLBACK.getValue()) != null;
	}

	static List forward(List transitions) {
		// Keeps the non-rollback transitions in definition order.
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
		// A finish activity ends the process instead of routing; enter treats finish activities as
		// automatic, so this is reached through the selfCompleting list right after one is
		// entered.
		if (activity.isFinishActivity()) {
			finishProcess(userId, process, context);
			return;
		}
		// No usable line stops routing with WF_0005 rather than leaving the process without open
		// work.
		List transitions = chooseTransitions(process, activity, context);
		if (transitions.isEmpty()) {
			throw new WFException("WF_0005:活动" + activity.getId() + "没有可以流转的路线");
		}
		// Automatic and sub-flow instances are completed only after every chosen target has been
		// entered; an AND join reached from several of them then sees all sibling branches created
		// before any of them routes on.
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
		// The MANUAL key, set by manualTransfer, makes the user's selections choose the lines
		// whatever the split type and lets rollback lines be chosen; otherwise rollback lines are
		// never taken.
		boolean transfer = context != null && context.get(MANUAL) != null;
		List transitions = transfer ? activity.getSplitTransitions() : forward(activity.getSplitTransitions());
		List chosen = new ArrayList();
		String split = activity.getSplitType();
		if (transfer || WFDefineConstant.JOIN_SPLIT_TYPE_MANUAL.getValue().equals(split)) {
			// Chosen lines are those whose target was selected, in definition order; a selected
			// activity with no line from here is ignored.
			List selected = selectedActivities(process, context);
			for (Iterator it = transitions.iterator(); it.hasNext();) {
				Transition transition = (Transition) it.next();
				if (selected.contains(transition.getTo())) {
					chosen.add(transition);
				}
			}
			String min = activity.getExtendedAttributeValue(WFDefineConstant.JOIN_SPLIT_PARAM_MIN_T.getValue());
			String max = activity.getExtendedAttributeValue(WFDefineConstant.JOIN_SPLIT_PARAM_MAX_T.getValue());
			// Optional MIN and MAX extended attributes bound the number of chosen lines: with min
			// 1 and max 2, choosing 0 or 3 throws WF_0006. Non-numeric bounds throw
			// NumberFormatException.
			if ((min != null && chosen.size() < Integer.parseInt(min.trim()))
					|| (max != null && chosen.size() > Integer.parseInt(max.trim()))) {
				throw new WFException("WF_0006:活动" + activity.getId() + "选择的线路数" + chosen.size() + "不在" + min + "到"
						+ max + "之间");
			}
			return chosen;
		}
		// Automatic choice evaluates each line's condition over the current relevant data, read
		// once for all lines.
		Map attributes = attributes(process, id(process, "ID"));
		for (Iterator it = transitions.iterator(); it.hasNext();) {
			Transition transition = (Transition) it.next();
			if (holds(packageOf((WorkflowProcess) activity.getParent()).getScriptType(), transition.getCondition(),
					transition.getId(), attributes)) {
				chosen.add(transition);
				// An OR split takes the first line whose condition holds, in definition order;
				// every other split type takes each line whose condition holds.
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
		// Context selections, when they name any activity, replace the stored authorizations
		// entirely; only otherwise are the process's SELECTED authorization rows used.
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

	/** No condition holds; a condition is a script over the relevant data. */
	static boolean holds(String scriptType, Condition condition, String owner, Map attributes) throws WFException {
		String express = condition == null ? null : condition.getExpress();
		// A missing condition or blank expression counts as holding, so an unconditioned line is
		// taken like one whose condition is true.
		if (express == null || express.trim().length() == 0) {
			return true;
		}
		try {
			if (WFDefineConstant.SCRIPT_TYPE_JAVASCRIPT.getValue().equals(scriptType)) {
				// JavaScript runs in Rhino: Context.enter binds a context to this thread and the
				// finally block exits it even when evaluation throws. Each relevant-data entry
				// becomes a variable of a fresh standard scope, so DataField ids are usable names.
				Context cx = Context.enter();
				try {
					Scriptable scope = cx.initStandardObjects();
					for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
						Map.Entry entry = (Map.Entry) it.next();
						scope.put((String) entry.getKey(), scope, Context.javaToJS(entry.getValue(), scope));
					}
					return Context.toBoolean(cx.evaluateString(scope, express, owner, 1, null));
				} finally {
					Context.exit();
				}
			}
			// Any other script type goes to BeanShell with the relevant data as variables; only a
			// Boolean TRUE result holds, so an expression yielding the string "true" or a number
			// counts as false.
			bsh.Interpreter interpreter = new bsh.Interpreter();
			for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				interpreter.set((String) entry.getKey(), entry.getValue());
			}
			return Boolean.TRUE.equals(interpreter.eval(express));
		} catch (Exception ex) {
			throw new WFException("WF_0007:" + owner + "的条件不能计算: " + express, ex);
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
		// Join handling applies only when more than one non-rollback line enters the target; a
		// single incoming line, with or without extra rollback lines, enters directly.
		if (forward(target.getJoinTransitions()).size() > 1) {
			// An instance of the target with an ID above the arriving source's means another
			// branch already went through the join, so this arrival adds nothing. With branches B
			// (id 5) and C (id 6) joining J, B arriving first creates J with id 7; C arriving
			// later finds 7 > 6 and stops.
			if (Db.number("SELECT COUNT(*) FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND ACTIVITY_ID=?"
					+ " AND ID>?", new Object[] { process.get("ID"), target.getId(), from.get("ID") }) > 0) {
				return;
			}
			if (WFDefineConstant.JOIN_SPLIT_TYPE_AND.getValue().equals(target.getJoinType())) {
				List open = Db.query("SELECT ACTIVITY_ID FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=?"
						+ " AND STATUS IN " + OPEN_ACTIVITIES, new Object[] { process.get("ID") });
				// The AND join waits while any other open instance of the process can still reach
				// the target in the definition's matrix; the source is already COMPLETED and does
				// not count, so the last branch to arrive finds none and creates the join
				// instance.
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
		// Sub-flow activities and automatic ones (finish, AUTO type, or a SYSTEM participant) get
		// no performers and no workitems, and their PERFORMER_IDS is the empty string.
		List performers = automatic || subflow ? new ArrayList() : performers(userId, process, target, from, context);
		Map activity = createActivityInstance(process, target, from, join(performers));
		// New workitems take the context summary when one is given, else the process summary.
		String summary = context != null && context.get(SUMMARY) != null ? (String) context.get(SUMMARY)
				: (String) process.get("SUMMARY");
		boolean order = WFDefineConstant.ACTIVITY_DISPATCH_TYPE_ORDER.getValue().equals(target.getDispatchType());
		// For ordered dispatch only the first performer's workitem is open; the rest wait as
		// BEFOREINIT, numbered by position, for afterWorkitem to open one at a time. Every
		// workitem records the routing user as PRE_OWNER_ID.
		for (int i = 0; i < performers.size(); i++) {
			createWorkitem(activity, (String) performers.get(i), order && i > 0 ? WFStatus.WORKITEM_BEFOREINIT
					: WFStatus.WORKITEM_INITIALIZED, i, summary, userId, null);
		}
		log(WFStatus.ACTION_LOG_ACTIVITY, "startActivity", userId, activity, join(performers));
		// Procedure tools run on entry, after the workitems exist and before any sub process
		// starts.
		runTools(process, target);
		if (subflow) {
			SubFlow sub = target.getSubFlow();
			// The sub process runs in the parent's package and version with no context, started by
			// the routing user, who gets its running start workitem.
			long workitemId = startProcess(userId, (String) process.get("PACKAGE_ID"), (String) process
					.get("PACKAGE_VERSION"), sub.getId(), (String) process.get("SUMMARY"), null, activity);
			// The returned start workitem id is turned back into its process instance id, whose
			// data row then receives the parent's values.
			passParameters(process, sub, id(row(WORKITEM_TABLE, workitemId, "工作项"), "PROCESS_INSTANCE_ID"));
			// A synchronous sub flow leaves the parent activity RUNNING until the child's
			// finishProcess completes it; otherwise the activity is queued for completion at once
			// and the child runs on alone.
			if (WFDefineConstant.SUBFLOW_EXECUTION_SYNCHR.getValue().equals(sub.getExecution())) {
				return;
			}
		}
		// Only automatic and asynchronous sub-flow instances are queued; route completes them
		// after all targets are entered.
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
		// Matching is by position and stops at the shorter list: data fields [a, b] with formal
		// parameters [x] copy only a into x. A parameter whose id is not also a DataField of the
		// sub process is skipped.
		for (int i = 0; i < ids.size() && i < parameters.size(); i++) {
			String name = ((FormalParameter) parameters.get(i)).getId();
			if (sub.getWorkflowProcess().getDataField(name) != null) {
				setAttribute(subProcess, name, attributes.get(ids.get(i)));
			}
		}
	}

	static boolean isSystem(Activity activity) {
		// One SYSTEM participant anywhere in the performer list makes the whole activity
		// automatic.
		for (Iterator it = activity.getPerformers().iterator(); it.hasNext();) {
			if (WFDefineConstant.PARTICIPANT_TYPE_SYSTEM.getValue().equals(((Participant) it.next()).getType())) {
				return true;
			}
		}
		return false;
	}

	static String join(List ids) {
		// ["u1", "u2"] joins to "u1,u2"; an empty list gives the empty string.
		String joined = "";
		for (Iterator it = ids.iterator(); it.hasNext();) {
			joined += (joined.length() == 0 ? "" : ",") + it.next();
		}
		return joined;
	}

	/** Runs the PROCEDURE tools of a TOOL activity; OUT and INOUT parameters are written back. */
	void runTools(Map process, Activity activity) throws WFException {
		// Only TOOL-implemented activities run tools, and among their tools only those of
		// PROCEDURE type.
		if (!WFDefineConstant.ACTIVITY_IMPLEMENT_TOOL.getValue().equals(activity.getImplementation())) {
			return;
		}
		for (Iterator it = activity.getTools().iterator(); it.hasNext();) {
			Tool tool = (Tool) it.next();
			if (!WFDefineConstant.TOOL_TYPE_PROCEDURE.getValue().equals(tool.getType())) {
				continue;
			}
			Procedure procedure = Coflow.getApplicationManagerInstance().buildProcedure(tool.getApplication());
			// Relevant data is reread for each tool, so a tool sees the OUT values written by the
			// tools before it.
			Map attributes = attributes(process, id(process, "ID"));
			List parameters = tool.getApplication().getFormalParameters();
			List ids = tool.getDataFieldIds();
			// Inputs pair the application's formal parameters with the tool's data field ids by
			// position, up to the shorter list.
			for (int i = 0; i < parameters.size() && i < ids.size(); i++) {
				procedure.setParameterValue(((FormalParameter) parameters.get(i)).getId(), attributes.get(ids.get(i)));
			}
			// Any exception from the procedure becomes WF_0008 and stops routing before its
			// results are written.
			try {
				procedure.invoke();
			} catch (Exception ex) {
				throw new WFException("WF_0008:工具" + tool.getId() + "执行出错", ex);
			}
			for (int i = 0; i < parameters.size() && i < ids.size(); i++) {
				FormalParameter parameter = (FormalParameter) parameters.get(i);
				// Every parameter whose mode is not IN is written back to the DataField at the
				// same position, with setAttribute's type conversion.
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
			// The parent activity completes only while RUNNING: a synchronous sub flow left it so,
			// while an asynchronous one had it completed when the child started, and it must not
			// be completed twice.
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
		// Selections for other activities are ignored; several selections for this activity merge,
		// duplicates dropped in first-seen order.
		for (int i = 0; selections != null && i < selections.size(); i++) {
			WFContext.TransitionUsers users = (WFContext.TransitionUsers) selections.get(i);
			if (users.getActivityId().equals(target.getId())) {
				addAll(performers, users.getUserList());
			}
		}
		if (performers.isEmpty()) {
			// Stored authorizations count only when the context named nobody, taken in ORDER_NO
			// order.
			List rows = Db.query("SELECT PERFORMER_ID FROM T_WF_AUTHORIZATION WHERE PROCESS_INSTANCE_ID=?"
					+ " AND ACTIVITY_ID=? AND SELECTED=1 ORDER BY ORDER_NO", new Object[] { process.get("ID"),
					target.getId() });
			for (Iterator it = rows.iterator(); it.hasNext();) {
				addOnce(performers, ((Map) it.next()).get("PERFORMER_ID"));
			}
		}
		// The loop condition stops at the first participant that yields anyone: participants R1
		// with no users, R2 with u1 and u2, and R3 with u3 give [u1, u2].
		for (Iterator it = target.getPerformers().iterator(); performers.isEmpty() && it.hasNext();) {
			Participant participant = (Participant) it.next();
			addAll(performers, usersOf(participant, process, from, userId));
		}
		// An activity that needs people but resolves to nobody stops routing with WF_0009.
		if (performers.isEmpty()) {
			throw new WFException("WF_0009:活动" + target.getId() + "找不到执行人");
		}
		return performers;
	}

	static void addAll(List ids, List more) {
		for (Iterator it = more.iterator(); it.hasNext();) {
			addOnce(ids, it.next());
		}
	}

	static void addOnce(List ids, Object id) {
		// List.contains uses equals, so ids compare by value and the first position is kept.
		if (!ids.contains(id)) {
			ids.add(id);
		}
	}

	static List ids(List elements) {
		// Ids of the org elements without duplicates, in the order the org service returned them.
		List ids = new ArrayList();
		for (Iterator it = elements.iterator(); it.hasNext();) {
			addOnce(ids, ((OrgElement) it.next()).getId());
		}
		return ids;
	}

	/** The user ids a participant stands for. */
	List usersOf(Participant participant, Map process, Map from, String userId) throws WFException {
		String type = participant.getType();
		WFOrgAccess org = Coflow.getOrgAccess();
		// All three ids are read up front, each falling back to the participant's own id when its
		// extended attribute is absent, so a HUMAN participant without the attribute names the
		// user by its participant id.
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
		// SYSTEM and any other participant type resolve to nobody.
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
		// A creator expression gives the process owner; the SAME_AS and MANAGER forms carry an
		// activity id after their prefix, and anything else goes to the configured UserParser.
		if (creator.equals(expression)) {
			ids.add(process.get("OWNER_ID"));
		} else if (expression.startsWith(sameAs)) {
			// The owners of the completed workitems of the named activity's latest instance.
			ids = lastPerformers(process, expression.substring(sameAs.length()));
		} else if (expression.startsWith(manager)) {
			WFOrgAccess org = Coflow.getOrgAccess();
			List performers = lastPerformers(process, expression.substring(manager.length()));
			// For each department, its chairman is added once when any of those performers is in
			// it and a chairman is set; this asks the org service about every department and each
			// performer.
			for (Iterator departments = org.getAllDepartment().iterator(); departments.hasNext();) {
				Department department = (Department) departments.next();
				for (Iterator it = performers.iterator(); it.hasNext();) {
					if (org.isInDept((String) it.next(), department.getId()) && department.getChairManId() != null) {
						addOnce(ids, department.getChairManId());
					}
				}
			}
		} else {
			// The parser class comes from the UserParser parameter of the IMPLEMENTS config
			// element, and a new parser is created on each call; without it the formula fails with
			// WF_0010.
			ConfigElement element = CoflowConfig.getConfigElement("IMPLEMENTS");
			if (element == null || element.getParameter("UserParser") == null) {
				throw new WFException("WF_0010:没有配置UserParser，不能解析执行人公式: " + expression);
			}
			IUserParser parser = (IUserParser) WorkflowFactory.newInstance(element.getParameter("UserParser"));
			// The parser gets the source activity instance as a bean, or null without one, and the
			// routing user; a null result adds nobody.
			User[] users = parser.parserUser(expression, from == null ? null : activityInstance(from), userId);
			for (int i = 0; users != null && i < users.length; i++) {
				addOnce(ids, users[i].getId());
			}
		}
		return ids;
	}

	/** The owners of the completed workitems of the activity's latest instance in the process. */
	List lastPerformers(Map process, String activityId) throws WFException {
		// The latest instance is the one with the highest ID for that activity id; when the
		// activity never ran the subquery is NULL and the result empty. Only COMPLETED workitems
		// count, in ID order, with owners deduplicated.
		List rows = Db.query("SELECT OWNER_ID FROM " + WORKITEM_TABLE + " WHERE STATUS=? AND ACTIVITY_INSTANCE_ID="
				+ "(SELECT MAX(ID) FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND ACTIVITY_ID=?) ORDER BY ID",
				new Object[] { new Integer(WFStatus.WORKITEM_COMPLETED.getValue()), process.get("ID"), activityId });
		List ids = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			addOnce(ids, ((Map) it.next()).get("OWNER_ID"));
		}
		return ids;
	}

	// ------------------------------------------------------------ authorizations

	/**
	 * The candidates of each activity that the workitem's activity leads to: its participants (selected)
	 * and optional performers, or along a rollback line the activity's last performers.
	 */
	public Authorization[] listAuthorizationsOfTargetActivities(String userId, long workitemId) throws WFException {
		// Only the owner or a substitute may list; every split line is offered, rollback lines
		// included, whatever its condition.
		Map workitem = ownWorkitem(userId, workitemId);
		Map process = row(PROCESS_TABLE, id(workitem, "PROCESS_INSTANCE_ID"), "流程实例");
		Map from = row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例");
		Activity activity = activity(workitem);
		List authorizations = new ArrayList();
		for (Iterator it = activity.getSplitTransitions().iterator(); it.hasNext();) {
			Transition transition = (Transition) it.next();
			Activity target = ((WorkflowProcess) activity.getParent()).getActivity(transition.getTo());
			// Along a rollback line the candidates are those who last completed the target, all
			// preselected.
			if (isRollback(transition)) {
				addAuthorizations(authorizations, process, target, lastPerformers(process, target.getId()), true, false);
				continue;
			}
			// Unlike performers, every participant of the target contributes here, not only the
			// first that yields users.
			List performers = new ArrayList();
			for (Iterator ps = target.getPerformers().iterator(); ps.hasNext();) {
				addAll(performers, usersOf((Participant) ps.next(), process, from, userId));
			}
			addAuthorizations(authorizations, process, target, performers, true, false);
			List optional = new ArrayList();
			for (Iterator ps = target.getOptionalPerformers().iterator(); ps.hasNext();) {
				addAll(optional, usersOf((Participant) ps.next(), process, from, userId));
			}
			// Optional candidates who are also regular ones are dropped, so each user appears once
			// per target, in the regular, selected entry.
			optional.removeAll(performers);
			addAuthorizations(authorizations, process, target, optional, false, true);
		}
		for (int i = 0; i < authorizations.size(); i++) {
			Authorization authorization = (Authorization) authorizations.get(i);
			// The flag comes from the first split line leading to each authorization's activity,
			// so when two lines reach the same target the first one's kind applies to both sets.
			authorization.setIsRollback(isRollback(activity, authorization.getActivityId()));
		}
		return (Authorization[]) authorizations.toArray(new Authorization[authorizations.size()]);
	}

	private static boolean isRollback(Activity activity, String targetId) {
		// The first split line to the target decides; a target with no line from this activity is
		// not a rollback.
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
			// The performer name comes from the org service, falling back to the id for an unknown
			// user.
			User user = Coflow.getOrgAccess().getUserById(performerId);
			Authorization authorization = new Authorization();
			authorization.setProcessInstanceId(id(process, "ID"));
			authorization.setActivityId(target.getId());
			authorization.setPerformerId(performerId);
			authorization.setPerformerName(user == null ? performerId : user.getName());
			// ORDER_NO and SHOW_ORDER are the running position across all targets, not per target:
			// two candidates for A then one for B get 0, 1 and 2.
			authorization.setOrderNo(authorizations.size());
			authorization.setShowOrder(authorizations.size());
			// CAN_CHANGE copies the target's perform-change setting.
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
			// Earlier rows of a process and activity are deleted once per call, just before the
			// first new row for that pair, so several entries for the same pair in one array all
			// survive; pairs absent from the array keep their rows.
			String key = authorization.getProcessInstanceId() + "|" + authorization.getActivityId();
			if (!cleared.contains(key)) {
				cleared.add(key);
				Db.update("DELETE FROM T_WF_AUTHORIZATION WHERE PROCESS_INSTANCE_ID=? AND ACTIVITY_ID=?", new Object[] {
						new Long(authorization.getProcessInstanceId()), authorization.getActivityId() });
			}
			// An id of 0 means new: the generated id is set on the passed object as well as on the
			// row.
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
			// One log row per stored authorization, with the performer as note and activity
			// instance 0.
			log(WFStatus.ACTION_LOG_PROCESS, "accredit", userId, authorization.getProcessInstanceId(), 0, null, null,
					authorization.getActivityId(), authorization.getPerformerId());
		}
	}

	private static Integer flag(boolean value) {
		return new Integer(value ? 1 : 0);
	}

	public Authorization[] listAuthorizations(long processInstanceId) throws WFException {
		// Rows come grouped by activity and, within one, by ORDER_NO, the order performers reads
		// them in.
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
			// Flags are stored as 1 and 0; any other value, NULL included, reads as false.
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
	 * Hands the work on to the selected authorized performers. When other activities are named, the
	 * workitem completes and routing goes to those activities. Else, for the workitem's own activity,
	 * addType 0 moves the work (the user's workitem is canceled), another addType adds them beside it.
	 */
	public void manualTransfer(String userId, long workitemId, Authorization[] authorizations, int addType)
			throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		List performers = new ArrayList();
		WFContext targets = new WFContext();
		for (int i = 0; i < authorizations.length; i++) {
			// Unselected entries are ignored; selected people for the workitem's own activity
			// become added performers, those for any other activity become user selections for
			// routing.
			if (!authorizations[i].isSelected()) {
				continue;
			}
			if (authorizations[i].getActivityId().equals(workitem.get("ACTIVITY_ID"))) {
				addOnce(performers, authorizations[i].getPerformerId());
			} else {
				targets.addUserSelect(authorizations[i].getActivityId(), authorizations[i].getPerformerId());
			}
		}
		// Naming another activity wins over own-activity entries: the workitem completes with
		// MANUAL set, so chooseTransitions routes to exactly the named activities, rollback lines
		// included, and performers takes the named people.
		if (!((List) targets.get(USER_SELECTIONS)).isEmpty()) {
			targets.put(MANUAL, Boolean.TRUE);
			complete(userId, workitemId, targets);
			return;
		}
		if (performers.isEmpty()) {
			throw new WFException("WF_0009:没有选择转交的执行人");
		}
		// addType 0 cancels the user's workitem straight from its current status; any other value
		// keeps it open beside the new ones.
		if (addType == 0) {
			changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_CANCELED, null, null);
		}
		Map activity = row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例");
		// New workitems are INITIALIZED with ORDER_NO 0 and TRANSACT_TYPE_REDIRECT whatever the
		// dispatch type, and record the transferring user as PRE_OWNER_ID.
		for (Iterator it = performers.iterator(); it.hasNext();) {
			createWorkitem(activity, (String) it.next(), WFStatus.WORKITEM_INITIALIZED, 0, (String) workitem
					.get("SUMMARY"), userId, WFStatus.TRANSACT_TYPE_REDIRECT);
		}
		// The log note lists the new owners, comma-separated.
		log(WFStatus.ACTION_LOG_WORKITEM, "manualTransfer", userId, workitem, join(performers));
	}

	// ------------------------------------------------------------ hand back and withdraw

	/** Cancels an open workitem, through the statuses that WFStatus allows on the way. */
	void cancelWorkitem(String userId, Map workitem) throws WFException {
		// Two steps where needed: BEFOREINIT goes through INITIALIZED and SUSPENDED through
		// RUNNING before CANCELED; the final change sees the first one's result because
		// changeStatus updates the map.
		if (status(workitem) == WFStatus.WORKITEM_BEFOREINIT.getValue()) {
			changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_INITIALIZED, null, null);
		} else if (status(workitem) == WFStatus.WORKITEM_SUSPENDED.getValue()) {
			changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_RUNNING, null, null);
		}
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_CANCELED, null, null);
		log(WFStatus.ACTION_LOG_WORKITEM, "cancelWorkitem", userId, workitem, null);
	}

	static boolean isOpen(Map workitem) {
		int status = status(workitem);
		// The four statuses of OPEN_WORKITEMS, checked in memory.
		return status == WFStatus.WORKITEM_BEFOREINIT.getValue() || status == WFStatus.WORKITEM_INITIALIZED.getValue()
				|| status == WFStatus.WORKITEM_RUNNING.getValue() || status == WFStatus.WORKITEM_SUSPENDED.getValue();
	}

	List openWorkitems(String column, Object id) throws WFException {
		// column is spliced into the SQL; callers pass ACTIVITY_INSTANCE_ID or
		// PROCESS_INSTANCE_ID.
		return Db.query("SELECT * FROM " + WORKITEM_TABLE + " WHERE " + column + "=? AND STATUS IN " + OPEN_WORKITEMS
				+ " ORDER BY ID", new Object[] { id });
	}

	Map openWorkitem(String userId, long workitemId) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		// A completed, canceled or rejected workitem gives WF_0011.
		if (!isOpen(workitem)) {
			throw new WFException("WF_0011:工作项" + workitemId + "已经办结");
		}
		return workitem;
	}

	/**
	 * Ends the workitem and its activity as REJECTED (the other open workitems canceled) and gives
	 * the activity back: to the previous activity's performers (untread), or to the start activity's
	 * owner (sendOut).
	 */
	public void handBack(String userId, long workitemId, boolean toStart) throws WFException {
		Map workitem = openWorkitem(userId, workitemId);
		Map activity = row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例");
		Map process = row(PROCESS_TABLE, id(workitem, "PROCESS_INSTANCE_ID"), "流程实例");
		Map previous = null;
		List owners = new ArrayList();
		Activity target;
		// sendOut hands the work back to the process owner at the start activity, however far the
		// process has gone.
		if (toStart) {
			target = defines().getStartActivity((String) process.get("PACKAGE_ID"), (String) process
					.get("PACKAGE_VERSION"), (String) process.get("PROCESS_ID"));
			owners.add(process.get("OWNER_ID"));
		} else {
			// untread needs a predecessor link; a start instance has none and is refused with
			// WF_0012.
			if (activity.get("PRE_ACTIVITY_INSTANCE_ID") == null) {
				throw new WFException("WF_0012:开始活动不能退回");
			}
			previous = row(ACTIVITY_TABLE, id(activity, "PRE_ACTIVITY_INSTANCE_ID"), "活动实例");
			target = activity(previous);
			// The receivers come from lastPerformers, so they are the completers of the latest
			// instance of that activity id.
			owners = lastPerformers(process, target.getId());
		}
		// The user's workitem becomes REJECTED first, so the open-workitem query below no longer
		// returns it and only the others are canceled.
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_REJECTED, "COMPLETED_TIME=?",
				new Object[] { new Timestamp(System.currentTimeMillis()) });
		log(WFStatus.ACTION_LOG_WORKITEM, toStart ? "sendOut" : "untread", userId, workitem, null);
		for (Iterator it = openWorkitems("ACTIVITY_INSTANCE_ID", activity.get("ID")).iterator(); it.hasNext();) {
			cancelWorkitem(userId, (Map) it.next());
		}
		// The activity ends REJECTED instead of COMPLETED, so no routing runs from it.
		changeStatus(ACTIVITY_TABLE, activity, WFStatus.ACTIVITY_INSTANCE_REJECTED, "COMPLETED_TIME=?",
				new Object[] { new Timestamp(System.currentTimeMillis()) });
		// The new instance links back to the rejected one and is created directly, without join
		// checks, tools or ordered dispatch, so each receiver gets an INITIALIZED workitem; with
		// no receivers it has none.
		Map back = createActivityInstance(process, target, activity, join(owners));
		for (int i = 0; i < owners.size(); i++) {
			createWorkitem(back, (String) owners.get(i), WFStatus.WORKITEM_INITIALIZED, i, (String) workitem
					.get("SUMMARY"), userId, null);
		}
		log(WFStatus.ACTION_LOG_ACTIVITY, "startActivity", userId, back, join(owners));
	}

	/**
	 * Takes back the user's completed workitem of a running process: the activities it led to are
	 * canceled while none of their workitems has been taken, and the workitem runs again.
	 */
	public void recall(String userId, long workitemId) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		// Only a COMPLETED workitem of a RUNNING process can be recalled; both conditions share
		// the WF_0017 message.
		if (status(workitem) != WFStatus.WORKITEM_COMPLETED.getValue() || status(row(PROCESS_TABLE, id(workitem,
				"PROCESS_INSTANCE_ID"), "流程实例")) != WFStatus.PROCESS_INSTANCE_RUNNING.getValue()) {
			throw new WFException("WF_0017:工作项" + workitemId + "没有办结或流程已不在运行，不能收回");
		}
		Map activity = row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例");
		// Successors are the instances created from this activity instance, skipping those already
		// canceled.
		List successors = Db.query("SELECT * FROM " + ACTIVITY_TABLE + " WHERE PRE_ACTIVITY_INSTANCE_ID=? AND STATUS<>?",
				new Object[] { activity.get("ID"), new Integer(WFStatus.ACTIVITY_INSTANCE_CANCELED.getValue()) });
		for (Iterator it = successors.iterator(); it.hasNext();) {
			// Every successor is checked before any is changed, so a refusal leaves all rows as
			// they were; a workitem in any status other than BEFOREINIT, INITIALIZED or CANCELED,
			// such as RUNNING or COMPLETED, gives WF_0013.
			if (Db.number("SELECT COUNT(*) FROM " + WORKITEM_TABLE + " WHERE ACTIVITY_INSTANCE_ID=? AND STATUS NOT IN ("
					+ WFStatus.WORKITEM_BEFOREINIT.getValue() + ", " + WFStatus.WORKITEM_INITIALIZED.getValue() + ", "
					+ WFStatus.WORKITEM_CANCELED.getValue() + ")", new Object[] { ((Map) it.next()).get("ID") }) > 0) {
				throw new WFException("WF_0013:后续工作已经签收，不能收回");
			}
		}
		for (Iterator it = successors.iterator(); it.hasNext();) {
			Map successor = (Map) it.next();
			// Each successor's open workitems are canceled, then the successor itself is marked
			// CANCELED.
			for (Iterator items = openWorkitems("ACTIVITY_INSTANCE_ID", successor.get("ID")).iterator(); items.hasNext();) {
				cancelWorkitem(userId, (Map) items.next());
			}
			changeStatus(ACTIVITY_TABLE, successor, WFStatus.ACTIVITY_INSTANCE_CANCELED, null, null);
		}
		// The activity is reopened, with COMPLETED_TIME cleared, only when it had finished; while
		// other workitems kept it running it stays as it is.
		if (status(activity) != WFStatus.ACTIVITY_INSTANCE_RUNNING.getValue()) {
			changeStatus(ACTIVITY_TABLE, activity, WFStatus.ACTIVITY_INSTANCE_RUNNING, "COMPLETED_TIME=?",
					new Object[] { null });
		}
		// The recalled workitem runs again for the user without a new checkout.
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_RUNNING, "COMPLETED_TIME=?", new Object[] { null });
		log(WFStatus.ACTION_LOG_WORKITEM, "recall", userId, workitem, null);
	}

	/** Recall addressed by a successor's workitem, for the user who sent it. */
	public void revert(String userId, long workitemId) throws WFException {
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		// The sent workitem is the user's COMPLETED one in the instance that the given workitem's
		// activity instance came from; recall then checks and undoes the successors.
		Map sent = Db.row("SELECT w.ID FROM " + WORKITEM_TABLE + " w, " + ACTIVITY_TABLE + " a WHERE a.ID=?"
				+ " AND w.ACTIVITY_INSTANCE_ID=a.PRE_ACTIVITY_INSTANCE_ID AND w.OWNER_ID=? AND w.STATUS=?", new Object[] {
				workitem.get("ACTIVITY_INSTANCE_ID"), userId, new Integer(WFStatus.WORKITEM_COMPLETED.getValue()) });
		if (sent == null) {
			throw new WFException("WF_0004:用户" + userId + "没有发送工作项" + workitemId);
		}
		recall(userId, id(sent, "ID"));
	}

	/** The user takes over an open workitem. */
	public void reassign(String userId, long workitemId, String summary) throws WFException {
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		if (!isOpen(workitem)) {
			throw new WFException("WF_0011:工作项" + workitemId + "已经办结");
		}
		// Any user may take over any open workitem; the old owner becomes PRE_OWNER_ID and the
		// status stays as it was.
		Db.update("UPDATE " + WORKITEM_TABLE + " SET OWNER_ID=?, PRE_OWNER_ID=?, TRANSACT_TYPE=? WHERE ID=?",
				new Object[] { userId, workitem.get("OWNER_ID"),
						new Integer(WFStatus.TRANSACT_TYPE_REDIRECT.getValue()), workitem.get("ID") });
		log(WFStatus.ACTION_LOG_WORKITEM, "reassignWorkitem", userId, workitem, summary);
	}

	/** Reopens the user's completed workitem while its activity still runs. */
	public void reset(String userId, long workitemId, String summary) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		Map activity = row(ACTIVITY_TABLE, id(workitem, "ACTIVITY_INSTANCE_ID"), "活动实例");
		// Allowed only while the activity runs; the workitem moves to RUNNING from whatever status
		// it has, and its COMPLETED_TIME is cleared.
		if (status(activity) != WFStatus.ACTIVITY_INSTANCE_RUNNING.getValue()) {
			throw new WFException("WF_0014:活动已经结束，不能重置工作项" + workitemId);
		}
		changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_RUNNING, "COMPLETED_TIME=?", new Object[] { null });
		log(WFStatus.ACTION_LOG_WORKITEM, "resetWorkitem", userId, workitem, summary);
	}

	/** Completes the user's workitem and its whole activity now, canceling the other workitems. */
	public void completeWholeActivity(String userId, long workitemId, WFContext context) throws WFException {
		Map workitem = openWorkitem(userId, workitemId);
		for (Iterator it = openWorkitems("ACTIVITY_INSTANCE_ID", workitem.get("ACTIVITY_INSTANCE_ID")).iterator(); it
				.hasNext();) {
			Map other = (Map) it.next();
			// The user's own workitem is left for complete; afterwards afterWorkitem finds nothing
			// open, ordered BEFOREINIT ones included, and completes the activity.
			if (id(other, "ID") != workitemId) {
				cancelWorkitem(userId, other);
			}
		}
		complete(userId, workitemId, context);
	}

	// ------------------------------------------------------------ process life

	/** Suspends a running process; its open activities and workitems follow. */
	public void suspend(String userId, long processInstanceId, String note) throws WFException {
		Map process = row(PROCESS_TABLE, processInstanceId, "流程实例");
		// The process is suspended before its parts.
		changeStatus(PROCESS_TABLE, process, WFStatus.PROCESS_INSTANCE_SUSPENDED, null, null);
		for (Iterator it = openWorkitems("PROCESS_INSTANCE_ID", process.get("ID")).iterator(); it.hasNext();) {
			Map workitem = (Map) it.next();
			// Workitems already suspended or still BEFOREINIT are left; the others keep their
			// current status as PRE_STATUS for resume.
			if (status(workitem) != WFStatus.WORKITEM_BEFOREINIT.getValue()
					&& status(workitem) != WFStatus.WORKITEM_SUSPENDED.getValue()) {
				changeStatus(WORKITEM_TABLE, workitem, WFStatus.WORKITEM_SUSPENDED, null, null);
			}
		}
		// Only RUNNING activity instances are suspended, through openActivities.
		for (Iterator it = openActivities(process).iterator(); it.hasNext();) {
			changeStatus(ACTIVITY_TABLE, (Map) it.next(), WFStatus.ACTIVITY_INSTANCE_SUSPENDED, null, null);
		}
		log(WFStatus.ACTION_LOG_PROCESS, "suspendProcessInstance", userId, process, note);
	}

	List openActivities(Map process) throws WFException {
		// Only RUNNING instances are returned; OPEN_ACTIVITIES also counts INITIALIZED and
		// SUSPENDED ones.
		return Db.query("SELECT * FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND STATUS=?", new Object[] {
				process.get("ID"), new Integer(WFStatus.ACTIVITY_INSTANCE_RUNNING.getValue()) });
	}

	/** Resumes a suspended process; its suspended activities and workitems return to their earlier status. */
	public void resume(String userId, long processInstanceId, String note) throws WFException {
		Map process = row(PROCESS_TABLE, processInstanceId, "流程实例");
		changeStatus(PROCESS_TABLE, process, WFStatus.PROCESS_INSTANCE_RUNNING, null, null);
		List workitems = Db.query("SELECT * FROM " + WORKITEM_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND STATUS=?",
				new Object[] { process.get("ID"), new Integer(WFStatus.WORKITEM_SUSPENDED.getValue()) });
		for (Iterator it = workitems.iterator(); it.hasNext();) {
			Map workitem = (Map) it.next();
			// Each suspended workitem returns to the status suspend saved in PRE_STATUS: one
			// suspended while INITIALIZED comes back INITIALIZED, not RUNNING.
			changeStatus(WORKITEM_TABLE, workitem, WFStatus.getStatus((int) id(workitem, "PRE_STATUS")), null, null);
		}
		List activities = Db.query("SELECT * FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND STATUS=?",
				new Object[] { process.get("ID"), new Integer(WFStatus.ACTIVITY_INSTANCE_SUSPENDED.getValue()) });
		for (Iterator it = activities.iterator(); it.hasNext();) {
			// Suspended activity instances go back to RUNNING.
			changeStatus(ACTIVITY_TABLE, (Map) it.next(), WFStatus.ACTIVITY_INSTANCE_RUNNING, null, null);
		}
		log(WFStatus.ACTION_LOG_PROCESS, "resumeProcessInstance", userId, process, note);
	}

	/** Terminates the process; its open workitems and activities are canceled. */
	public void abort(String userId, long processInstanceId, String note) throws WFException {
		Map process = row(PROCESS_TABLE, processInstanceId, "流程实例");
		// The process is TERMINATED with a completion time before its parts are canceled.
		changeStatus(PROCESS_TABLE, process, WFStatus.PROCESS_INSTANCE_TERMINATED, "COMPLETED_TIME=?",
				new Object[] { new Timestamp(System.currentTimeMillis()) });
		for (Iterator it = openWorkitems("PROCESS_INSTANCE_ID", process.get("ID")).iterator(); it.hasNext();) {
			// cancelWorkitem handles BEFOREINIT and SUSPENDED workitems and logs each one.
			cancelWorkitem(userId, (Map) it.next());
		}
		List activities = Db.query("SELECT * FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? AND STATUS IN "
				+ OPEN_ACTIVITIES, new Object[] { process.get("ID") });
		for (Iterator it = activities.iterator(); it.hasNext();) {
			Map activity = (Map) it.next();
			// A suspended activity is moved to RUNNING first, then to CANCELED.
			if (status(activity) == WFStatus.ACTIVITY_INSTANCE_SUSPENDED.getValue()) {
				changeStatus(ACTIVITY_TABLE, activity, WFStatus.ACTIVITY_INSTANCE_RUNNING, null, null);
			}
			changeStatus(ACTIVITY_TABLE, activity, WFStatus.ACTIVITY_INSTANCE_CANCELED, null, null);
		}
		log(WFStatus.ACTION_LOG_PROCESS, "abortProcessInstance", userId, process, note);
	}

	/** Deletes the process instance with all its rows; the log keeps one row that says so. */
	public void delete(String userId, long processInstanceId) throws WFException {
		Map process = row(PROCESS_TABLE, processInstanceId, "流程实例");
		Object[] id = new Object[] { process.get("ID") };
		String[] tables = { WORKITEM_TABLE, ACTIVITY_TABLE, "T_WF_ACTION_LOG", "T_WF_AUTHORIZATION", "T_WF_LEND",
				dataTable(process) };
		// Each of these tables is cleared by PROCESS_INSTANCE_ID, the relevant-data table
		// included; relation rows go on both sides below.
		for (int i = 0; i < tables.length; i++) {
			Db.update("DELETE FROM " + tables[i] + " WHERE PROCESS_INSTANCE_ID=?", id);
		}
		Db.update("DELETE FROM T_WF_PROCESS_RELATION WHERE SELF_ID=? OR OTHER_ID=?", new Object[] { id[0], id[0] });
		Db.update("DELETE FROM " + PROCESS_TABLE + " WHERE ID=?", id);
		// The log row is written after T_WF_ACTION_LOG was cleared, from the in-memory process
		// map, so it is the only row left about the instance.
		log(WFStatus.ACTION_LOG_PROCESS, "deleteProcessInstance", userId, process, null);
	}

	/** A row of the action log about the process: a read, a message, a reminder. */
	public void note(String userId, long processInstanceId, String action, String note) throws WFException {
		// action is stored as ACTION_NAME as given; an unknown process gives WF_0001.
		log(WFStatus.ACTION_LOG_PROCESS, action, userId, row(PROCESS_TABLE, processInstanceId, "流程实例"), note);
	}

	public void resetSummary(String userId, long processInstanceId, String summary) throws WFException {
		Map process = row(PROCESS_TABLE, processInstanceId, "流程实例");
		// The summary is copied onto every workitem of the process, finished ones included.
		Db.update("UPDATE " + PROCESS_TABLE + " SET SUMMARY=? WHERE ID=?", new Object[] { summary, process.get("ID") });
		Db.update("UPDATE " + WORKITEM_TABLE + " SET SUMMARY=? WHERE PROCESS_INSTANCE_ID=?", new Object[] { summary,
				process.get("ID") });
		log(WFStatus.ACTION_LOG_PROCESS, "resetProcessSummary", userId, process, summary);
	}

	// ------------------------------------------------------------ reminders and lending

	public void hastenProcess(String userId, long processInstanceId) throws WFException {
		Map process = row(PROCESS_TABLE, processInstanceId, "流程实例");
		// Only open workitems are flagged; hastenWorkitem flags one workitem in any status.
		Db.update("UPDATE " + WORKITEM_TABLE + " SET HASTEN_FLAG=1 WHERE PROCESS_INSTANCE_ID=? AND STATUS IN "
				+ OPEN_WORKITEMS, new Object[] { process.get("ID") });
		log(WFStatus.ACTION_LOG_PROCESS, "hastenProcess", userId, process, null);
	}

	public void hastenWorkitem(String userId, long workitemId) throws WFException {
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		Db.update("UPDATE " + WORKITEM_TABLE + " SET HASTEN_FLAG=1 WHERE ID=?", new Object[] { workitem.get("ID") });
		log(WFStatus.ACTION_LOG_WORKITEM, "hastenWorkitem", userId, workitem, null);
	}

	/** Lends the workitem to each user with the note. */
	public void deliver(String userId, long workitemId, String[] users, String note) throws WFException {
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		// One lend row per entry of users, without a duplicate check; the log note lists the users
		// comma-separated.
		for (int i = 0; i < users.length; i++) {
			Map lend = new LinkedHashMap();
			lend.put("ID", new Long(IdGeneration.generateId(WFContext.class)));
			lend.put("WORKITEM_ID", workitem.get("ID"));
			lend.put("PROCESS_INSTANCE_ID", workitem.get("PROCESS_INSTANCE_ID"));
			lend.put("FROM_USER_ID", userId);
			lend.put("TO_USER_ID", users[i]);
			lend.put("NOTE", note);
			lend.put("CREATED_TIME", new Timestamp(System.currentTimeMillis()));
			Db.insert("T_WF_LEND", lend);
		}
		log(WFStatus.ACTION_LOG_WORKITEM, "deliver", userId, workitem, join(java.util.Arrays.asList(users)));
	}

	/** Ends the lending of the workitem: all of it, or only to or from the user (column TO_USER_ID or FROM_USER_ID). */
	public void cancelLend(String userId, long workitemId, String column, String lendUserId) throws WFException {
		Map workitem = row(WORKITEM_TABLE, workitemId, "工作项");
		// With a null column every lend of the workitem is removed; otherwise column is spliced
		// into the SQL and compared with lendUserId.
		Db.update("DELETE FROM T_WF_LEND WHERE WORKITEM_ID=?" + (column == null ? "" : " AND " + column + "=?"),
				column == null ? new Object[] { workitem.get("ID") } : new Object[] { workitem.get("ID"), lendUserId });
		log(WFStatus.ACTION_LOG_WORKITEM, "cancelLend", userId, workitem, lendUserId);
	}

	// ------------------------------------------------------------ substitutes and delegation

	public void setSubstitute(String userId, String substituteId, String packageId, String processId)
			throws WFException {
		Map row = new LinkedHashMap();
		// A null packageId or processId makes the substitute cover every package or process, as
		// isSubstitute reads the row.
		row.put("ID", new Long(IdGeneration.generateId(SubStituteImpl.class)));
		row.put("OWNER_ID", userId);
		row.put("SUB_STITUTE_ID", substituteId);
		row.put("PACKAGE_ID", packageId);
		row.put("PROCESS_ID", processId);
		Db.insert("T_WF_SUB_STITUTE", row);
		log(WFStatus.ACTION_LOG_PROCESS, "setSubStitute", userId, 0, 0, packageId, processId, null, substituteId);
	}

	public SubStituteImpl getSubstitute(long substituteId) throws WFException {
		return new SubStituteImpl(row("T_WF_SUB_STITUTE", substituteId, "代理人"));
	}

	/** Removes one of the user's substitutes. */
	public void removeSubstitute(String userId, long substituteId) throws WFException {
		// getSubstitute throws WF_0001 for an unknown id before the owner check.
		if (!userId.equals(getSubstitute(substituteId).getOwnerId())) {
			throw new WFException("WF_0004:用户" + userId + "不能删除别人的代理人" + substituteId);
		}
		Db.update("DELETE FROM T_WF_SUB_STITUTE WHERE ID=?", new Object[] { new Long(substituteId) });
		log(WFStatus.ACTION_LOG_PROCESS, "removeSubstitute", userId, 0, 0, null, null, null,
				String.valueOf(substituteId));
	}

	/** The substitutes that the where fragment (over the table as m) selects, skip rows skipped, at most limit. */
	public SubStituteImpl[] listSubstitutes(String condition, int skip, int limit) throws WFException {
		// condition is raw SQL over the alias m and is spliced in; skip and limit become OFFSET
		// and LIMIT in ID order.
		List rows = Db.query("SELECT m.* FROM T_WF_SUB_STITUTE m"
				+ (condition == null || condition.trim().length() == 0 ? "" : " WHERE " + condition)
				+ " ORDER BY m.ID LIMIT ? OFFSET ?", new Object[] { new Integer(limit), new Integer(skip) });
		SubStituteImpl[] substitutes = new SubStituteImpl[rows.size()];
		for (int i = 0; i < substitutes.length; i++) {
			substitutes[i] = new SubStituteImpl((Map) rows.get(i));
		}
		return substitutes;
	}

	/** Replaces the user's package- and process-scoped delegations. */
	public void setDelegations(String userId, DelegaterInfo[] delegations) throws WFException {
		// Only package-scoped rows are replaced, so unscoped substitutes stay. The deletion runs
		// first, and a delegation without a package throws WF_0015 after the earlier entries of
		// the array were inserted.
		Db.update("DELETE FROM T_WF_SUB_STITUTE WHERE OWNER_ID=? AND PACKAGE_ID IS NOT NULL", new Object[] { userId });
		for (int i = 0; i < delegations.length; i++) {
			if (delegations[i].packageId() == null) {
				throw new WFException("WF_0015:委托需要指定流程包");
			}
			// delegatorUserId is stored as the substitute; each insert writes its own
			// setSubStitute log row.
			setSubstitute(userId, delegations[i].delegatorUserId(), delegations[i].packageId(), delegations[i]
					.processId());
		}
	}

	public DelegaterInfo[] listDelegations(String userId) throws WFException {
		List rows = Db.query("SELECT * FROM T_WF_SUB_STITUTE WHERE OWNER_ID=? AND PACKAGE_ID IS NOT NULL ORDER BY ID",
				new Object[] { userId });
		DelegaterInfo[] delegations = new DelegaterInfo[rows.size()];
		for (int i = 0; i < delegations.length; i++) {
			Map row = (Map) rows.get(i);
			// Each row rebuilds a DelegaterInfo in constructor order: owner, substitute, package,
			// process.
			delegations[i] = new DelegaterInfo((String) row.get("OWNER_ID"), (String) row.get("SUB_STITUTE_ID"),
					(String) row.get("PACKAGE_ID"), (String) row.get("PROCESS_ID"));
		}
		return delegations;
	}

	/** The user's open workitems that a delegation covers. */
	public Workitem[] listDelegated(String userId, WFFilter filter) throws WFException {
		// Keeps the user's open workitems for which a substitute row of the same owner names the
		// workitem's package and either no process or its process; unscoped substitutes do not
		// count.
		return workitems(select(WORKITEM_TABLE, "PROCESS_INSTANCE_ID", filter, "m.OWNER_ID=? AND m.STATUS IN "
				+ OPEN_WORKITEMS + " AND EXISTS (SELECT d.ID FROM T_WF_SUB_STITUTE d WHERE d.OWNER_ID=m.OWNER_ID"
				+ " AND d.PACKAGE_ID=m.PACKAGE_ID AND (d.PROCESS_ID IS NULL OR d.PROCESS_ID=m.PROCESS_ID))",
				new Object[] { userId }));
	}

	// ------------------------------------------------------------ relations

	/** LINK of the unit relation; caller links take other values. */
	public static final long UNIT_LINK = -1;

	public void relate(long selfId, long otherId, long link) throws WFException {
		// Relations point from SELF_ID to OTHER_ID under a link value; unrelate must name the same
		// three values.
		Db.update("INSERT INTO T_WF_PROCESS_RELATION (SELF_ID, OTHER_ID, LINK) VALUES (?, ?, ?)", new Object[] {
				new Long(selfId), new Long(otherId), new Long(link) });
	}

	public void unrelate(long selfId, long otherId, long link) throws WFException {
		Db.update("DELETE FROM T_WF_PROCESS_RELATION WHERE SELF_ID=? AND OTHER_ID=? AND LINK=?", new Object[] {
				new Long(selfId), new Long(otherId), new Long(link) });
	}

	/** The processes related to the process: those it links to (forward) or those linking to it. */
	public ProcessInstance[] related(long processInstanceId, long link, boolean forward) throws WFException {
		// forward returns the OTHER_ID side of rows whose SELF_ID is the process, otherwise the
		// SELF_ID side of rows pointing at it; the link must match either way.
		return processInstances(Db.query("SELECT m.* FROM " + PROCESS_TABLE + " m, T_WF_PROCESS_RELATION r WHERE r.LINK=?"
				+ (forward ? " AND r.SELF_ID=? AND m.ID=r.OTHER_ID" : " AND r.OTHER_ID=? AND m.ID=r.SELF_ID") + " ORDER BY m.ID",
				new Object[] { new Long(link), new Long(processInstanceId) }));
	}

	public ProcessInstance[] subProcesses(long processInstanceId) throws WFException {
		// The children that startProcess recorded through PARENT_PROCESS_INSTANCE_ID, in any
		// status.
		return processInstances(Db.query("SELECT * FROM " + PROCESS_TABLE + " WHERE PARENT_PROCESS_INSTANCE_ID=?"
				+ " ORDER BY ID", new Object[] { new Long(processInstanceId) }));
	}

	/** Running processes in which the user completed a workitem. */
	public ProcessInstance[] passedOn(String userId, WFFilter filter) throws WFException {
		// The extra condition and its three parameters precede the filter's own, in the order from
		// expects.
		return processInstances(select(PROCESS_TABLE, "ID", filter, "m.STATUS=? AND m.ID IN (SELECT w.PROCESS_INSTANCE_ID"
				+ " FROM " + WORKITEM_TABLE + " w WHERE w.OWNER_ID=? AND w.STATUS=?)", new Object[] {
				new Integer(WFStatus.PROCESS_INSTANCE_RUNNING.getValue()), userId,
				new Integer(WFStatus.WORKITEM_COMPLETED.getValue()) }));
	}

	/** Processes where the user holds an open workitem that someone else handed on. */
	public ProcessInstance[] handedIn(String userId, WFFilter filter) throws WFException {
		// A workitem counts as handed in when its PRE_OWNER_ID is set and differs from the user,
		// as createWorkitem sets for routed work and reassign for taken-over work.
		return processInstances(select(PROCESS_TABLE, "ID", filter, "m.ID IN (SELECT w.PROCESS_INSTANCE_ID FROM "
				+ WORKITEM_TABLE + " w WHERE w.OWNER_ID=? AND w.STATUS IN " + OPEN_WORKITEMS
				+ " AND w.PRE_OWNER_ID IS NOT NULL AND w.PRE_OWNER_ID<>?)", new Object[] { userId, userId }));
	}

	/** Processes the user started, holds a workitem in, or was lent. */
	public ProcessInstance[] visible(String userId, WFFilter filter) throws WFException {
		// A workitem of the user in any status makes the process visible, as does a lend to the
		// user.
		return processInstances(select(PROCESS_TABLE, "ID", filter, "(m.OWNER_ID=? OR m.ID IN (SELECT w.PROCESS_INSTANCE_ID"
				+ " FROM " + WORKITEM_TABLE + " w WHERE w.OWNER_ID=?) OR m.ID IN (SELECT l.PROCESS_INSTANCE_ID FROM T_WF_LEND l"
				+ " WHERE l.TO_USER_ID=?))", new Object[] { userId, userId, userId }));
	}

	// ------------------------------------------------------------ views and actions

	/** The process instance as XML: each activity instance with its status, performers and times. */
	public String monitor(long processInstanceId) throws WFException {
		Map process = row(PROCESS_TABLE, processInstanceId, "流程实例");
		try {
			org.w3c.dom.Document document = ces.workflow.core.util.XmlBeans.newDocument();
			// The process row becomes attributes of a ProcessInstance root, with one
			// ActivityInstance child per instance in ID order.
			org.w3c.dom.Element root = (org.w3c.dom.Element) document.appendChild(document.createElement("ProcessInstance"));
			String[] columns = { "ID", "PACKAGE_ID", "PROCESS_ID", "OWNER_ID", "STATUS", "CREATED_TIME", "COMPLETED_TIME" };
			monitorAttributes(root, process, columns);
			List activities = Db.query("SELECT * FROM " + ACTIVITY_TABLE + " WHERE PROCESS_INSTANCE_ID=? ORDER BY ID",
					new Object[] { process.get("ID") });
			String[] activityColumns = { "ID", "ACTIVITY_ID", "STATUS", "PERFORMER_IDS", "CREATED_TIME", "COMPLETED_TIME",
					"DEADLINE" };
			for (Iterator it = activities.iterator(); it.hasNext();) {
				monitorAttributes((org.w3c.dom.Element) root.appendChild(document.createElement("ActivityInstance")),
						(Map) it.next(), activityColumns);
			}
			java.io.StringWriter writer = new java.io.StringWriter();
			ces.workflow.core.util.XmlBeans.write(document, writer);
			return writer.toString();
		} catch (WFException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new WFException("WF_0016:不能生成流程监控信息", ex);
		}
	}

	/** Each column that has a value, as an attribute named like the column: ACTIVITY_ID as ActivityId. */
	private static void monitorAttributes(org.w3c.dom.Element element, Map row, String[] columns) {
		for (int i = 0; i < columns.length; i++) {
			if (row.get(columns[i]) != null) {
				// Columns are lower-cased, split at underscores and each word capitalised:
				// CREATED_TIME becomes CreatedTime and ID becomes Id. Null values are left out,
				// others written with toString.
				String[] words = columns[i].toLowerCase().split("_");
				String name = "";
				for (int j = 0; j < words.length; j++) {
					name += Character.toUpperCase(words[j].charAt(0)) + words[j].substring(1);
				}
				element.setAttribute(name, row.get(columns[i]).toString());
			}
		}
	}

	/** Open workitems counted per package, process and activity: the user's own, or everyone's for a null user. */
	public StatisticResult[] statistics(String userId) throws WFException {
		// Without a user no parameter is bound; grouping includes PACKAGE_VERSION so each result
		// row resolves the definition of its own version.
		List rows = Db.query("SELECT PACKAGE_ID, PACKAGE_VERSION, PROCESS_ID, ACTIVITY_ID, COUNT(*) AS N FROM "
				+ WORKITEM_TABLE + " WHERE STATUS IN " + OPEN_WORKITEMS + (userId == null ? "" : " AND OWNER_ID=?")
				+ " GROUP BY PACKAGE_ID, PACKAGE_VERSION, PROCESS_ID, ACTIVITY_ID ORDER BY PACKAGE_ID, PROCESS_ID,"
				+ " ACTIVITY_ID", userId == null ? new Object[0] : new Object[] { userId });
		StatisticResult[] results = new StatisticResult[rows.size()];
		for (int i = 0; i < results.length; i++) {
			Map row = (Map) rows.get(i);
			// Each result costs a definition lookup for the process name and another for the
			// activity name; N is the open-workitem count.
			WorkflowProcess process = process(row);
			results[i] = new StatisticResult((String) row.get("PACKAGE_ID"), process.getId(), process.getName(),
					(String) row.get("ACTIVITY_ID"), activity(row).getName(), (int) id(row, "N"));
		}
		return results;
	}

	/**
	 * Runs the Actions of the workitem's activity named (by id or name) in perform, all of them when
	 * perform is empty: when an action's Condition holds, each Result sets its relevant data.
	 */
	public void doAction(String userId, long workitemId, String summary, Object[] perform) throws WFException {
		Map workitem = ownWorkitem(userId, workitemId);
		Map process = row(PROCESS_TABLE, id(workitem, "PROCESS_INSTANCE_ID"), "流程实例");
		Activity activity = activity(workitem);
		// A null or empty perform list runs every action; otherwise an action runs when its id or
		// its name is listed.
		List named = perform == null ? new ArrayList() : java.util.Arrays.asList(perform);
		String done = "";
		for (Iterator it = activity.getActions().iterator(); it.hasNext();) {
			ces.workflow.wapi.define.Action action = (ces.workflow.wapi.define.Action) it.next();
			if (!named.isEmpty() && !named.contains(action.getId()) && !named.contains(action.getName())) {
				continue;
			}
			// Relevant data is reread for each action, so a condition sees the results written by
			// the actions before it.
			if (holds(packageOf(process(process)).getScriptType(), action.getCondition(), action.getId(), attributes(
					process, id(process, "ID")))) {
				for (Iterator results = action.getResults().iterator(); results.hasNext();) {
					ces.workflow.wapi.define.Result result = (ces.workflow.wapi.define.Result) results.next();
					// Each Result writes its value through setAttribute, with the DataField's type
					// conversion and WF_0002 for an unknown name.
					setAttribute(process, result.getRelevantData(), result.getNewValue());
				}
				done += (done.length() == 0 ? "" : ",") + action.getId();
			}
		}
		// A given summary replaces the list of the actions that ran as the log note.
		log(WFStatus.ACTION_LOG_WORKITEM, "doAction", userId, workitem, summary == null ? done : summary);
	}

	/**
	 * Moves the working day one place (by 1 later, by -1 earlier) in listWorkingDays' order, trading
	 * order numbers with its neighbour there; at the end of the list nothing changes.
	 */
	public void moveWorkingDay(String userId, long workingDayId, int by) throws WFException {
		Map day = row("T_WF_WORKING_DAY", workingDayId, "工作日");
		String beyond = by > 0 ? ">" : "<", order = by > 0 ? "" : " DESC";
		// by above 0 looks for the nearest later row, a higher ORDER_NO or the same one with a
		// higher ID, in ascending order; otherwise the nearest earlier row in descending order.
		// AND binds before OR, so the test reads ORDER_NO>x OR (ORDER_NO=x AND ID>id).
		Map neighbour = Db.row("SELECT ID, ORDER_NO FROM T_WF_WORKING_DAY WHERE ORDER_NO" + beyond + "? OR ORDER_NO=?"
				+ " AND ID" + beyond + "? ORDER BY ORDER_NO" + order + ", ID" + order, new Object[] { day.get("ORDER_NO"),
				day.get("ORDER_NO"), day.get("ID") });
		if (neighbour != null) {
			// With ORDER_NO 3, 5 and 8, moving the 5 later trades with the 8, giving 8 and 5; with
			// no neighbour at that end nothing changes but the move is still logged.
			String trade = "UPDATE T_WF_WORKING_DAY SET ORDER_NO=? WHERE ID=?";
			Db.update(trade, new Object[] { neighbour.get("ORDER_NO"), day.get("ID") });
			Db.update(trade, new Object[] { day.get("ORDER_NO"), neighbour.get("ID") });
		}
		log(WFStatus.ACTION_LOG_PROCESS, by > 0 ? "increaseWorkingDayOrderNo" : "decreaseWorkingDayOrderNo", userId, 0,
				0, null, null, null, String.valueOf(workingDayId));
	}

	// ------------------------------------------------------------ action logs, deadlines, calendar

	public ActionLog[] actionLogs(List rows) {
		// Wraps each row without further queries.
		ActionLog[] logs = new ActionLog[rows.size()];
		for (int i = 0; i < logs.length; i++) {
			logs[i] = new ActionLogImpl((Map) rows.get(i));
		}
		return logs;
	}

	public ActionLog[] listActionLogs(String column, long id) throws WFException {
		// column is spliced into the SQL, for example PROCESS_INSTANCE_ID or ACTIVITY_INSTANCE_ID;
		// the result is in ID order.
		return actionLogs(Db.query("SELECT * FROM T_WF_ACTION_LOG WHERE " + column + "=? ORDER BY ID",
				new Object[] { new Long(id) }));
	}

	public ActionLog[] listActionLogs(WFFilter filter) throws WFException {
		// Filters on the log can join relevant data through the log's PROCESS_INSTANCE_ID.
		return actionLogs(select("T_WF_ACTION_LOG", "PROCESS_INSTANCE_ID", filter, null, null));
	}

	/** Sets the deadline of the activity instance and of its open workitems. */
	public void resetDeadline(String userId, long activityInstanceId, Date deadline) throws WFException {
		Map activity = row(ACTIVITY_TABLE, activityInstanceId, "活动实例");
		// A null deadline clears it; finished workitems keep theirs.
		Db.update("UPDATE " + ACTIVITY_TABLE + " SET DEADLINE=? WHERE ID=?", new Object[] { deadline, activity.get("ID") });
		Db.update("UPDATE " + WORKITEM_TABLE + " SET DEADLINE=? WHERE ACTIVITY_INSTANCE_ID=? AND STATUS IN "
				+ OPEN_WORKITEMS, new Object[] { deadline, activity.get("ID") });
		// String.valueOf writes "null" as the note for a cleared deadline.
		log(WFStatus.ACTION_LOG_ACTIVITY, "resetDeadline", userId, activity, String.valueOf(deadline));
	}

	/** TYPE of a calendar row: a date, a month of a year, a month of every year. */
	public static final int DAY_OF_YEAR = 0, MONTH_OF_YEAR = 1, MONTH_OF_EVERY_YEAR = 2;

	/**
	 * Marks (flag true) or unmarks the holiday: a date (year, month 1 to 12, day), a month of a year
	 * (day null) or a month of every year (year null too).
	 */
	public void setHoliday(String userId, Integer year, int month, Integer day, boolean flag) throws WFException {
		List key = new ArrayList();
		key.add(new Integer(month));
		// The match uses IS NULL for an absent year or day, so unmarking a month leaves its date
		// rows alone and the reverse; parameters go month, year, day, the order of the
		// placeholders.
		String match = " WHERE IS_WORKING_DAY=0 AND WORKING_MONTH=? AND WORKING_YEAR" + (year == null ? " IS NULL" : "=?")
				+ " AND WORKING_DAY" + (day == null ? " IS NULL" : "=?");
		if (year != null) {
			key.add(year);
		}
		if (day != null) {
			key.add(day);
		}
		// flag false deletes the exactly matching holiday rows; flag true inserts one only when no
		// identical row exists.
		if (!flag) {
			Db.update("DELETE FROM T_WF_WORKING_DAY" + match, key.toArray());
		} else if (Db.number("SELECT COUNT(*) FROM T_WF_WORKING_DAY" + match, key.toArray()) == 0) {
			Map row = new LinkedHashMap();
			row.put("ID", new Long(IdGeneration.generateId(WorkingDayImpl.class)));
			row.put("WORKING_YEAR", year);
			row.put("WORKING_MONTH", new Integer(month));
			row.put("WORKING_DAY", day);
			int week = 0;
			if (day != null) {
				Calendar calendar = Calendar.getInstance();
				// clear() zeroes every field so only the date is set, and Calendar months start at
				// 0; WEEK is DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, and stays 0 for month
				// rows.
				calendar.clear();
				calendar.set(year.intValue(), month - 1, day.intValue());
				week = calendar.get(Calendar.DAY_OF_WEEK);
			}
			row.put("WEEK", new Integer(week));
			// A new row goes after every other in listWorkingDays order.
			row.put("ORDER_NO", new Integer((int) Db.number("SELECT MAX(ORDER_NO) FROM T_WF_WORKING_DAY", null) + 1));
			// TYPE follows the scope: a day gives DAY_OF_YEAR, a year without a day MONTH_OF_YEAR,
			// neither MONTH_OF_EVERY_YEAR.
			row.put("TYPE", new Integer(day != null ? DAY_OF_YEAR : year != null ? MONTH_OF_YEAR : MONTH_OF_EVERY_YEAR));
			row.put("IS_WORKING_DAY", new Integer(0));
			Db.insert("T_WF_WORKING_DAY", row);
		}
		// The note joins year, month, day and flag, so a month of every year logs as
		// null-10-null:true.
		log(WFStatus.ACTION_LOG_PROCESS, "setWorkingDay", userId, 0, 0, null, null, null, year + "-" + month + "-" + day
				+ ":" + flag);
	}

	public void unsetWorkingDay(String userId, long id) throws WFException {
		// Loaded only to throw WF_0001 when the id is unknown.
		row("T_WF_WORKING_DAY", id, "工作日");
		Db.update("DELETE FROM T_WF_WORKING_DAY WHERE ID=?", new Object[] { new Long(id) });
		log(WFStatus.ACTION_LOG_PROCESS, "unsetWorkingDay", userId, 0, 0, null, null, null, String.valueOf(id));
	}

	public WorkingDay[] listWorkingDays(int start, int limit) throws WFException {
		// Ordered by ORDER_NO then ID, the order moveWorkingDay moves rows in; start is the OFFSET
		// and limit the LIMIT.
		List rows = Db.query("SELECT * FROM T_WF_WORKING_DAY ORDER BY ORDER_NO, ID LIMIT ? OFFSET ?", new Object[] {
				new Integer(limit), new Integer(start) });
		WorkingDay[] days = new WorkingDay[rows.size()];
		for (int i = 0; i < days.length; i++) {
			days[i] = new WorkingDayImpl((Map) rows.get(i));
		}
		return days;
	}

	public WorkingDay getWorkingDay(long id) throws WFException {
		return new WorkingDayImpl(row("T_WF_WORKING_DAY", id, "工作日"));
	}
}
