/*
 * Read-only view of a substitute row: the id as a number and the other columns as text, with
 * RowBean given an empty attribute map.
 */
package ces.workflow.core.engine.runtime;

import ces.workflow.wapi.SubStitute;

import java.util.Map;

/**
 * A row of T_WF_SUB_STITUTE.
 */
public class SubStituteImpl extends RowBean implements SubStitute {

	public SubStituteImpl(Map row) {
		super(row, null);
	}

	public long getId() {
		return number("ID");
	}

	public String getPackageId() {
		return text("PACKAGE_ID");
	}

	public String getProcessId() {
		return text("PROCESS_ID");
	}

	public String getSubStituteId() {
		return text("SUB_STITUTE_ID");
	}

	public String getOwnerId() {
		return text("OWNER_ID");
	}
}
