/*
 * Defines one activity node of a workflow process: its type, dispatch and split/join settings,
 * time limit, performers given as comma-separated participant IDs, and its child actions, tools,
 * subflow, join condition and deadline. Performer IDs are resolved on each call by climbing the
 * parent chain to the enclosing WFPackage and looking each ID up in its participant list, so the
 * activity must sit under a package for any performer to resolve. Incoming and outgoing
 * transitions are likewise computed on demand by scanning the parent WorkflowProcess's transitions
 * against this activity's ID. setParent and dispose keep the parent process's activity list in
 * step, and validate gathers warning-level ErrorReport entries for repeated actions, unknown
 * performers and tool or subflow argument mismatches.
 */
package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 活动
 * 
 */
public class Activity extends BaseModel {
    /**
     * Units meant for limitUnit; setLimitUnit does not check against them, so any string can be
     * stored.
     */
    public static final String LIMIT_UNIT_DAY = "DAY";

    public static final String LIMIT_UNIT_MONTH = "MONTH";

    public static final String LIMIT_UNIT_HOUR = "HOUR";

    /**
     * Delimiter for performerIds and optionalPerformerIds; StringTokenizer treats a run of
     * delimiters as one break, so empty entries such as in "a,,b" vanish, but spaces around an ID
     * are kept and then fail to match a participant ID.
     */
    private static final String SEPERATOR = ",";

    /**
     * 活动的类型，包括START，FINISH，END，NORMAL和ROUTE
     */
    private String type = WFDefineConstant.ACTIVITY_TYPE_NORMAL.getValue();

    /**
     * 活动的分配方式
     */
    private String dispatchType = WFDefineConstant.ACTIVITY_DISPATCH_TYPE_COMPETE.getValue();

    /**
     * 活动限制量的单位(HOUR/DAY/MONTH)
     */
    private String limitUnit;

    /**
     * 活动限制量的数量
     */
    private String limitCount;

    /**
     * 活动的实现类型，包括NO，TOOL和SUBFLOW
     */
    private String implementation = WFDefineConstant.ACTIVITY_IMPLEMENT_NO.getValue();

    /**
     * 参与者的编号列表，各编号间用逗号分割
     */
    private String performerIds;

    /**
     * 可选参与者的编号列表，各编号间用逗号分割
     */
    private String optionalPerformerIds;

    /**
     * 流转参与者的设置标识，可由前一个节点的人动态决定
     */
    private String performerChanageFlag;

    /**
     * 针对业务指定分组名
     */
    private String busiGroupName;

    /**
     * 活动启动类型:自动 手工。当分配方式为BYMANUAL时生效。控制活动是否自动启动。 如果为手工则需要人工点击开始和参与者获得；如果为自动，补助在点击开始。
     */
    private String startMode;

    /**
     * 活动结束类型:自动 手工。控制活动是否自动结束。 如果为手工则需要人工点击；如果为自动，在活动结束条件创建后，自动结束。
     */
    private String finishMode;

    /**
     * 活动的分解方式
     */
    private String splitType = WFDefineConstant.JOIN_SPLIT_TYPE_AND.getValue();

    /**
     * 活动的合并方式
     */
    private String joinType = WFDefineConstant.JOIN_SPLIT_TYPE_AND.getValue();

    /** 动作集 */
    private List actions = new ArrayList();

    /** 工具集 */
    private List tools = new ArrayList();

    /** 子流程 */
    private SubFlow subFlow;

    /** 合并条件 */
    private Condition joinCondition;

    /** 最后期限 */
    private Deadline deadline;

    /** 针对接口返回判断 */
    private String activityOrder;

    public Activity(Model parent) {
        super(parent);
    }
    
    public boolean isPerformChange()
    {
    	// True only when performerChanageFlag equals "TRUE" ignoring case, so "true" counts while
    	// null or any other text gives false.
    	return "TRUE".equalsIgnoreCase(performerChanageFlag);
    }

    /**
     * 获得活动的类型
     * 
     * @return 活动的类型
     */
    public String getType() {
        return type;
    }

