/*
 * Holds one workflow process definition: its data fields, formal parameters, activities and
 * transitions, each kept in an insertion-ordered list, plus a Matrix built on first request.
 * Protected add and remove methods fill the lists, while public getters return the live lists and
 * find items by id with a linear scan. validate walks these lists and returns warning
 * ErrorReports. To find activities that lie on no path from the start, or paths that do not end at
 * a finish activity, it uses getFlowPaths, a depth-first search over the transitions. setParent
 * and dispose keep a WFPackage parent's process collection in step with this object.
 */
package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.regexp.RE;

/**
 * The lists are raw, so every reader casts elements to DataField, FormalParameter, Activity or
 * Transition.
 */
public class WorkflowProcess extends BaseModel {

	/**
	 * validate prefixes each of these ids with the RELEVANT_DATA_SUFFIX value before checking
	 * format and repeats.
	 */
	private List dataFields = new ArrayList();

	private List formalParameters = new ArrayList();

	/**
	 * validate expects exactly one activity whose isStartActivity is true and at least one finish
	 * activity.
	 */
	private List activities = new ArrayList();

	/**
	 * Transitions link activities by id through getFrom and getTo, and generateFlowPaths follows
	 * them.
	 */
	private List transitions = new ArrayList();

	/**
	 * Created by the first getMatrix call and reused after that; nothing in this class resets it
	 * when the lists change.
	 */
	private Matrix matrix;

	public WorkflowProcess(Model parent) {
		super(parent);
	}

	/**
	 * Null is ignored, and contains compares with equals, so an object equal to one already held
	 * is not added twice.
	 */
	protected void addDataField(DataField dataField) {
		if (dataField == null) {
			return;
		}
		// 向前确保唯一
		if (dataFields.contains(dataField)) {
			return;
		}

		// 加入到该类的变量集合中
		dataFields.add(dataField);
	}

	protected void removeDataField(DataField dataField) {
		dataFields.remove(dataField);
	}

	/**
	 * Returns the live list, so a caller adding through it bypasses the null and duplicate checks
	 * of addDataField.
	 */
	public List getDataFields() {
		return this.dataFields;
	}

	/**
	 * 根据流程变量的ID names查找流程变量对象
	 * 
	 * @param dataFieldId
	 *            流程变量的id
	 * @return 流程数据对象
	 */
	public DataField getDataField(String dataFieldId) {
		// Returns the first data field whose id matches, or null for a null id or no match; the
		// comparison calls equals on each field's getId result.
		if (dataFieldId == null) {
			return null;
		}
		Iterator it = dataFields.iterator();
		while (it.hasNext()) {
			DataField dataField = (DataField) it.next();
			if (dataField.getId().equals(dataFieldId)) {
				return dataField;
			}
		}
		return null;
	}

	protected void addFormalParameter(FormalParameter formalParameter) {
		if (formalParameter == null) {
			return;
		}
		// 向前确保唯一
		if (formalParameters.contains(formalParameter)) {
			return;
		}

		// 加入到该类的变量集合中
		formalParameters.add(formalParameter);
	}

	protected void removeFormalParameter(FormalParameter formalParameter) {
		formalParameters.remove(formalParameter);
	}

	public List getFormalParameters() {
		return this.formalParameters;
	}

	/**
	 * 根据形参的ID names查找形参的对象
	 * 
	 * @param formalParameterId
	 *            形参的id
	 * @return 形参流程数据对象
	 */
	public FormalParameter getFormalParameter(String formalParameterId) {
		// Same first-match scan as the data field lookup, but equals is called on the argument, so
		// a parameter with a null id is simply skipped.
		if (formalParameterId == null) {
			return null;
		}
		Iterator it = formalParameters.iterator();
		while (it.hasNext()) {
			FormalParameter formalParameter = (FormalParameter) it.next();
			if (formalParameterId.equals(formalParameter.getId())) {
				return formalParameter;
			}
		}
		return null;
	}

	protected void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// 向前确保唯一
		if (activities.contains(activity)) {
			return;
		}

