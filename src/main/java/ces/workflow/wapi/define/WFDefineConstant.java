/*
 * Defines a fixed set of shared value/label pairs for workflow definitions, grouped by field-name
 * prefix: publish status, activity kinds and modes, participant types, parameter modes, data
 * types, time units, tool kinds, join/split logic and reserved keys. Each pair holds a short code
 * string in value and a display label in name, read through getValue and getName. Several reserved
 * keys are built at class load by prepending SYSTEM_RESERVED_SUFFIX's value, so that constant has
 * to be initialized before them. Two plain boolean flags sit alongside as class-wide switches.
 */
package ces.workflow.wapi.define;

public class WFDefineConstant {
	/**
	 * Every constant is a public static, non-final instance, and the class has public setters, so
	 * a call to setValue or setName on one constant changes it for all code sharing that
	 * reference.
	 */
	public static WFDefineConstant PUBLISH_STATUS_RUNNING = new WFDefineConstant("RUNNING", "运行中");
	public static WFDefineConstant PUBLISH_STATUS_UPDATED = new WFDefineConstant("UPDATED", "已更新");
	public static WFDefineConstant PUBLISH_STATUS_STOPED = new WFDefineConstant("STOPED", "已停止");
	public static WFDefineConstant PUBLISH_STATUS_UNREGIST = new WFDefineConstant("UNREGIST", "未注册");

	public static WFDefineConstant ACTIVITY_IMPLEMENT_NO = new WFDefineConstant("NO", "无");
	public static WFDefineConstant ACTIVITY_IMPLEMENT_SUBFLOW = new WFDefineConstant("SUBFLOW", "子流程");
	public static WFDefineConstant ACTIVITY_IMPLEMENT_TOOL = new WFDefineConstant("TOOL", "工具");

	public static WFDefineConstant SUBFLOW_EXECUTION_ASYNCHR = new WFDefineConstant("ASYNCHR", "异步执行");
	public static WFDefineConstant SUBFLOW_EXECUTION_SYNCHR = new WFDefineConstant("SYNCHR", "同步执行");

	/**
	 * Unlike the other constants, value here holds the namespace location and name holds the
	 * attribute name; WFPackage copies this value into its xmlns field when it is constructed.
	 */
	public static WFDefineConstant XMLNS = new WFDefineConstant("http://www.flowvendor.example/workflow/FlowDefine.dtd",
			"xmlns");

	/**
	 * SCRIPT_TYPE_JAVA is the script type a new WFPackage starts with.
	 */
	public static WFDefineConstant SCRIPT_TYPE_JAVA = new WFDefineConstant("JAVA", "java脚本");
	public static WFDefineConstant SCRIPT_TYPE_JAVASCRIPT = new WFDefineConstant("JAVASCRIPT", "javascript脚本");

	public static WFDefineConstant PARTICIPANT_TYPE_SYSTEM = new WFDefineConstant("SYSTEM", "系统启动");
	public static WFDefineConstant PARTICIPANT_TYPE_HUMAN = new WFDefineConstant("HUMAN", "人");
	public static WFDefineConstant PARTICIPANT_TYPE_ROLE = new WFDefineConstant("ROLE", "角色");
	public static WFDefineConstant PARTICIPANT_TYPE_DEPARTMENT = new WFDefineConstant("DEPARTMENT", "部门");
	public static WFDefineConstant PARTICIPANT_TYPE_DEPTROLE = new WFDefineConstant("DEPTROLE", "部门角色");
	public static WFDefineConstant PARTICIPANT_TYPE_FORMULA = new WFDefineConstant("FORMULA", "公式");

	public static WFDefineConstant FORMAL_PARAMETER_MODE_IN = new WFDefineConstant("IN", "输入");
	public static WFDefineConstant FORMAL_PARAMETER_MODE_OUT = new WFDefineConstant("OUT", "输出");
	public static WFDefineConstant FORMAL_PARAMETER_MODE_INOUT = new WFDefineConstant("INOUT", "输入输出");

