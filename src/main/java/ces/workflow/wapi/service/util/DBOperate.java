/*
 * Reads and changes table structure through JDBC metadata and DDL statements. getTable,
 * getTableNameList and updateTable each wrap their work in inTransaction, and readTable is the
 * lookup that getTable and updateTable share. getTableList calls getTableNameList and then
 * getTable for each name as separate units of work, so with no transaction on the thread each one
 * commits on its own. Read failures surface as RuntimeException, while updateTable logs the
 * failure and returns false.
 */
package ces.workflow.wapi.service.util;

import ces.workflow.util.WFTransaction;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Tables of the workflow database. Works on the thread's transaction when one has begun, else in a
 * transaction of its own.
 */
public class DBOperate implements Serializable{

	private static final long serialVersionUID = -6849794470754661111L;

	private static final Log log = LogFactory.getLog(DBOperate.class);

	private interface Work {
		Object run(Connection conn) throws Exception;
	}

	/**
	 * When the thread's transaction has a connection, commit and rollback are left to whoever
	 * began it; otherwise the transaction begun here commits after the work, or rolls back and
	 * rethrows on any exception.
	 */
	private Object inTransaction(Work work) throws Exception {
		WFTransaction transaction = WFTransaction.getTransactionFromThread();
		if (transaction.getConnection() != null) {
			return work.run(transaction.getConnection());
		}
		transaction = WFTransaction.begin();
		try {
			Object result = work.run(transaction.getConnection());
			transaction.commit();
			return result;
		} catch (Exception ex) {
			transaction.rollback();
			throw ex;
		}
	}

	/** The table as the database names it (as given, upper or lower case), with its columns; null when it does not exist. */
	private static DBTable readTable(Connection conn, String name) throws Exception {
		DatabaseMetaData meta = conn.getMetaData();
		// Tried in this order because the lookup compares names as the database stores them, often
		// all upper or all lower case; for wf_task the spellings are wf_task, WF_TASK, then
		// wf_task again, and the first with columns wins.
		String[] names = { name, name.toUpperCase(), name.toLowerCase() };
		for (int i = 0; i < names.length; i++) {
			ResultSet rs = meta.getColumns(conn.getCatalog(), conn.getSchema(), names[i], null);
			// A table that yields no column rows counts as missing, and the next spelling is
			// tried.
			DBTable table = null;
			while (rs.next()) {
				if (!names[i].equals(rs.getString("TABLE_NAME"))) {
					continue; // the name is a pattern to getColumns, where _ matches any character
				}
				if (table == null) {
					table = new DBTable();
					table.setName(rs.getString("TABLE_NAME"));
				}
				table.addColumn(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"));
			}
			rs.close();
			if (table != null) {
				return table;
			}
		}
		return null;
	}

	/**
	 * Null means no spelling of the name was found; any JDBC failure becomes a RuntimeException
	 * naming the table.
	 */
	public DBTable getTable(final String name){
		try {
			return (DBTable) inTransaction(new Work() {
				public Object run(Connection conn) throws Exception {
					return readTable(conn, name);
				}
			});
		} catch (Exception ex) {
			throw new RuntimeException("读取表结构出错: " + name, ex);
		}
	}
	
	public String[] getTableNameList(){
		try {
			List names = (List) inTransaction(new Work() {
				public Object run(Connection conn) throws Exception {
					List names = new ArrayList();
					// The pattern % matches every name; asking for both TABLE and BASE TABLE
					// covers drivers that report ordinary tables either way, and views are left
					// out.
					ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), conn.getSchema(), "%",
							new String[] { "TABLE", "BASE TABLE" });
					while (rs.next()) {
						names.add(rs.getString("TABLE_NAME"));
					}
					rs.close();
					return names;
				}
			});
			return (String[]) names.toArray(new String[names.size()]);
		} catch (Exception ex) {
			throw new RuntimeException("读取表名出错", ex);
		}
	}
	
	/**
	 * Creates the table when it is missing, else adds the columns it lacks. False when the
	 * database refused.
	 */
	public boolean updateTable(final DBTable table){
		try {
			inTransaction(new Work() {
				public Object run(Connection conn) throws Exception {
					DBTable existing = readTable(conn, table.getName());
					Statement st = conn.createStatement();
					String columns = "";
					for (Iterator it = table.getColumns().entrySet().iterator(); it.hasNext();) {
						Map.Entry column = (Map.Entry) it.next();
						String definition = column.getKey() + " " + column.getValue();
						if (existing == null) {
							// Builds one column list in the map's iteration order, e.g. ID INT and
							// NAME VARCHAR(20) give CREATE TABLE T (ID INT, NAME VARCHAR(20)).
							columns += (columns.length() == 0 ? "" : ", ") + definition;
						} else if (!hasColumn(existing, (String) column.getKey())) {
							// Runs only for a column that hasColumn does not find ignoring case,
							// and uses the table name as the database spells it; a present column
							// whose type differs is left unchanged.
							st.executeUpdate("ALTER TABLE " + existing.getName() + " ADD " + definition);
						}
					}
					if (existing == null) {
						st.executeUpdate("CREATE TABLE " + table.getName() + " (" + columns + ")");
					}
					st.close();
					return null;
				}
			});
			return true;
		} catch (Exception ex) {
			// When the work ran on the thread's transaction, statements already executed are not
			// rolled back here.
			log.error("更新表结构出错: " + table.getName(), ex);
			return false;
		}
	}

	private static boolean hasColumn(DBTable table, String column) {
		for (Iterator it = table.getColumns().keySet().iterator(); it.hasNext();) {
			if (column.equalsIgnoreCase((String) it.next())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * One metadata lookup per table; an entry is null when its name no longer resolves to any
	 * columns.
	 */
	public DBTable[] getTableList(){
		String[] names = getTableNameList();
		DBTable[] tables = new DBTable[names.length];
		for (int i = 0; i < names.length; i++) {
			tables[i] = getTable(names[i]);
		}
		return tables;
	}

}
