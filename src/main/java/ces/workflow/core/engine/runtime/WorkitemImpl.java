/*
 * Exposes a workitem row, and resolves its activity definition through Coflow's define service to
 * build form URLs and to decide whether a user finishes the item. getActualUrl and isUserControl
 * each call activity() anew, so each call repeats the lookup. Tool parameters are filled from this
 * workitem's attribute map, which is read through RowBean.
 */
package ces.workflow.core.engine.runtime;

import ces.workflow.wapi.Coflow;
import ces.workflow.wapi.WFException;
import ces.workflow.wapi.Workitem;
import ces.workflow.wapi.application.WebPage;
import ces.workflow.wapi.define.Activity;
import ces.workflow.wapi.define.FormalParameter;
import ces.workflow.wapi.define.Tool;
import ces.workflow.wapi.define.WFDefineConstant;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A row of T_WF_WORKITEM.
 */
public class WorkitemImpl extends InstanceBean implements Workitem {

	public WorkitemImpl(Map row, Map attributes) {
		super(row, attributes);
	}

	public long getActivityInstanceId() {
		return number("ACTIVITY_INSTANCE_ID");
	}

	public String getOwnerId() {
		return text("OWNER_ID");
	}

	public String getSummary() {
		return text("SUMMARY");
	}

	public String getActivityId() {
		return text("ACTIVITY_ID");
	}

	public long getProcessInstanceId() {
		return number("PROCESS_INSTANCE_ID");
	}

	public int getHastenFlag() {
		return (int) number("HASTEN_FLAG");
	}

	/**
	 * The activity is located by package id, version, process id and activity id from this row,
	 * and the result is not cached.
	 */
	private Activity activity() throws WFException {
		return Coflow.getDefineService().getActivity(getPackageId(), getPackageVersion(), getProcessId(), getActivityId());
	}

	/** The URLs of the activity's WEBPAGE tools, their parameters taken from the tools' data fields. */
	public String[] getActualUrl() throws WFException {
		List urls = new ArrayList();
		for (Iterator it = activity().getTools().iterator(); it.hasNext();) {
			Tool tool = (Tool) it.next();
			// Only WEBPAGE tools contribute and other tool types are skipped, so the result can be
			// an empty array.
			if (WFDefineConstant.TOOL_TYPE_WEBPAGE.getValue().equals(tool.getType())) {
				WebPage page = Coflow.getApplicationManagerInstance().buildWebPage(tool.getApplication());
				List parameters = tool.getApplication().getFormalParameters();
				List dataFieldIds = tool.getDataFieldIds();
				// Pairs the i-th formal parameter with the i-th data field id, and the shorter
				// list bounds the loop. For example, three parameters and two data fields set only
				// the first two. An id with no attribute passes null.
				for (int i = 0; i < parameters.size() && i < dataFieldIds.size(); i++) {
					page.setParameterValue(((FormalParameter) parameters.get(i)).getId(),
							getValueAttribute((String) dataFieldIds.get(i)));
				}
				urls.add(page.getUrl());
			}
		}
		// Array order follows the activity's tool order.
		return (String[]) urls.toArray(new String[urls.size()]);
	}

	/** True unless the activity finishes by itself (finish mode AUTOMATIC). */
	public boolean isUserControl() throws WFException {
		// Any finish mode other than AUTOMATIC, including null, counts as user controlled.
		return !WFDefineConstant.ACTIVITY_MODE_AUTOMATIC.getValue().equals(activity().getFinishMode());
	}

	public int getTransactType() {
		return (int) number("TRANSACT_TYPE");
	}

	public long getPreActivityInstanceId() {
		return number("PRE_ACTIVITY_INSTANCE_ID");
	}

	public String getPreOwnerId() {
		return text("PRE_OWNER_ID");
	}

	public String getTextValue1() {
		return text("TEXT_VALUE1");
	}

	public String getTextValue2() {
		return text("TEXT_VALUE2");
	}

	public String getTextValue3() {
		return text("TEXT_VALUE3");
	}

	public String getTextValue4() {
		return text("TEXT_VALUE4");
	}

	public String getTextValue5() {
		return text("TEXT_VALUE5");
	}

	public Date getTimeValue1() {
		return date("TIME_VALUE1");
	}

	public Date getTimeValue2() {
		return date("TIME_VALUE2");
	}

	public long getNumberValue1() {
		return number("NUMBER_VALUE1");
	}

	public long getNumberValue2() {
		return number("NUMBER_VALUE2");
	}
}
