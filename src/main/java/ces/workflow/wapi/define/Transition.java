package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.List;

/**
 * 转移定义.
 */
public class Transition extends BaseModel {
	/**
	 * 转移方的活动.
	 */
	private String from;

	/**
	 * 转移到的活动.
	 */
	private String to;

	/**
	 * 转移满足的条件.
	 */
	public Condition condition;

	public Transition(Model parent) {
		super(parent);
	}

	/**
	 * @return Returns the from-activity.
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @param from
	 *            The from-Activity to set.
	 */
	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * @return Returns the to-Activity.
	 */
	public String getTo() {
		return to;
	}

	/**
	 * @param to
	 *            The to-Activity to set.
	 */
	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * @return Returns the condition.
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * @param condition
	 *            The condition to set.
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * Always returns a new empty list.
	 */
	public List validate() {
		List errors = new ArrayList();

		return errors;
	}

	/**
	 * Only a WorkflowProcess parent holds transitions, so other parents are left untouched.
	 */
	public void dispose() {
		if (getParent() != null && getParent() instanceof WorkflowProcess)
			((WorkflowProcess) getParent()).removeTransition(this);
	}

	/**
	 * Each call with a WorkflowProcess parent adds this transition to it.
	 */
	public void setParent(Model parent) {
		super.setParent(parent);
		if (getParent() != null && getParent() instanceof WorkflowProcess) {
			((WorkflowProcess) getParent()).addTransition(this);
		}

	}

	void print() {
		System.out.println("Transition ");
		super.print();
		System.out.println(" from: " + from);
		System.out.println(" to: " + to);
		// The condition is optional and is printed only when set.
		if (condition != null)
			condition.print();

	}
}