	public static WFDefineConstant ACTIVITY_TYPE_START = new WFDefineConstant("START", "开始节点");
	public static WFDefineConstant ACTIVITY_TYPE_FINISH = new WFDefineConstant("FINISH", "结束节点");
	public static WFDefineConstant ACTIVITY_TYPE_AUTO = new WFDefineConstant("AUTO", "自动节点");
	public static WFDefineConstant ACTIVITY_TYPE_NORMAL = new WFDefineConstant("NORMAL", "普通节点");

	/**
	 * These values are lower-case true and false, whereas BOOLEAN_TRUE and BOOLEAN_FALSE hold
	 * upper-case TRUE and FALSE, so an exact string match against one pair will not match the
	 * other.
	 */
	public static WFDefineConstant ACTIVITY_DISPLAY_PERFORMER_CHANAGEFLAG_TRUE = new WFDefineConstant("true",
			"可以改变");
	public static WFDefineConstant ACTIVITY_DISPLAY_PERFORMER_CHANAGEFLAG_FALSE = new WFDefineConstant("false",
			"不可改变");

	public static WFDefineConstant ACTIVITY_DISPATCH_TYPE_ORDER = new WFDefineConstant("ORDER", "顺序");
	public static WFDefineConstant ACTIVITY_DISPATCH_TYPE_OUTORDER = new WFDefineConstant("OUTORDER", "无序");
	public static WFDefineConstant ACTIVITY_DISPATCH_TYPE_COMPETE = new WFDefineConstant("COMPETE", "抢占");
	public static WFDefineConstant ACTIVITY_DISPATCH_TYPE_CHILDBIRTH = new WFDefineConstant("CHILDBIRTH", "分化");
	
	public static WFDefineConstant ACTIVITY_DISPATCH_TYPE_FREE = new WFDefineConstant("FREE", "自由办理");
	
	
	public static WFDefineConstant ACTIVITY_DISPATCH_TYPE_MULTITERMINAL = new WFDefineConstant("MULTITERMINAL", "一件多发");

	/**
	 * Mutable class-wide flags that stay false until some code assigns them; they are plain
	 * booleans, not WFDefineConstant instances.
	 */
	public static boolean ACTIVITY_MULTITERMINAL_SUPPORT_FLAG = false;
	
	public static boolean ACTIVITY_MULTITERMINAL_RouteCacheGraph_INITFLAG = false;

	public static WFDefineConstant ACTIVITY_MODE_AUTOMATIC = new WFDefineConstant("AUTOMATIC", "自动");
	/**
	 * Carries the same value MANUAL as JOIN_SPLIT_TYPE_MANUAL, so the value string alone cannot
	 * tell which group it came from.
	 */
	public static WFDefineConstant ACTIVITY_MODE_MANUAL = new WFDefineConstant("MANUAL", "手动");

	public static WFDefineConstant BASIC_TYPE_STRING = new WFDefineConstant("STRING", "字符串型");
	public static WFDefineConstant BASIC_TYPE_FLOAT = new WFDefineConstant("FLOAT", "符点型");
	public static WFDefineConstant BASIC_TYPE_INTEGER = new WFDefineConstant("INTEGER", "整型");
	public static WFDefineConstant BASIC_TYPE_DATETIME = new WFDefineConstant("DATETIME", "日期时间型");
	public static WFDefineConstant BASIC_TYPE_BOOLEAN = new WFDefineConstant("BOOLEAN", "布尔型");

	public static WFDefineConstant LIMIT_UNIT_MONTH = new WFDefineConstant("MONTH", "月");
	public static WFDefineConstant LIMIT_UNIT_DAY = new WFDefineConstant("DAY", "日");
	public static WFDefineConstant LIMIT_UNIT_HOUR = new WFDefineConstant("HOUR", "时");

	public static WFDefineConstant TOOL_TYPE_WEBPAGE = new WFDefineConstant("WEBPAGE", "Web页面");
	public static WFDefineConstant TOOL_TYPE_PROCEDURE = new WFDefineConstant("PROCEDURE", "Java过程");