		// 加入到该类的变量集合中
		activities.add(activity);
	}

	protected void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public List getActivities() {
		return activities;
	}

	/**
	 * 根据活动的ID names查找活动的对象
	 * 
	 * @param activityId
	 *            活动的id
	 * @return 活动数据对象
	 */
	public Activity getActivity(String activityId) {
		if (activityId == null) {
			return null;
		}
		Iterator it = activities.iterator();
		while (it.hasNext()) {
			Activity activity = (Activity) it.next();
			if (activityId.equals(activity.getId())) {
				return activity;
			}
		}
		return null;
	}

	protected void addTransition(Transition transition) {
		if (transition == null) {
			return;
		}
		// 向前确保唯一
		if (transitions.contains(transition)) {
			return;
		}

		// 加入到该类的变量集合中
		transitions.add(transition);
	}

	protected void removeTransition(Transition transition) {
		transitions.remove(transition);
	}

	public List getTransitions() {
		return transitions;
	}

	/**
	 * 根据流转的ID names查找流转的对象
	 * 
	 * @param transitionId
	 *            流转的id
	 * @return 流转数据对象
	 */
	public Transition getTransition(String transitionId) {
		if (transitionId == null) {
			return null;
		}
		Iterator it = transitions.iterator();
		while (it.hasNext()) {
			Transition transition = (Transition) it.next();
			if (transitionId.equals(transition.getId())) {
				return transition;
			}
		}
		return null;
	}

	public List validate() {
		List errors = new ArrayList();

		// 检查流程变量的ID格式
		RE re = new RE("[^A-Za-z_0-9]");
		// Offending ids are appended as " ID: x" pieces so that all of them go into one warning;
		// an empty string means none were found.
		String irregularDataFieldIds = "";

		Iterator dataFieldCheckIterator = dataFields.iterator();
		while (dataFieldCheckIterator.hasNext()) {
			DataField dataField = (DataField) dataFieldCheckIterator.next();

			// 记录非法字符的ID
			String dataFieldId = WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue() + dataField.getId();

			if (re.match(dataFieldId)) {
				irregularDataFieldIds += " ID: " + dataFieldId;
			}
		}
		if (!"".equals(irregularDataFieldIds)) {
			ErrorReport error = new ErrorReport();
			error.setBaseModel(this);
			error.setMessage("相关数据" + irregularDataFieldIds + "的ID只能英文字母、下划线和数字。");
			error.setType(ErrorReport.WARN);
			errors.add(error);
		}

		// 检查流程变量的ID是否重复
		List haveDataFieldIds = new ArrayList();
		String repeatDataFieldIds = "";

		Iterator dataFieldRepeatIterator = dataFields.iterator();
		while (dataFieldRepeatIterator.hasNext()) {
			DataField dataField = (DataField) dataFieldRepeatIterator.next();

			// 记录重复的ID
			String dataFieldId = WFDefineConstant.RELEVANT_DATA_SUFFIX.getValue() + dataField.getId();

			if (haveDataFieldIds.contains(dataFieldId)) {
				repeatDataFieldIds += " ID: " + dataFieldId;
			} else {
				haveDataFieldIds.add(dataFieldId);
			}
		}
		if (!"".equals(repeatDataFieldIds)) {
			ErrorReport error = new ErrorReport();
			error.setBaseModel(this);
			error.setMessage("相关数据" + repeatDataFieldIds + "在流程里有重复定义。");
			error.setType(ErrorReport.WARN);
			errors.add(error);
		}

		// 检查形参的ID是否重复
		List haveFormalParameters = new ArrayList();
		String repeatFormalParameters = "";

		Iterator formalParameterIterator = formalParameters.iterator();
		while (formalParameterIterator.hasNext()) {
			FormalParameter formalParameter = (FormalParameter) formalParameterIterator.next();

			// 记录重复的ID
			if (haveFormalParameters.contains(formalParameter.getId())) {
				repeatFormalParameters += " ID: " + formalParameter.getId();
			} else {
				haveFormalParameters.add(formalParameter.getId());
			}
		}
		if (!"".equals(repeatFormalParameters)) {
			ErrorReport error = new ErrorReport();
			error.setBaseModel(this);
			error.setMessage("形参" + repeatFormalParameters + "在流程里有重复定义。");
			error.setType(ErrorReport.WARN);
			errors.add(error);
		}

		// 检查活动的ID是否重复
		List haveActivities = new ArrayList();
		String repeatActivities = "";

		Iterator activityIterator = activities.iterator();
		while (activityIterator.hasNext()) {
			Activity activity = (Activity) activityIterator.next();

			// 记录重复的ID
			if (haveActivities.contains(activity.getId())) {
				repeatActivities += " ID: " + activity.getId();
			} else {
				haveActivities.add(activity.getId());
			}
		}
		// The structural checks below run only when activity ids are unique, because they match
		// transitions to activities by id.
		if ("".equals(repeatActivities)) {
			// 检查有且仅有一个的开始节点
			// 检查有一个以上的结束节点
			String message = "";

			// Stays empty until the first start activity is seen; each later start activity adds a
			// message naming the first one.
			String startActivityId = "";
			List finishActivityIds = new ArrayList();
			List allActivityIds = new ArrayList();

			Iterator activityCheckIterator = activities.iterator();
			while (activityCheckIterator.hasNext()) {
				Activity activity = (Activity) activityCheckIterator.next();
				if (activity.isStartActivity()) {
					if ("".equals(startActivityId)) {
						startActivityId = activity.getId();
					} else {
						message += "已存在一个开始节点，ID: " + startActivityId + "不可以再为开始节点。";
					}
				} else if (activity.isFinishActivity()) {
					finishActivityIds.add(activity.getId());
				}

				allActivityIds.add(activity.getId());
			}

			if ("".equals(startActivityId)) {
				message += "没有设置有且仅有一个的开始节点。";
			}
			if (finishActivityIds.isEmpty()) {
				message += "没有设置至少有一个的结束节点。";
			}

			// A bad start or finish count ends the activity checks here, since the transition
			// checks need a start id and a non-empty finish list.
			if (!"".equals(message)) {
				ErrorReport error = new ErrorReport();
				error.setBaseModel(this);
				error.setMessage(message);
				error.setType(ErrorReport.WARN);
				errors.add(error);

			} else if (!"".equals(startActivityId) && !finishActivityIds.isEmpty()) {
				// All four flags are set in one pass over the transitions; the finish checks pass
				// if any finish activity has an incoming transition, not each one.
				boolean hasStartActivityOut = false; // 开始节点是否有适流出的流转
				boolean hasStartActivityIn = false; // 开始节点是否有适流入的流转
				boolean hasFinishActivityOut = false; // 结束节点是否有适流出的流转
				boolean hasFinishActivityIn = false; // 结束节点是否有适流入的流转

				Iterator transitionCheckIterator = transitions.iterator();
				while (transitionCheckIterator.hasNext()) {
					Transition transition = (Transition) transitionCheckIterator.next();
					if (startActivityId.equals(transition.getFrom())) {
						hasStartActivityOut = true;
					}
					if (startActivityId.equals(transition.getTo())) {
						hasStartActivityIn = true;
					}
					if (finishActivityIds.contains(transition.getFrom())) {
						hasFinishActivityOut = true;
					}
					if (finishActivityIds.contains(transition.getTo())) {
						hasFinishActivityIn = true;
					}
				}

				if (!hasStartActivityOut) {
					message += "开始节点没有流出流转。";
				}
				if (hasStartActivityIn) {
					message += "开始节点有流入流转。";
				}
				if (!hasFinishActivityIn) {
					message += "结束节点没有流入流转。";
				}
				if (hasFinishActivityOut) {
					message += "结束节点有流出流转。";
				}

				if (!"".equals(message)) {
					ErrorReport error = new ErrorReport();
					error.setBaseModel(this);
					error.setMessage(message);
					error.setType(ErrorReport.WARN);
					errors.add(error);

				} else {
					// 检查流程的流入流出是否一致

					List paths = getFlowPaths(startActivityId, true);

					String hasNotInIds = "";
					String hasNotOutIds = "";
					List activityIdsInPath = new ArrayList();
					Iterator pathIterator = paths.iterator();
					while (pathIterator.hasNext()) {
						LinkedList fullPath = (LinkedList) pathIterator.next();
						// Each path is checked at both ends: a first id other than the start
						// activity is reported as lacking input, a last id outside the finish list
						// as lacking output; e.g. path [S, A] with nothing leaving A reports A.
						if (!startActivityId.equals(fullPath.getFirst())) {
							hasNotInIds += " ID: " + fullPath.getFirst();
						}
						if (!finishActivityIds.contains(fullPath.getLast())) {
							hasNotOutIds += " ID: " + fullPath.getLast();
						}

						Iterator pathActivityIterator = fullPath.iterator();
						while (pathActivityIterator.hasNext()) {
							String id = (String) pathActivityIterator.next();
							if (!activityIdsInPath.contains(id)) {
								activityIdsInPath.add(id);
							}
						}
					}

					if (!"".equals(hasNotInIds)) {
						message += "普通节点" + hasNotInIds + "没有流入流转。";
					}
					if (!"".equals(hasNotOutIds)) {
						message += "普通节点" + hasNotOutIds + "没有流出流转。";
					}

					// 搜索孤立节点
					allActivityIds.removeAll(activityIdsInPath);
					if (!allActivityIds.isEmpty()) {
						String isolatedIds = "";
						Iterator isolatedIterator = allActivityIds.iterator();
						while (isolatedIterator.hasNext()) {
							isolatedIds += " ID: " + isolatedIterator.next();
						}
						message += "流程中存在孤立节点" + isolatedIds + "。";
					}

					if (!"".equals(message)) {
						ErrorReport error = new ErrorReport();
						error.setBaseModel(this);
						error.setMessage(message);
						error.setType(ErrorReport.WARN);
						errors.add(error);

					} else {
						// 检查各活动自身的设置是否正确
						Iterator activityValidateIterator = activities.iterator();
						while (activityValidateIterator.hasNext()) {
							errors.addAll(((Activity) activityValidateIterator.next()).validate());
						}
					}
				}
			}
		} else {
			ErrorReport error = new ErrorReport();
			error.setBaseModel(this);
			error.setMessage("活动" + repeatActivities + "在流程里有重复定义。");
			error.setType(ErrorReport.WARN);
			errors.add(error);
		}

		// 检查流转的ID是否重复
		List haveTransitions = new ArrayList();
		String repeatTransitions = "";

		Iterator transitionIterator = transitions.iterator();
		while (transitionIterator.hasNext()) {
			Transition transition = (Transition) transitionIterator.next();

			// 记录重复的ID
			if (haveTransitions.contains(transition.getId())) {
				repeatTransitions += " ID: " + transition.getId();
			} else {
				haveTransitions.add(transition.getId());
			}
		}
		if ("".equals(repeatTransitions)) {
			// 检查各流转自身的设置是否正确
			Iterator transitionValidateIterator = transitions.iterator();
			while (transitionValidateIterator.hasNext()) {
				errors.addAll(((Transition) transitionValidateIterator.next()).validate());
			}
		} else {
			ErrorReport error = new ErrorReport();
			error.setBaseModel(this);
			error.setMessage("流转" + repeatTransitions + "在流程里有重复定义。");
			error.setType(ErrorReport.WARN);
			errors.add(error);
		}

		return errors;
	}

	/**
	 * Only detaches this process from a WFPackage parent; the lists held here are left as they
	 * are.
	 */
	public void dispose() {
		if (this.getParent() != null && this.getParent() instanceof WFPackage) {
			((WFPackage) this.getParent()).removeWorkflowProcess(this);
		}
	}

	/**
	 * super.setParent runs first so getParent already returns the new parent when this process
	 * registers with it.
	 */
	public void setParent(Model parent) {
		super.setParent(parent);
		if (this.getParent() != null && this.getParent() instanceof WFPackage) {
			((WFPackage) this.getParent()).addWorkflowProcess(this);
		}
	}

	/**
	 * Debug dump to standard output: a header, BaseModel's print, then each child's print in list
	 * order.
	 */
	void print() {
		System.out.println("WorkflowProcess ");
		super.print();
		Iterator dataFieldIterator = this.dataFields.iterator();
		while (dataFieldIterator.hasNext()) {
			((DataField) dataFieldIterator.next()).print();
		}
		Iterator formalParameterIterator = this.formalParameters.iterator();
		while (formalParameterIterator.hasNext()) {
			((FormalParameter) formalParameterIterator.next()).print();
		}
		Iterator activityIterator = this.activities.iterator();
		while (activityIterator.hasNext()) {
			((Activity) activityIterator.next()).print();
		}
		Iterator transitionIterator = this.transitions.iterator();
		while (transitionIterator.hasNext()) {
			((Transition) transitionIterator.next()).print();
		}
	}

	public Matrix getMatrix() {
		if (this.matrix == null) {
			this.matrix = new Matrix(this);
		}
		return matrix;
	}

	/**
	 * Uses the first activity marked as start; with none, the id stays empty and the
	 * three-argument overload returns an empty list.
	 */
	public List getFlowPaths(boolean isIncludeRoolback) {
		String startActivityId = "";

		Iterator it = getActivities().iterator();
		while (it.hasNext()) {
			Activity activity = (Activity) it.next();
			if (activity.isStartActivity()) {
				startActivityId = activity.getId();
				break;
			}
		}

		return getFlowPaths(startActivityId, isIncludeRoolback);
	}

	public List getFlowPaths(String fromActivityId, boolean isIncludeRoolback) {
		return getFlowPaths(fromActivityId, null, isIncludeRoolback);
	}

	/**
	 * Every returned path begins with fromActivityId. Without a target, each path runs until an
	 * activity with no usable outgoing transition; with one, expansion stops at the target and
	 * paths ending elsewhere are dropped afterwards.
	 */
	public List getFlowPaths(String fromActivityId, String toActivityId, boolean isIncludeRoolback) {

		List paths = new ArrayList();

		if (fromActivityId == null || "".equals(fromActivityId)) {
			return paths;
		}

		LinkedList path = new LinkedList();

		// 存储所有分支(从前)的路径的集的集合，里面的每项是当前排序的路径
		LinkedList splitPaths = new LinkedList();

		// The seed path is stored before the search, because generateFlowPaths extends it in place
		// and only adds the paths it creates at branch points; with no outgoing transitions the
		// result is just [from].
		path.add(fromActivityId);
		paths.add(path);

		generateFlowPaths(fromActivityId, toActivityId, path, splitPaths, paths, isIncludeRoolback);

		if (toActivityId != null) {
			// Walking backwards means removing index i does not shift entries still to be checked.
			for (int i = paths.size() - 1; i >= 0; i--) {
				List p = (List) paths.get(i);
				if (!toActivityId.equals(p.get(p.size() - 1))) {
					paths.remove(i);
				}
			}
		}

		return paths;
	}

	/**
	 * Depth-first search: path is extended in place, splitPaths is a stack of copies taken at
	 * branch points, and paths is the shared result list.
	 */
	private void generateFlowPaths(String begin, String end, LinkedList path, LinkedList splitPaths, List paths, boolean isIncludeRoolback) {

		List transitionFroms = new ArrayList();

		Transition transition;

		Iterator it = transitions.iterator();
		while (it.hasNext()) {
			transition = (Transition) it.next();
			// Unless isIncludeRoolback is set, transitions carrying the rollback extended
			// attribute are skipped.
			if (isIncludeRoolback || // 默认包含回滚线
					transition.getExtendedAttributeValue(WFDefineConstant.TRANSITION_ROLLBACK.getValue()) == null) // 去回滚线
			{
				if (begin.equals(transition.getFrom())) {
					// Reaching end stops expansion, so a path to the target ends there even when
					// the target has outgoing transitions.
					if (end == null || !end.equals(begin)) {
						transitionFroms.add(transition);
					}
				}
			}
		}

		int size = transitionFroms.size();
		if (size == 0) {
			return;
		}

		// 如果发现有分支（向后），先将当前的路径记录
		if (size > 1) {
			// The copy is taken before any branch runs, because the first branch reuses and
			// mutates path itself while later branches need the prefix up to this point.
			splitPaths.add(path.clone());
		}

		LinkedList p;
		// 按顺序处理当前分支的每一项，第一项沿用当前路径
		for (int i = 0; i < size; i++) {
			p = path;
			if (i != 0) {
				// 如果存在分支
				// 预先创建一条新路径
				p = (LinkedList) ((LinkedList) splitPaths.getLast()).clone();
				paths.add(p);
				if (i == (size - 1)) {
					// 如果这条支线是当前分支（至此）的最后一条
					// 移除最后一条路径
					splitPaths.removeLast();
				}
			}

			// 将路径向后扩展
			String to = ((Transition) transitionFroms.get(i)).getTo();
			// indexOf equals lastIndexOf when the target is absent (both -1) or present once, so
			// an activity may be revisited once: [A, B] with B→A grows to [A, B, A], then [A, B,
			// A, B], and the next B→A is refused.
			if (p.indexOf(to) == p.lastIndexOf(to)) {
				p.add(to);
				generateFlowPaths(to, end, p, splitPaths, paths, isIncludeRoolback);
			} else {
				// 回到了相同的点，则这条路径中断，不再计算，且需要移出
				paths.remove(p);
			}
		}
	}

	/**
	 * Prints whether the sample holds a character outside letters, digits and underscore, the
	 * pattern validate applies to data field ids; the trailing '%' makes it print true.
	 */
	public static void main(String[] args) {
		RE re = new RE("[^A-Za-z_0-9]");
		System.out.println(re.match("abcd_3_Rrr%"));
	}
}
