/*
 * Mutable bean for one performer's authorization on an activity of a process instance, with order
 * numbers, a selection mark and several flags. ClientAPI's listAuthorizations methods return
 * arrays of it, and accredit and manualTransfer take arrays back, so callers can change the
 * selection and flags between those calls. setCanChange and setIsSelected return this so calls can
 * be chained; the other setters return void.
 */
package ces.workflow.wapi;

public class Authorization {
	private long id;
	private long processInstanceId;
	private String activityId;
	private String performerId;
	private String performerName;
	private int orderNo;
	/**
	 * Has no plain setter; it is written only through setIsSelected.
	 */
	private boolean selected;
	private boolean canChange;
	// 是否是回退作授权
	private boolean isRollback;
	private boolean performerControl;
	private boolean optionPerformer;
	/**
	 * The explicit 0 matches Java's default; every other field also keeps its default until a
	 * setter runs.
	 */
	private int showOrder = 0;

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setProcessInstanceId(long processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public long getProcessInstanceId() {
		return processInstanceId;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public String getPerformerId() {
		return performerId;
	}

	public String getPerformerName() {
		return performerName;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public void setPerformerId(String performerId) {
		this.performerId = performerId;
	}

	public void setPerformerName(String performerName) {
		this.performerName = performerName;
	}

	/**
	 * Read through canChange() rather than an is-prefixed getter, so JavaBeans introspection does
	 * not treat it as a property.
	 */
	public boolean canChange() {
		return canChange;
	}

	public Authorization setCanChange(boolean canChange) {
		this.canChange = canChange;
		return this;
	}

	public Authorization setIsSelected(boolean selected) {
		this.selected = selected;
		return this;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isRollback() {
		return isRollback;
	}

	public void setIsRollback(boolean rollback) {
		isRollback = rollback;
	}

	public int getShowOrder() {
		return showOrder;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}

	public boolean isOptionPerformer() {
		return optionPerformer;
	}

	public void setOptionPerformer(boolean optionPerformer) {
		this.optionPerformer = optionPerformer;
	}

	public boolean isPerformerControl() {
		return performerControl;
	}

	public void setPerformerControl(boolean performerControl) {
		this.performerControl = performerControl;
	}

}
