/*
 * Holds one action of an activity definition: an optional Condition and an ordered list of Result
 * objects. setParent with an Activity enters the action into that activity's list via addAction,
 * and dispose takes it out via removeAction, so only those two calls keep the parent link and the
 * parent's list in step.
 */
package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 动作
 * 
 */
public class Action extends BaseModel {

    /** 动作的条件 */
    private Condition condition;

    /** 结果集 */
    private List results = new ArrayList();

    public Action(Model parent) {
        super(parent);
    }

    /**
     * 获得动作的条件
     * 
     * @return 动作的条件。
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * 设置动作的条件
     * 
     * @param condition
     *            动作的条件
     */
    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * 添加一个结果
     * 
     * @param result
     *            结果集
     */
    protected void addResult(Result result) {
        // Null and a result already held, as judged by equals, are ignored, so each result appears
        // once and insertion order is kept.
        if (result != null && !results.contains(result)) {
            results.add(result);
        }
    }

    /**
     * 删除一个结果
     * 
     * @param result
     *            结果
     */
    protected void removeResult(Result result) {
        results.remove(result);
    }

    /**
     * 获得结果集合
     * 
     * @return 结果集合,元素是Result
     */
    public List getResults() {
        // Returns the live list, not a copy; changes made through it skip the null and duplicate
        // checks of addResult.
        return results;
    }

    /**
     * 验证动作的合法性。
     * 
     * @return 验证错误
     */
    @Override
    public List validate() {
        List errors = new ArrayList();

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
        if (getParent() != null && getParent() instanceof Activity) {
            ((Activity) getParent()).removeAction(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see ces.workflow.wapi.define.Model#setParent(ces.workflow.wapi.define.Model)
     */
    @Override
    public void setParent(Model parent) {
        super.setParent(parent);
        // 在父节点中添加自身
        if (getParent() != null && getParent() instanceof Activity) {
            ((Activity) getParent()).addAction(this);
        }
    }

    /**
     * Debug dump to standard output: header, base fields, the condition if set, then every result
     * in list order.
     */
    @Override
    void print() {
        System.out.println("Action ");
        super.print();
        if (condition != null) {
            condition.print();
        }
        Iterator it = results.iterator();
        while (it.hasNext())
            ((Result) it.next()).print();
    }

}
