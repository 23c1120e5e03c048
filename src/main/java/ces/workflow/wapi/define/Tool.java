/*
 * Describes a tool that an activity invokes: a type string and a list of data field ids stored
 * with the RELEVANT_DATA_SUFFIX value prepended. getApplication climbs to the WFPackage ancestor
 * and resolves the Application whose id equals this tool's id. getDataFields climbs to the
 * WorkflowProcess ancestor and matches the stored ids against that process's data fields.
 * setParent and dispose add this tool to, or remove it from, an Activity parent's tools.
 */
package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 工具定义.
 */
public class Tool extends BaseModel {
	private String type;

	/**
	 * 活动模型参数.
	 */
	private List dataFieldIds;

	public Tool(Model parent) {
		super(parent);
		// A new tool is of the TOOL_TYPE_PROCEDURE type until setType changes it.
		type = WFDefineConstant.TOOL_TYPE_PROCEDURE.getValue();
		dataFieldIds = new ArrayList();
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            The type to set.
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Needs a WFPackage ancestor; a chain without one reaches a null parent and throws a
	 * NullPointerException.
	 */
	public Application getApplication() {
		Model model = getParent();
		while (!(model instanceof WFPackage)) {
			model = model.getParent();
		}
		if (model instanceof WFPackage)
			return ((WFPackage) model).getApplication(getId());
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
		// Null ids and ids already present in prefixed form are skipped, so each id is stored at
		// most once through this method.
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
			// Replaces all stored ids, prefixing each one with no duplicate check; a null argument
			// keeps the current list.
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
			// Cuts everything up to and including the first prefix occurrence, so an entry made of
			// the prefix plus "qty" is returned as "qty", in a fresh list.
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
		// Drops the first matching prefixed entry; an unknown field changes nothing.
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
		// Needs a WorkflowProcess ancestor above this tool.
		Model model = getParent();
		while (!(model instanceof WorkflowProcess))
			model = model.getParent();
		List dataFieldList = new ArrayList();
		if (model instanceof WorkflowProcess) {
			List dataFields = ((WorkflowProcess) model).getDataFields();
			// Each stored id is checked against every process field, so the output keeps the
			// stored order and skips ids without a match.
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
			// Expects the prefixed form of the id; a bare id returns null.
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
		// Reverses the registration that setParent performs on an Activity parent.
		if (getParent() != null && getParent() instanceof Activity) {
			((Activity) getParent()).removeTool(this);
		}
	}

	public void setParent(Model parent) {
		super.setParent(parent);
		// Only an Activity parent receives this tool through addTool.
		if (getParent() != null && getParent() instanceof Activity) {
			((Activity) getParent()).addTool(this);
		}
	}

	void print() {
		System.out.println("Tool ");
		super.print();
		System.out.println(" type: " + type);
		// The listed ids are the unprefixed forms from getDataFieldIds.
		List parameterIds = this.getDataFieldIds();

		Iterator it = parameterIds.iterator();

		while (it.hasNext()) {
			System.out.println(" ActualParameterId: " + it.next());
		}
	}
}
