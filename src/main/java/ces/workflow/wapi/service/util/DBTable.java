package ces.workflow.wapi.service.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A database table: its name and its columns (name to type), in column order.
 */
public class DBTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Map columns = new LinkedHashMap();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addColumn(String columnName, String type) {
		columns.put(columnName, type);
	}

	public Map getColumns() {
		return columns;
	}
}