	public static WFDefineConstant JOIN_SPLIT_TYPE_AND = new WFDefineConstant("AND", "与");
	public static WFDefineConstant JOIN_SPLIT_TYPE_OR = new WFDefineConstant("OR", "或");
	public static WFDefineConstant JOIN_SPLIT_TYPE_MANUAL = new WFDefineConstant("MANUAL", "人工选择");

	public static WFDefineConstant BOOLEAN_TRUE = new WFDefineConstant("TRUE", "是");
	public static WFDefineConstant BOOLEAN_FALSE = new WFDefineConstant("FALSE", "否");

	/**
	 * Its value is prepended to form the reserved keys below: CLFLOW_ plus MAXLINE gives
	 * CLFLOW_MAXLINE for JOIN_SPLIT_PARAM_MAX_T. It must stay declared above those constants,
	 * because static fields are initialized in textual order.
	 */
	public static WFDefineConstant SYSTEM_RESERVED_SUFFIX = new WFDefineConstant("CLFLOW_", "系统保留前缀");

	public static WFDefineConstant JOIN_SPLIT_PARAM_MAX_T = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "MAXLINE", "最大选择线路");
	public static WFDefineConstant JOIN_SPLIT_PARAM_MIN_T = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "MINLINE", "最小选择线路");

	public static WFDefineConstant WORKFLOW_PROCESS_VIEW_FORM_PAGE = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "VIEW_FORM_PAGE", "查看表单页面");

	public static WFDefineConstant ACTIVITY_SHOW_NEXT_PAGE = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "SHOW_NEXT_PAGE", "显示下一步页面");

	public static WFDefineConstant TRANSITION_ROLLBACK = new WFDefineConstant(SYSTEM_RESERVED_SUFFIX.value + "ROLLBACK",
			"回退流转");
	public static WFDefineConstant TRANSITION_MANUAL = new WFDefineConstant(SYSTEM_RESERVED_SUFFIX.value + "MANUAL",
			"手动流转");

	public static WFDefineConstant PARTICIPANT_HUMAN_ID = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "HUMAN_ID", "人ID");
	public static WFDefineConstant PARTICIPANT_HUMAN_NAME = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "HUMAN_NAME", "人名称");
	public static WFDefineConstant PARTICIPANT_ROLE_ID = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "ROLE_ID", "角色ID");
	public static WFDefineConstant PARTICIPANT_ROLE_NAME = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "ROLE_NAME", "角色名称");
	public static WFDefineConstant PARTICIPANT_DEPARTMENT_ID = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "DEPARTMENT_ID", "部门ID");
	public static WFDefineConstant PARTICIPANT_DEPARTMENT_NAME = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "DEPARTMENT_NAME", "部门名称");
	public static WFDefineConstant PARTICIPANT_FORMUAL_EXPRESSION = new WFDefineConstant(
			SYSTEM_RESERVED_SUFFIX.value + "FORMUAL_EXPRESSION", "公式表达式");

	/**
	 * These participant markers start with @ and do not carry the reserved prefix.
	 */
	public static WFDefineConstant PARTICIPANT_CREATOR = new WFDefineConstant("@creator", "流程创建者");
	public static WFDefineConstant PARTICIPANT_SAME_AS_OTHER = new WFDefineConstant("@_", "所选节点的操作者");
	public static WFDefineConstant PARTICIPANT_MANAGER_OF_ACTIVITY = new WFDefineConstant("@+", "所选节点的主管");

	public static WFDefineConstant RELEVANT_DATA_SUFFIX = new WFDefineConstant("rd", "相关数据的前缀");

	/**
	 * value is the code string other classes read, as WFPackage does for its defaults; name is its
	 * display label.
	 */
	private String value;
	private String name;

	/**
	 * Leaves value and name null; every constant above is built with the private two-argument
	 * constructor instead.
	 */
	public WFDefineConstant() {
		super();
	}

	/**
	 * Takes the value first and the label second, the order used by every constant declared above.
	 */
	private WFDefineConstant(String value, String name) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
