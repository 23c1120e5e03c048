/*
 * Runs SQL through prepared statements on the connection held by the current thread's
 * WFTransaction. query turns a result into a list of row maps, and row and number narrow that list
 * to one value. update returns the affected count, and insert builds its statement from a column
 * map. Every call binds its parameters by position through prepare.
 */
package ces.workflow.core.util;

import ces.workflow.util.WFDBException;
import ces.workflow.util.WFTransaction;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * SQL on the connection of the thread's WFTransaction, values always as parameters. A row is a Map
 * from the upper-case column label to its value.
 */
public class Db {

	private Db() {
	}

	/**
	 * Fails with WFDBException when the thread's transaction has no connection, so every call here
	 * must run inside an open transaction.
	 */
	public static Connection connection() throws WFDBException {
		Connection conn = WFTransaction.getTransactionFromThread().getConnection();
		if (conn == null) {
			throw new WFDBException("工作流调用需要在数据库事务中执行");
		}
		return conn;
	}

	private static PreparedStatement prepare(String sql, Object[] params) throws SQLException, WFDBException {
		PreparedStatement ps = connection().prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++) {
			Object value = params[i];
			// Binding a bare java.util.Date is not a standard JDBC mapping, and a Timestamp keeps
			// the time of day; for example, new Date(0) is bound as Timestamp(0). A java.sql.Date
			// is converted as well.
			if (value instanceof java.util.Date && !(value instanceof Timestamp)) {
				value = new Timestamp(((java.util.Date) value).getTime());
			}
			ps.setObject(i + 1, value);
		}
		return ps;
	}

	public static List query(String sql, Object[] params) throws WFDBException {
		try {
			PreparedStatement ps = prepare(sql, params);
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List rows = new ArrayList();
			while (rs.next()) {
				Map row = new HashMap();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					// Labels are upper-cased, so "select id as pid" gives the key "PID"; when two
					// columns share a label, only the later value is kept.
					row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
				}
				rows.add(row);
			}
			ps.close();
			return rows;
		} catch (SQLException ex) {
			throw new WFDBException("查询出错: " + sql, ex);
		}
	}

	/** The first row, or null. */
	public static Map row(String sql, Object[] params) throws WFDBException {
		List rows = query(sql, params);
		return rows.isEmpty() ? null : (Map) rows.get(0);
	}

	/** The first column of the first row as a number (0 when null). */
	public static long number(String sql, Object[] params) throws WFDBException {
		Map row = row(sql, params);
		// Takes the value the row map iterates first, and a single-column query such as a COUNT
		// leaves exactly one. No row or a SQL NULL gives 0.
		Object value = row == null || row.isEmpty() ? null : row.values().iterator().next();
		return value == null ? 0 : ((Number) value).longValue();
	}

	public static int update(String sql, Object[] params) throws WFDBException {
		try {
			PreparedStatement ps = prepare(sql, params);
			int count = ps.executeUpdate();
			ps.close();
			return count;
		} catch (SQLException ex) {
			throw new WFDBException("更新出错: " + sql, ex);
		}
	}

	/** Inserts the columns of the map into the table. */
	public static void insert(String table, Map values) throws WFDBException {
		String columns = "";
		String marks = "";
		for (Iterator it = values.keySet().iterator(); it.hasNext();) {
			columns += (columns.length() == 0 ? "" : ", ") + it.next();
			marks += (marks.length() == 0 ? "" : ", ") + "?";
		}
		// keySet and values of the same unchanged map iterate in the same order, so the nth column
		// lines up with the nth parameter; {A=1} gives INSERT INTO t (A) VALUES (?).
		update("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")", values.values().toArray());
	}
}
