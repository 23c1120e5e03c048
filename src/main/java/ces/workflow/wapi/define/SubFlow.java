/*
 * Holds a reference from an activity to another workflow process, together with an execution mode
 * string and the data field ids handed to that process. Ids are stored with the
 * RELEVANT_DATA_SUFFIX value prepended: the add and set methods add it, getDataFieldIds strips it,
 * and getDataFields and getDataField compare against the prefixed form. Lookups climb the parent
 * chain, to a WFPackage to resolve the referenced process and to a WorkflowProcess to resolve data
 * fields. setParent and dispose make an Activity parent's sub-flow point at this object or clear
 * it.
 */
package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 子流程定义.
 */
public class SubFlow extends Model {
	/**
	 * 子流程的引用ID号.
	 */
	private String id;

	/**
	 * 异步执行与同步执行.
	 */
	private String execution;

	/**
	 * 子流程模型参数.
	 */
	private List dataFieldIds;

	/**
	 * The id list starts empty, so the add, get and remove methods never meet a null list.
	 */
	public SubFlow(Model parent) {
		super(parent);
		dataFieldIds = new ArrayList();
	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return Returns the execution.
	 */
	public String getExecution() {
		return execution;
	}

	/**
	 * @param execution
	 *            The execution to set.
	 */
	public void setExecution(String execution) {
		this.execution = execution;
	}

	/**
	 * Climbs parents until a WFPackage is found and asks it for the process whose id equals this
	 * sub-flow's id; a chain with no WFPackage reaches a null parent and throws a
	 * NullPointerException.
	 */
	public WorkflowProcess getWorkflowProcess() {
		Model model = getParent();
		while (!(model instanceof WFPackage)) {
			model = model.getParent();
		}
		if (model instanceof WFPackage)
			return ((WFPackage) model).getWorkflowProcess(getId());
		else
			return null;
	}

	/**
	 * 添加新的数据字段.
	 * 
	 * @param dataFieldId
	 *            新的数据字段ID.
	 */
	public void addDataFieldId(String dataFieldId) {
		// Null ids are ignored, and an id already stored in prefixed form is not added again, so
		// two calls with "amount" leave one entry.
		if (dataFieldId != null
				&& !dataFieldIds
						.contains(WFDefineConstant.RELEVANT_DATA_SUFFIX
								.getValue()
								+ dataFieldId))
			dataFieldIds.add(WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue()
					+ dataFieldId);
	}

	/**
	 * Sets the dataField ids.
	 * 
	 * @param dataFieldIdList
	 *            The dataField ids to set.
	 */
	public void setDataFieldIds(List dataFieldIdList) {
		if (dataFieldIdList != null) {
			// A non-null list replaces the stored ids entirely, without the duplicate check that
			// addDataFieldId makes; a null list leaves the current ids in place.
			dataFieldIds = new ArrayList();
			for (int i = 0; i < dataFieldIdList.size(); i++) {
				String dataFieldId = (String) dataFieldIdList.get(i);
				dataFieldIds
						.add(WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue()
								+ dataFieldId);
			}
		}
	}

	/**
	 * Returns the dataField ids.
	 * 
	 * @return List The dataField ids.
	 */
	public List getDataFieldIds() {
		List dataFieldIdList = new ArrayList();
		for (int i = 0; i < dataFieldIds.size(); i++) {
			String dataFieldId = (String) dataFieldIds.get(i);
			// Keeps the text after the first occurrence of the prefix, so an entry made of the
			// prefix plus "amount" comes back as "amount"; the caller gets a new list, not the
			// stored one.
			dataFieldId = dataFieldId
					.substring(dataFieldId
							.indexOf(WFDefineConstant.RELEVANT_DATA_SUFFIX
									.getValue())
							+ WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue()
									.length());
			dataFieldIdList.add(dataFieldId);
		}
		return dataFieldIdList;
	}

	/**
	 * 添加新的数据字段.
	 * 
	 * @param dataField
	 *            新的DataField.
	 */
	public void addDataField(DataField dataField) {
		if (dataField != null
				&& !dataFieldIds
						.contains(WFDefineConstant.RELEVANT_DATA_SUFFIX
								.getValue()
								+ dataField.getId()))
			dataFieldIds.add(WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue()
					+ dataField.getId());
	}

	/**
	 * 删除数据字段.
	 * 
	 * @param dataField
	 *            删除的DataField.
	 */
	public void removeDataField(DataField dataField) {
		// Removes one occurrence of the field's prefixed id, or does nothing if it is absent.
		if (dataFieldIds.contains(WFDefineConstant.RELEVANT_DATA_SUFFIX
				.getValue()
				+ dataField.getId()))
			dataFieldIds.remove(WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue()
					+ dataField.getId());
	}

	/**
	 * Returns the dataFields.
	 * 
	 * @return List The dataFields.
	 */
	public List getDataFields() {
		// Needs a WorkflowProcess ancestor, found by the same kind of parent climb as
		// getWorkflowProcess.
		Model model = getParent();
		while (!(model instanceof WorkflowProcess))
			model = model.getParent();
		List dataFieldList = new ArrayList();
		if (model instanceof WorkflowProcess) {
			List dataFields = ((WorkflowProcess) model).getDataFields();
			// Results follow the order of the stored ids, not the process's order; a stored id
			// that matches no process field adds nothing.
			Iterator dataFieldIdIterator = dataFieldIds.iterator();
			while (dataFieldIdIterator.hasNext()) {
				String parameterId = (String) dataFieldIdIterator.next();
				// 数据字段Iterator.
				Iterator it = dataFields.iterator();
				while (it.hasNext()) {
					DataField dataField = (DataField) it.next();
					if (parameterId
							.equals(WFDefineConstant.RELEVANT_DATA_SUFFIX
									.getValue()
									+ dataField.getId()))
						dataFieldList.add(dataField);
				}
			}
		}
		return dataFieldList;
	}

	public DataField getDataField(String dataFieldId) {
		List dataFields = getDataFields();
		Iterator it = dataFields.iterator();
		while (it.hasNext()) {
			DataField dataField = (DataField) it.next();
			// The argument is compared with the prefixed id, so a bare id as returned by
			// getDataFieldIds matches nothing and yields null.
			if (dataFieldId.equals(WFDefineConstant.RELEVANT_DATA_SUFFIX
					.getValue()
					+ dataField.getId()))
				return dataField;
		}
		return null;
	}

	public List validate() {
		List errors = new ArrayList();

		return errors;
	}

	public void dispose() {
		// Undoes the link that setParent creates on an Activity parent.
		if (getParent() != null && getParent() instanceof Activity) {
			((Activity) getParent()).setSubFlow(null);
		}
	}

	public void setParent(Model parent) {
		super.setParent(parent);
		// Only an Activity parent is told to use this object as its sub-flow; other parents get no
		// link.
		if (getParent() != null && getParent() instanceof Activity) {
			((Activity) getParent()).setSubFlow(this);
		}
	}

	void print() {
		System.out.println("SubFlow ");
		System.out.println(" id: " + id);
		System.out.println(" execution: " + execution);
		// Ids print without the prefix, because they come from getDataFieldIds.
		List parameterIds = this.getDataFieldIds();

		Iterator it = parameterIds.iterator();

		while (it.hasNext()) {
			System.out.println(" ActualParameterId: " + it.next());
		}
	}
}
