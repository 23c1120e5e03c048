/*
 * Typed getters over the columns that instance rows share, each delegating to RowBean's number,
 * text or date helper so that subclasses only add their own columns.
 */
package ces.workflow.core.engine.runtime;

import java.util.Date;
import java.util.Map;

/**
 * The columns that process instances, activity instances and workitems share.
 */
public class InstanceBean extends RowBean {

	public InstanceBean(Map row, Map attributes) {
		super(row, attributes);
	}

	public long getId() {
		return number("ID");
	}

	public String getPackageId() {
		return text("PACKAGE_ID");
	}

	public String getPackageVersion() {
		return text("PACKAGE_VERSION");
	}

	public String getProcessId() {
		return text("PROCESS_ID");
	}

	public int getStatus() {
		// STATUS is read as a long and narrowed to int, and a null column gives 0.
		return (int) number("STATUS");
	}

	public Date getCreatedTime() {
		return date("CREATED_TIME");
	}

	public Date getCompletedTime() {
		return date("COMPLETED_TIME");
	}
}