    /**
     * 设置活动的类型
     * 
     * @param type
     *            活动的类型
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获得活动的分配方式
     * 
     * @return 活动的分配方式
     */
    public String getDispatchType() {
        return dispatchType;
    }

    /**
     * 设置活动的分配方式
     * 
     * @param dispatchType
     *            活动的分配方式
     */
    public void setDispatchType(String dispatchType) {
        this.dispatchType = dispatchType;
    }

    /**
     * 获得活动限制量的单位
     * 
     * @return 活动限制量的单位
     */
    public String getLimitUnit() {
        return limitUnit;
    }

    /**
     * 设置活动限制量的单位
     * 
     * @param limitUnit
     *            活动限制量的单位
     */
    public void setLimitUnit(String limitUnit) {
        this.limitUnit = limitUnit;
    }

    /**
     * 获得活动限制量的数量
     * 
     * @return 活动限制量的数量
     */
    public String getLimitCount() {
        return limitCount;
    }

    /**
     * 设置活动限制量的数量
     * 
     * @param limitCount
     *            活动限制量的数量
     */
    public void setLimitCount(String limitCount) {
        this.limitCount = limitCount;
    }

    /**
     * 获得活动的实现类型
     * 
     * @return 活动的实现类型
     */
    public String getImplementation() {
        return implementation;
    }

    /**
     * 设置活动的实现类型
     * 
     * @param implementation
     *            活动的实现类型
     */
    public void setImplementation(String implementation) {
        this.implementation = implementation;
    }

    /**
     * 获得参与人集合
     * 
     * @return 元素是Participant
     */
    public List getPerformers() {
        // Resolves performerIds into Participant objects from the enclosing package. For "a,b,a,x"
        // where x is not a package participant, the loop yields [a, b]: x is skipped and the
        // second a is dropped by contains, which relies on Participant equality. Order follows the
        // first appearance of each ID.
        List performers = new ArrayList();
        // A null ID string gives a new mutable empty list, while an empty string gives the shared
        // immutable Collections.EMPTY_LIST, so callers must not add to the result without
        // checking.
        if (this.performerIds == null) {
            return performers;
        }

        if (!"".equals(this.performerIds)) {
            StringTokenizer tokenizer = new StringTokenizer(this.performerIds, SEPERATOR);
            while (tokenizer.hasMoreTokens()) {
                // Each token triggers its own getPerformer lookup, which walks up to the package
                // and scans its participants linearly, so cost grows with the number of tokens
                // times the number of participants.
                Participant performer = getPerformer(tokenizer.nextToken());
                if (performer == null) {
                    continue;
                }
                // 如果当前集合里没有相同的ID则添加
                if (!performers.contains(performer)) {
                    performers.add(performer);
                }
            }
        } else {
            // 为空返回Empty
            return Collections.EMPTY_LIST;
        }

        return performers;
    }
    /**
     * 获得可选参与人集合
     * 
     * @return 元素是Participant
     */
    public List getOptionalPerformers() {
        // Same resolution as getPerformers, applied to optionalPerformerIds, with the same null
        // versus empty-string results and the same skipping of unknown and repeated IDs.
        List optionalPerformers = new ArrayList();
        if (this.optionalPerformerIds == null) {
            return optionalPerformers;
        }

        if (!"".equals(this.optionalPerformerIds)) {
            StringTokenizer tokenizer = new StringTokenizer(this.optionalPerformerIds, SEPERATOR);
            while (tokenizer.hasMoreTokens()) {
                Participant performer = getPerformer(tokenizer.nextToken());
                if (performer == null) {
                    continue;
                }
                // 如果当前集合里没有相同的ID则添加
                if (!optionalPerformers.contains(performer)) {
                    optionalPerformers.add(performer);
                }
            }
        } else {
            // 为空返回Empty
            return Collections.EMPTY_LIST;
        }

        return optionalPerformers;
    }

    /**
     * 获得指定的参与人
     * 
     * @param performerId
     *            指定的参与人的编号
     * @return 参与人
     */
    public Participant getPerformer(String performerId) {
        // Null returns null at once; otherwise the first participant whose getId equals the given
        // ID exactly, case and spaces included, wins, and no match or no enclosing package gives
        // null.
        if (performerId == null) {
            return null;
        }
        List participants = getParticipants();
        for (Iterator it = participants.iterator(); it.hasNext();) {
            Participant participant = (Participant) it.next();
            if (performerId.equals(participant.getId())) {
                return participant;
            }
        }
        return null;
    }

