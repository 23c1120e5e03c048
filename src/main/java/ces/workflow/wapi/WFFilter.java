/*
 * Turns a tree of WFQuery nodes into a SQL condition with ? placeholders, and collects the bound
 * values in a list ordered like those placeholders. A constructor walks the tree once. getExpress
 * then adds the process and package conditions and the order by clause, so read getParameters only
 * after getExpress. getUniteTableName supplies the extra table aliased s that relevant fields
 * refer to.
 */
package ces.workflow.wapi;

import ces.workflow.util.QueryExpress;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title:查询过滤器类
 * </p>
 */
public class WFFilter implements QueryExpress {
	private int fromLine = 0;

	private int toLine = 0;

	private int numOfLine;

	private String express = "";

	/**
	 * Values for the ? placeholders, in placeholder order; queryWhere, queryComparison and
	 * getExpress all append to it.
	 */
	private List parameter = new ArrayList();

	private String packageId = "";

	private String processId = "";

	// 排序字段
	private String orderField = null;

	// 排序方式
	private String orderType = null;

	public String getselectExpress() {
		return selectExpress;
	}

	public void setselectExpress(String selectExpress) {
		this.selectExpress = selectExpress;
	}

	public String selectExpress;

	// 设置后由 getExpress 直接拼接到条件之后
	private String otherExpress;

	public String getOtherExpress() {
		return otherExpress;
	}

	public void setOtherExpress(String otherExpress) {
		this.otherExpress = otherExpress;
	}	
	public WFFilter(WFQuery wq) {
		this.express = queryWhere(wq);
	}

	public WFFilter(WFQuery wq, int fromLine, int toLine) {
		this.fromLine = fromLine;
		this.toLine = toLine;
		this.setLine(queryWhere(wq));
	}

	boolean addp = false;

	/**
	 * Keeps repeated getExpress calls from adding the process and package conditions, and their
	 * two parameters, again.
	 */
	boolean scopeAppended = false;

	public String getExpress() {
		// With otherExpress set, the scope conditions are never added. Otherwise, for STATUS = 1
		// AND OWNER_ID = u1 with both ids set, the first call gives (m.STATUS = ? AND m.OWNER_ID =
		// ?) and m.PROCESS_ID=? and m.PACKAGE_ID=? with parameters 1, u1, process id, package id.
		if (otherExpress != null) {
			return express + otherExpress + getOrderBy();
		} else {
			// 仅在第一次调用时追加流程与包的条件
			if (packageId.length() > 0 && processId.length() > 0 && !scopeAppended) {
				scopeAppended = true;
				if (this.express != null && this.express.trim().length() > 0) {
					this.express = express + " and m.PROCESS_ID=? ";
					parameter.add(this.processId);
				} else {
					this.express = "m.PROCESS_ID=? ";
					parameter.add(this.processId);
				}
				if (this.express != null && this.express.trim().length() > 0) {
					this.express = express + " and m.PACKAGE_ID=? ";
					parameter.add(this.packageId);
				} else {
					this.express = "m.PACKAGE_ID=? ";
					parameter.add(this.packageId);
				}
			}
		}
		return this.express + this.getOrderBy();
	}

	/**
	 * Matches the owner directly or through t_wf_sub_stitute; both placeholders take the same
	 * value.
	 */
	private final String ownerOrSubstituteWhere = " (m.owner_id=? or m.owner_id in ( select owner_id from t_wf_sub_stitute where sub_stitute_id=? )) ";

	public List getParameters() {
		return parameter;
	}

	// 需要连接相关数据表
	public String[] getUniteTableName() {
		// Only when both ids are empty is no table joined; with either one set, the define manager
		// is asked.
		if ("".equals(processId) && "".equals(packageId)) {
			return null;
		}
		String tableName = null;
		String[] tableNames = null;
		try {
			tableName = Coflow.getDefineManager().getReventDatetablename(packageId, processId, null);

			if (tableName == null) {
				return null;
			} else {
				tableNames = new String[1];
				// The s alias matches the prefix that WFQuery gives fields built with relevant
				// set.
				tableNames[0] = tableName + " s ";
			}
		} catch (Exception ex) {
			throw new IllegalStateException("查找相关数据表出错", ex);
		}
		return tableNames;
	}

