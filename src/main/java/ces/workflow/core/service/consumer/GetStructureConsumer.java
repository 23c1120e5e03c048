/*
 * Describes every database table on one line each: the table's name, followed by its columns and
 * their types in parentheses.
 */
package ces.workflow.core.service.consumer;

import ces.workflow.wapi.service.IPacket;
import ces.workflow.wapi.service.util.DBOperate;
import ces.workflow.wapi.service.util.DBTable;

import java.util.Iterator;
import java.util.Map;

/**
 * REQ_GETSTR: the database's tables, a line each: NAME(COLUMN TYPE, ...).
 */
public class GetStructureConsumer extends AbstractConsumer {
	public GetStructureConsumer() {
		super(IPacket.REQ_GETSTR, 0);
	}

	protected String answer(String[] args) throws Exception {
		StringBuffer text = new StringBuffer();
		DBTable[] tables = new DBOperate().getTableList();
		for (int i = 0; i < tables.length; i++) {
			text.append(tables[i].getName()).append('(');
			for (Iterator it = tables[i].getColumns().entrySet().iterator(); it.hasNext();) {
				Map.Entry column = (Map.Entry) it.next();
				// The separator goes only between columns. A table T with ID NUMBER and NAME
				// VARCHAR gives T(ID NUMBER, NAME VARCHAR), and a table without columns gives T().
				text.append(column.getKey()).append(' ').append(column.getValue()).append(it.hasNext() ? ", " : "");
			}
			text.append(")\n");
		}
		return text.toString();
	}
}