    /**
     * 获得参与人的编号列表，各编号间用逗号分割
     * 
     * @return 参与人的编号列表，各编号间用逗号分割
     */
    public String getPerformerIds() {
        return performerIds;
    }

    /**
     * 设置参与人的编号列表，各编号间用逗号分割
     * 
     * @param performerIds
     *            参与人的编号列表，各编号间用逗号分割
     */
    public void setPerformerIds(String performerIds) {
        this.performerIds = performerIds;
    }

    /**
     * 获得活动启动类型:自动/手工。
     * 
     * @return 活动启动类型:自动/手工。
     */
    public String getStartMode() {
        return startMode;
    }

    /**
     * 设置活动启动类型:自动/手工。
     * 
     * @param startMode
     *            活动启动类型:自动/手工。
     */
    public void setStartMode(String startMode) {
        this.startMode = startMode;
    }

    /**
     * 获得结束启动类型:自动/手工。
     * 
     * @return 结束启动类型:自动/手工。
     */
    public String getFinishMode() {
        return finishMode;
    }

    /**
     * 设置结束启动类型:自动/手工。
     * 
     * @param finishMode
     *            结束启动类型:自动/手工。
     */
    public void setFinishMode(String finishMode) {
        this.finishMode = finishMode;
    }

    /**
     * 获得子流程
     * 
     * @return 子流程
     */
    public SubFlow getSubFlow() {
        return subFlow;
    }

    /**
     * 设置子流程
     * 
     * @param subFlow
     *            子流程
     */
    public void setSubFlow(SubFlow subFlow) {
        this.subFlow = subFlow;
    }

    /**
     * 添加一个动作
     * 
     * @param action
     *            动作
     */
    protected void addAction(Action action) {
        // Called from Action.setParent; null and an action already in the list are ignored,
        // keeping each action once in insertion order.
        if (action != null && !actions.contains(action)) {
            actions.add(action);
        }
    }

    /**
     * 删除一个动作
     * 
     * @param action
     *            动作
     */
    protected void removeAction(Action action) {
        // Called from Action.dispose; removing an absent action leaves the list unchanged.
        actions.remove(action);
    }

    /**
     * 获得动作集合
     * 
     * @return 动作集合,元素是Action
     */
    public List getActions() {
        return actions;
    }

    /**
     * 获得指定编号的动作
     * 
     * @param actionId
     *            动作的编号
     * @return 动作
     */
    public Action getAction(String actionId) {
        // Linear search returning the first action with a matching ID; if the list holds repeated
        // IDs, which validate reports, the later ones are never returned.
        if (actionId == null) {
            return null;
        }
        for (Iterator it = actions.iterator(); it.hasNext();) {
            Action action = (Action) it.next();
            if (actionId.equals(action.getId())) {
                return action;
            }
        }
        return null;
    }

    /**
     * * 添加一个工具
     * 
     * @param tool
     *            工具
     */
    protected void addTool(Tool tool) {
        // Ignores null and tools already present by equals, so each tool is held once in insertion
        // order; validate walks this list when implementation is TOOL.
        if (tool != null && !tools.contains(tool)) {
            tools.add(tool);
        }
    }

    /**
     * 删除一个工具
     * 
     * @param tool
     *            工具
     */
    protected void removeTool(Tool tool) {
        tools.remove(tool);
    }

    /**
     * 获得工具集合
     * 
     * @return 工具集合,元素是Tool
     */
    public List getTools() {
        return tools;
    }

    /**
     * 获得指定编号的工具
     * 
     * @param toolId
     *            工具的编号
     * @return 工具
     */
    public Tool getTool(String toolId) {
        // Same first-match linear lookup as getAction, over the tools list.
        if (toolId == null) {
            return null;
        }
        for (Iterator it = tools.iterator(); it.hasNext();) {
            Tool tool = (Tool) it.next();
            if (toolId.equals(tool.getId())) {
                return tool;
            }
        }
        return null;
    }