	public int getNumOfRcds() {
		return numOfLine;
	}

	public String getOrderBy() {
		String orderby = "";
		// setOrderBy(CREATED_TIME, DESC) yields " order by m.CREATED_TIME desc"; a type without a
		// field yields only the type.
		if (orderField != null && !orderField.equals("")) {
			orderby += " order by " + orderField;
		}
		if (orderType != null && !orderType.equals("")) {
			orderby += " " + orderType;
		}
		return orderby;
	}

	public void setNumOfRcds(int pNum) {
		this.numOfLine = pNum;
	}

	public void setFromPos(int i) {
		this.fromLine = i;
	}

	public void setToPos(int i) {
		this.toLine = i;
	}

	public void setOrderBy(String field, String type) {
		this.orderField = field;
		this.orderType = type;
	}

	public void setOrderBy(String field) {
		this.orderField = field;
	}

	private String queryWhere(WFQuery wq) {
		// Ignores the operator and children and adds the value twice, once per placeholder.
		if (wq.isIncludeUser()) {
			parameter.add(wq.getValue());
			parameter.add(wq.getValue());
			return ownerOrSubstituteWhere;
		}
		String querywhere = "";
		if (wq.getLeft() == null) {
			querywhere = queryComparison(wq);
		} else {
			int op = wq.getOperator();
			WFQuery left = wq.getLeft();
			WFQuery right = wq.getRight();
			switch (op) {
			case WFQuery.AND:
				// Java concatenates left to right, so the left subtree's parameters are added
				// before the right's, matching placeholder order.
				querywhere = "(" + queryWhere(left) + " AND " + queryWhere(right) + ")";
				break;
			case WFQuery.OR:
				querywhere = "(" + queryWhere(left) + " OR " + queryWhere(right) + ")";
				break;
			case WFQuery.XOR:
				querywhere = "(" + queryWhere(left) + " XOR " + queryWhere(right) + ")";
			default:
				break;
			}
		}
		return querywhere;
	}

	private String queryComparison(WFQuery wq) {
		Object value = wq.getValue();
		int op = wq.getOperator();
		String key = wq.getField();
		String operator = "";
		// A node with no field, such as one from the no-argument constructor, becomes an
		// always-true condition with no parameter.
		if (key == null) {
			return " 1=1 ";
		}
		switch (op) {
		case WFQuery.LE:
			operator = " <= ";
			break;
		case WFQuery.LT:
			operator = " < ";
			break;
		case WFQuery.EQUALS:
			operator = " = ";
			break;
		case WFQuery.GT:
			operator = " > ";
			break;
		case WFQuery.GE:
			operator = " >= ";
			break;
		case WFQuery.NE:
			operator = " <> ";
			break;
		case WFQuery.LIKE:
			operator = " like ";
			value = "%" + value + "%";
			break;
		default:
			operator = " = ";
			break;
		}
		// A null value gets no placeholder: EQUALS maps to IS NULL, NE to IS NOT NULL, and any
		// other operator throws.
		if (value == null) {
			if (op == WFQuery.EQUALS) {
				return key + " IS NULL ";
			}
			if (op == WFQuery.NE) {
				return key + " IS NOT NULL ";
			}
			throw new RuntimeException("shit");
		}
		parameter.add(value);
		return key + operator + "?";
	}

	private void setLine(String line) {
		this.express = line;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processVersionId) {
		this.processId = processVersionId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	// 取查询结束位置
	public int getToPos() {
		return this.toLine;
	}

	// 取查询起始位置
	public int getFromPos() {
		return this.fromLine;
	}

	// 设置查询总条数
	public void setCount(int count) {
		this.numOfLine = count;
	}

	public String getSelectExpress() {
		return this.express;
	}

	public List getParameter() {
		return parameter;
	}

	/**
	 * Replaces the list that later appends, including those from getExpress, go to.
	 */
	public void setParameter(List parameter) {
		this.parameter = parameter;
	}
}
