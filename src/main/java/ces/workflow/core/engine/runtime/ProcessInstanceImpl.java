/*
 * Exposes a process instance row and derives its view-form URL. It does this by fetching the
 * process definition from Coflow's define service, keyed by the package id, version and process id
 * read from the row.
 */
package ces.workflow.core.engine.runtime;

import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.ProcessInstance;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.define.WFDefineConstant;

import java.util.Map;

/**
 * A row of T_WF_PROCESS_INSTANCE.
 */
public class ProcessInstanceImpl extends InstanceBean implements ProcessInstance {

	public ProcessInstanceImpl(Map row, Map attributes) {
		super(row, attributes);
	}

	public String getOwnerId() {
		return text("OWNER_ID");
	}

	public String getSummary() {
		return text("SUMMARY");
	}

	/** The process's CLFLOW_VIEW_FORM_PAGE with this instance's id, or null when the process names none. */
	public String getViewProcessFormUrl() throws WFException {
		String page = Coflow.getDefineService().getProcess(getPackageId(), getPackageVersion(), getProcessId())
				.getExtendedAttributeValue(WFDefineConstant.WORKFLOW_PROCESS_VIEW_FORM_PAGE.getValue());
		// The separator is '?' when the page has no query yet and '&' otherwise: "view.jsp"
		// becomes "view.jsp?processInstanceId=7", and "view.jsp?a=1" becomes
		// "view.jsp?a=1&processInstanceId=7".
		return page == null ? null : page + (page.indexOf('?') < 0 ? "?" : "&") + "processInstanceId=" + getId();
	}
}