    /**
     * 获得活动的分解方式
     * 
     * @return 活动的分解方式
     */
    public String getSplitType() {
        return splitType;
    }

    /**
     * 设置活动的分解方式
     * 
     * @param splitType
     *            活动的分解方式
     */
    public void setSplitType(String splitType) {
        // Defaults to the AND constant, as does joinType; neither setter checks the value it is
        // given.
        this.splitType = splitType;
    }

    /**
     * 获得流转的合并方式
     * 
     * @return 流转的合并方式
     */
    public String getJoinType() {
        return joinType;
    }

    /**
     * 设置流转的合并方式
     * 
     * @param joinType
     *            流转的合并方式
     */
    public void setJoinType(String joinType) {
        this.joinType = joinType;
    }

    /**
     * 获得合并条件
     * 
     * @return 合并条件
     */
    public Condition getJoinCondition() {
        return joinCondition;
    }

    /**
     * 设置合并条件
     * 
     * @param joinCondition
     *            合并条件
     */
    public void setJoinCondition(Condition joinCondition) {
        this.joinCondition = joinCondition;
    }

    /**
     * 获得活动的模拟信息
     * 
     * @return 活动的模拟信息，目前总是null
     */
    public SimulationInformation getSimulationInformation() {
        return null;
    }

    /**
     * 获得最后期限
     * 
     * @return 最后期限
     */
    public Deadline getDeadline() {
        return deadline;
    }

    /**
     * 设置最后期限
     * 
     * @param deadline
     *            最后期限
     */
    public void setDeadline(Deadline deadline) {
        this.deadline = deadline;
    }

    /**
     * 获得此活动的入流转
     * 
     * @return 此活动的入流转集合,元素是Transition
     */
    public List getJoinTransitions() {
        List joinTransitions = new ArrayList();
        // Precondition: the parent must be a WorkflowProcess or null, as the cast is unchecked;
        // with no parent the result is an empty list. Every transition of the process whose target
        // ID equals this activity's ID is collected, in the process's own order.
        WorkflowProcess process = (WorkflowProcess) this.getParent();
        if (process != null) {
            List transitions = process.getTransitions();
            for (Iterator it = transitions.iterator(); it.hasNext();) {
                Transition transition = (Transition) it.next();
                if (this.getId().equals(transition.getTo())) {
                    joinTransitions.add(transition);
                }
            }
            return joinTransitions;
        }
        return joinTransitions;
    }

    /**
     * 获得此活动的出流转
     * 
     * @return 此活动的出流转集合,元素是Transition
     */
    public List getSplitTransitions() {
        // Mirror of getJoinTransitions, matching on the transition's source ID instead of its
        // target, with the same WorkflowProcess-or-null precondition on the parent.
        List splitTransitions = new ArrayList();
        WorkflowProcess process = (WorkflowProcess) this.getParent();
        if (process != null) {
            List transitions = process.getTransitions();
            for (Iterator it = transitions.iterator(); it.hasNext();) {
                Transition transition = (Transition) it.next();
                if (this.getId().equals(transition.getFrom())) {
                    splitTransitions.add(transition);
                }
            }
            return splitTransitions;
        }
        return splitTransitions;
    }

    /**
     * 获得参与者集合
     * 
     * @return 参与者集合,元素是Participant
     */
    private List getParticipants() {
        // Climbs parent links until a WFPackage or the top of the tree is reached; for an activity
        // whose process sits directly under a package, the loop moves once, from the process to
        // the package.
        List participants = new ArrayList();
        Model model = this.getParent();
        while (model != null && !(model instanceof WFPackage)) {
            model = model.getParent();
        }
        // With no package found, the fresh empty list from above is returned, so every performer
        // lookup then yields null.
        if (model instanceof WFPackage) {
            participants = ((WFPackage) model).getParticipants();
        }
        return participants;
    }

    /**
     * 当前流程是否是开始活动
     * 
     * @return 是否为开始活动
     */
    public boolean isStartActivity() {
        // Compares with the START constant on the left, so a null type simply gives false.
        return WFDefineConstant.ACTIVITY_TYPE_START.getValue().equals(type);
    }

