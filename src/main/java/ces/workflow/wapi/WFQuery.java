/*
 * Nodes of a query tree: a leaf holds a field, a comparison operator and a value, while a
 * composite node joins left and right subtrees with AND, OR or XOR. WFFilter walks the tree into
 * SQL. The field constants name columns under the m alias, and relevant fields are rewritten under
 * the s alias.
 */
package ces.workflow.wapi;

import ces.workflow.wapi.define.WFDefineConstant;

public class WFQuery {

	/**
	 * Comparison and join codes read by WFFilter; a leaf with a code not listed there is compared
	 * with =.
	 */
	public static final int LIKE = 0;

	public static final int EQUALS = 1;

	public static final int LT = 2;

	public static final int GT = 3;

	public static final int NE = 5;

	public static final int LE = 6;

	public static final int GE = 7;

	public static final int AND = 8;

	public static final int OR = 9;

	public static final int XOR = 10;

	//用作排序的常量

	public static final String DESC = "desc";

	public static final String ASC = "asc";

	//用作查询时的字段名称常量

	public static final String ID = "m.ID";

	public static final String PACKAGE_ID = "m.PACKAGE_ID";

	public static final String PACKAGE_VERSION = "m.PACKAGE_VERSION";

	public static final String PROCESS_ID = "m.PROCESS_ID";

	public static final String WORKITEM_ORDER_NO = "m.ORDER_NO";

	public static final String PROCESS_INSTANCE_ID = "m.PROCESS_INSTANCE_ID";

	public static final String ACTIVITY_ID = "m.ACTIVITY_ID";

	public static final String ACTIVITY_INSTANCE_ID = "m.ACTIVITY_INSTANCE_ID";

	public static final String CREATED_TIME = "m.CREATED_TIME";

	public static final String COMPLETED_TIME = "m.COMPLETED_TIME";

	public static final String STATUS = "m.STATUS";

	public static final String PRE_STATUS = "m.PRE_STATUS";

	public static final String OWNER_ID = "m.OWNER_ID";

	public static final String DEADLINE = "m.DEADLINE";

	public static final String SUMMARY = "m.SUMMARY";

	public static final String PARENT_PROCESS_INSTANCE_ID = "m.PARENT_PROCESS_INSTANCE_ID";

	public static final String PARENT_ACTIVITY_INSTANCE_ID = "m.PARENT_ACTIVITY_INSTANCE_ID";

	public static final String ACTION_TYPE = "m.ACTION_TYPE";

	public static final String ACTION_TIME = "m.ACTION_TIME";

	private Object value;

	private WFQuery left;

	private WFQuery right;

	private String field;

	private int operator;

	private boolean includeUser;

	/**
	 * Every field stays null, which WFFilter turns into the always-true 1=1.
	 */
	public WFQuery() {
		super();
	}

	/**
	 * Leaves field null, so setIncludeUser fails on such a node when it reads field.
	 */
	public WFQuery(WFQuery left, int operator, WFQuery right) {
		super();
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	/**
	 * Boxes the primitive into a Long so WFFilter binds it as an object.
	 */
	public WFQuery(String field, int operator, long value) {
		this(field, operator, new Long(value));
	}

	public WFQuery(String field, int operator, long value, boolean relevant) {
		this(field, operator, new Long(value), relevant);
	}

	public WFQuery(String field, int operator, Object value) {
		this(field, operator, value, false);
	}

	public WFQuery(String field, int operator, Object value, boolean relevant) {
		super();
		if (relevant) {
			// Prefixes the lowercased name with s. and the relevant-data suffix, matching the
			// alias added by WFFilter.getUniteTableName.
			this.field = getReleventField(field);
		} else {
			this.field = field;
		}
		this.operator = operator;
		this.value = value;
	}

	public String getField() {
		return field;
	}

	public WFQuery getLeft() {
		return left;
	}

	public int getOperator() {
		return operator;
	}

	public WFQuery getRight() {
		return right;
	}

	/**
	 * @return Returns the value.
	 */
	public Object getValue() {
		return value;
	}

	private String getReleventField(String name) {
		return "s." + WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue() + name.toLowerCase();
	}

	public boolean isIncludeUser() {
		return includeUser;
	}

	/**
	 * Only an OWNER_ID leaf, compared ignoring case, may be marked; WFFilter then ignores its
	 * operator and binds the value to both the owner and substitute placeholders.
	 */
	public void setIncludeUser(boolean includeUser) {
		if (!field.equalsIgnoreCase(OWNER_ID))
			throw new RuntimeException("field must be m.owner_id");
		this.includeUser = includeUser;
	}
}