    /**
     * 当前流程是否是结束活动
     * 
     * @return 是否为结束活动
     */
    public boolean isFinishActivity() {
        return WFDefineConstant.ACTIVITY_TYPE_FINISH.getValue().equals(type);
    }

    /**
     * 验证活动的合法性。 这里的合法性检查的条件有： 1、动作、工具等在本流程里有定义 2、参与者要在本流程的包里定义 3、工具的实参个数和名称得与定义的相同。
     * 4、工具调用的应用程序的形参类型个数得与实参相同。
     * 
     * @return 验证错误
     */
    @Override
    public List validate() {
        // Checks run in this order: repeated action IDs, unresolved performer IDs, then tool
        // arguments when implementation is TOOL, or subflow arguments when it is SUBFLOW and a
        // subflow is set. Every report is of type WARN and names this activity, and offending IDs
        // are concatenated into one message per check, such as " ID: a ID: b".
        List errors = new ArrayList();

        // 1、动作、工具等在本流程里有定义。
        // 1.1动作
        // 验证流程里动作ID是否有重复
        List haveActions = new ArrayList();
        // Collects every repeat after the first occurrence: IDs x, y, x, x give " ID: x ID: x",
        // one entry per extra copy.
        String repeatActions = "";
        for (Iterator actionIt = actions.iterator(); actionIt.hasNext();) {
            Action action = (Action) actionIt.next();
            if (haveActions.contains(action.getId())) {
                repeatActions += " ID: " + action.getId();
            } else {
                haveActions.add(action.getId());
            }
        }
        // Each action's own validate runs only when no ID is repeated, so a duplicate hides any
        // errors the actions would report.
        if (!"".equals(repeatActions)) {
            ErrorReport error = new ErrorReport();
            error.setBaseModel(this);
            error.setMessage("动作" + repeatActions + "在活动里有重复定义。");
            error.setType(ErrorReport.WARN);
            errors.add(error);
        } else {
            // 如果没有重复则检查动作的合法性
            for (Iterator actionValidateIt = actions.iterator(); actionValidateIt.hasNext();) {
                Action action = (Action) actionValidateIt.next();
                errors.addAll(action.validate());
            }
        }
        // 1.2 参与者
        if (performerIds != null) {
            // The local list shadows the field, so this.performerIds below is the raw comma string
            // while performerIds here holds only the IDs that resolved through getPerformers.
            String otherIds = "";
            List performerIds = new ArrayList();
            for (Iterator performersIt = getPerformers().iterator(); performersIt.hasNext();) {
                Participant participant = (Participant) performersIt.next();
                performerIds.add(participant.getId());
            }
            StringTokenizer tokenizer = new StringTokenizer(this.performerIds, SEPERATOR);
            while (tokenizer.hasMoreTokens()) {
                String performerId = tokenizer.nextToken();

                // Any raw token absent from the resolved list is reported; for "a,z" with only a
                // defined in the package the message gains " ID: z". An empty string has no tokens
                // and reports nothing.
                if (!performerIds.contains(performerId)) {
                    otherIds += " ID: " + performerId;
                }
            }
            if (!"".equals(otherIds)) {
                ErrorReport error = new ErrorReport();
                error.setBaseModel(this);
                error.setMessage("活动里的操作者" + otherIds + "在包的参与者里没有定义。");
                error.setType(ErrorReport.WARN);
                errors.add(error);
            }
        }

        // 2、参数
        // 工具里
        if (WFDefineConstant.ACTIVITY_IMPLEMENT_TOOL.getValue().equals(this.getImplementation())) {
            // Gathers, across all tools, every ID in a tool's getDataFieldIds that has no matching
            // ID among that tool's getDataFields entries.
            String dataFieldIds = "";
            for (Iterator toolIt = tools.iterator(); toolIt.hasNext();) {
                Tool tool = (Tool) toolIt.next();
                // 记录数据项
                List actualIds = new ArrayList();
                // Built per tool, so an ID is only looked up among that tool's own data fields,
                // and only IDs are compared here, not types.
                for (Iterator actualsIt = tool.getDataFields().iterator(); actualsIt.hasNext();) {
                    DataField dataField = (DataField) actualsIt.next();
                    actualIds.add(dataField.getId());
                }
                for (Iterator dataFieldIdsIt = tool.getDataFieldIds().iterator(); dataFieldIdsIt.hasNext();) {
                    String dataFieldId = (String) dataFieldIdsIt.next();
                    if (!actualIds.contains(dataFieldId)) {
                        dataFieldIds += " ID: " + dataFieldId;
                    }
                }
            }
            if (!"".equals(dataFieldIds)) {
                ErrorReport error = new ErrorReport();
                error.setBaseModel(this);
                error.setMessage("工具里的实参" + dataFieldIds + "在流程的相关数据里没有定义。");
                error.setType(ErrorReport.WARN);
                errors.add(error);
            }

            // 工具的实参个数和应用程序的形参是否一致
            String toolIds = "";
            for (Iterator toolCheckIt = tools.iterator(); toolCheckIt.hasNext();) {
                Tool tool = (Tool) toolCheckIt.next();
                // A tool whose argument ID count differs from its application's formal parameter
                // count is reported once; with equal counts, types are compared position by
                // position, pairing the i-th formal parameter with the i-th entry of
                // getDataFields.
                if (tool.getDataFieldIds().size() != tool.getApplication().getFormalParameters().size()) {
                    toolIds += " ID: " + tool.getId();
                } else {
                    // 类型是否正确
                    for (int i = 0; i < tool.getDataFieldIds().size(); i++) {
                        // Each mismatching position appends the tool ID again, so a tool with two
                        // wrong types shows up twice in the message; the pairing holds only if
                        // both lists are kept in matching order.
                        if (!((FormalParameter) tool.getApplication().getFormalParameters().get(i)).getDataType()
                                .equals(((DataField) tool.getDataFields().get(i)).getDataType())) {
                            toolIds += " ID: " + tool.getId();
                        }
                    }
                }
            }
            if (!"".equals(toolIds)) {
                ErrorReport error = new ErrorReport();
                error.setBaseModel(this);
                error.setMessage("工具" + toolIds + "里的实参与它所调用的应用程序的形参在个数或类型上不一致。");
                error.setType(ErrorReport.WARN);
                errors.add(error);
            }
        }
        // 子流程中
        if (WFDefineConstant.ACTIVITY_IMPLEMENT_SUBFLOW.getValue().equals(this.getImplementation()) && subFlow != null) {
            // Same two checks as for tools, applied to the single subflow and checked against the
            // formal parameters of the process it calls.
            String dataFieldIds = "";
            // 记录数据项
            List actualIds = new ArrayList();
            for (Iterator actualsIt = subFlow.getDataFields().iterator(); actualsIt.hasNext();) {
                DataField dataField = (DataField) actualsIt.next();
                actualIds.add(dataField.getId());
            }
            for (Iterator dataFieldIdsIt = subFlow.getDataFieldIds().iterator(); dataFieldIdsIt.hasNext();) {
                String dataFieldId = (String) dataFieldIdsIt.next();
                if (!actualIds.contains(dataFieldId)) {
                    dataFieldIds += " ID: " + dataFieldId;
                }
            }
            if (!"".equals(dataFieldIds)) {
                ErrorReport error = new ErrorReport();
                error.setBaseModel(this);
                error.setMessage("子流程里的实参" + dataFieldIds + "在流程的相关数据里没有定义。");
                error.setType(ErrorReport.WARN);
                errors.add(error);
            }

            // 子流程的实参个数和所调用流程的形参是否一致
            String subFlowIds = "";
            // A count mismatch reports the subflow ID once; otherwise each position whose formal
            // parameter type differs from the i-th data field type appends the ID again, as for
            // tools.
            if (subFlow.getDataFieldIds().size() != subFlow.getWorkflowProcess().getFormalParameters().size()) {
                subFlowIds += " ID: " + subFlow.getId();
            } else {
                // 类型是否正确
                FormalParameter formalParameter = null;
                DataField dataField = null;
                for (int i = 0; i < subFlow.getDataFieldIds().size(); i++) {
                    formalParameter = (FormalParameter) subFlow.getWorkflowProcess().getFormalParameters().get(i);
                    dataField = (DataField) subFlow.getDataFields().get(i);
                    if (!formalParameter.getDataType().equals(dataField.getDataType())) {
                        subFlowIds += " ID: " + subFlow.getId();
                    }
                }
            }

            if (!"".equals(subFlowIds)) {
                ErrorReport error = new ErrorReport();
                error.setBaseModel(this);
                error.setMessage("子流程" + subFlowIds + "里的实参与它所调用的流程的形参在个数或类型上不一致。");
                error.setType(ErrorReport.WARN);
                errors.add(error);
            }
            // End *** 子流程的检查
            return errors;
        }
        // Reached when implementation is not SUBFLOW or no subflow is set, after any tool checks
        // have run.
        return errors;
    }

    /*
     * (non-Javadoc)
     * 
     * @see ces.workflow.wapi.define.Model#dispose()
     */
    @Override
    public void dispose() {
        // 从父节点中删除自身
        if (getParent() != null && getParent() instanceof WorkflowProcess) {
            ((WorkflowProcess) getParent()).removeActivity(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ces.workflow.wapi.define.Model#setParent(ces.workflow.wapi.define.Model)
     */
    @Override
    public void setParent(Model parent) {
        // After the base class stores the parent, a WorkflowProcess parent receives this activity
        // through addActivity, and any other parent type gets no list entry; dispose undoes only
        // the list entry through removeActivity and leaves the stored parent as is.
        super.setParent(parent);
        // 在父节点中添加自身
        if (getParent() != null && getParent() instanceof WorkflowProcess) {
            ((WorkflowProcess) getParent()).addActivity(this);
        }
    }

    /**
     * Debug dump to standard output of the base fields and the scalar settings, then the join
     * condition and subflow if set, then each action and each tool; optionalPerformerIds and
     * deadline are not printed.
     */
    @Override
    void print() {
        System.out.println("Activity 属性：");
        super.print();
        System.out.println(" type: " + type);
        System.out.println(" dispatchType: " + dispatchType);
        System.out.println(" limitCount: " + limitCount);
        System.out.println(" limitUnit: " + limitUnit);
        System.out.println(" implementation: " + implementation);
        System.out.println(" performerIds: " + performerIds);
        System.out.println(" performerChanageFlag: " + performerChanageFlag);
        System.out.println(" busiGroupName: " + busiGroupName);
        System.out.println(" startMode: " + startMode);
        System.out.println(" finishMode: " + finishMode);
        System.out.println(" splitType: " + splitType);
        System.out.println(" joinType: " + joinType);
        System.out.println(" activityOrder: " + activityOrder);
        if (joinCondition != null)
            joinCondition.print();
        if (subFlow != null)
            subFlow.print();
        Iterator actionIt = actions.iterator();
        while (actionIt.hasNext())
            ((Action) actionIt.next()).print();
        Iterator toolIt = tools.iterator();
        while (toolIt.hasNext())
            ((Tool) toolIt.next()).print();
    }

    /**
     * @return Returns the performerChanageFlag.
     */
    public String getPerformerChanageFlag() {
        return performerChanageFlag;
    }

    /**
     * @param performerChanageFlag
     *            The performerChanageFlag to set.
     */
    public void setPerformerChanageFlag(String performerChanageFlag) {
        this.performerChanageFlag = performerChanageFlag;
    }

    /**
     * @return Returns the busiGroupName.
     */
    public String getBusiGroupName() {
        return busiGroupName;
    }

    /**
     * @param busiGroupName
     *            The busiGroupName to set.
     */
    public void setBusiGroupName(String busiGroupName) {
        this.busiGroupName = busiGroupName;
    }

    public String getActivityOrder() {
        return activityOrder;
    }

    public void setActivityOrder(String activityOrder) {
        this.activityOrder = activityOrder;
    }

    /**
     * Raw comma-separated string behind getOptionalPerformers; validate does not check these IDs
     * against the package.
     */
    public String getOptionalPerformerIds() {
        return optionalPerformerIds;
    }

    public void setOptionalPerformerIds(String optionalPerformerIds) {
        this.optionalPerformerIds = optionalPerformerIds;
    }

}
