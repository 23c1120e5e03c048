package ces.workflow.wapi.querydefine;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 查询定义的原模型，对应于xml文件中的一个元素metamodel
 */
public class QueryDefineMetaModel {
    /**
     * @uml.property  name="queryName"
     */
    private String queryName;
    
    /**
     * @uml.property  name="queryTitle"
     */
    private String queryTitle;
    
    /**
     * @uml.property  name="jspSurffix"
     */
    private String jspSurffix;
    
    /**
     * @uml.property  name="queryConmments"
     */
    private String queryConmments;
    
    /**
     * @uml.property  name="queryStatus"
     */
    private String queryStatus;
    
    /**
     * @uml.property  name="queryActions"
     * @uml.associationEnd  qualifier="ActionName:java.lang.Object ces.workflow.wapi.querydefine.QueryActionModel"
     */
    private Map queryActions = new LinkedHashMap();

    /**
     * 增加
     *
     * @param qam
     */
    public void addQueryActions(QueryActionModel qam) {
        // The key is getActionName at the moment of the call. An existing name is replaced in
        // place, so add and update do the same thing, and iteration keeps the order of first
        // insertion.
        queryActions.put(qam.getActionName(), qam);
    }

    /**
     * 更新
     *
     * @param qam
     */
    public void updateQueryActions(QueryActionModel qam) {
        queryActions.put(qam.getActionName(), qam);
    }

    /**
     * 获得一个业务动作模型信息
     *
     * @param actionName
     * @return
     */
    public QueryActionModel getQueryAction(String actionName) {
        // Returns null when no action has that name.
        return (QueryActionModel) queryActions.get(actionName);
    }

    /**
     * 获得所有业务动作模型信息
     *
     * @return
     */
    public Iterator getQueryActionIterator() {
        // Values come in insertion order. Calling remove on this iterator deletes the action from
        // this model.
        return queryActions.values().iterator();
    }

    /**
     * 删除一个业务模型信息
     *
     * @param actionName
     */
    public void deleteQueryAction(String actionName) {
        // An unknown name is ignored.
        queryActions.remove(actionName);
    }

    /**
     * @return
     * @uml.property  name="queryName"
     */
    public String getQueryName() {
        return queryName;
    }

    /**
     * @param queryName
     * @uml.property  name="queryName"
     */
    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

    /**
     * @return
     * @uml.property  name="queryTitle"
     */
    public String getQueryTitle() {
        return queryTitle;
    }

    /**
     * @param queryTitle
     * @uml.property  name="queryTitle"
     */
    public void setQueryTitle(String queryTitle) {
        this.queryTitle = queryTitle;
    }

    /**
     * @return
     * @uml.property  name="jspSurffix"
     */
    public String getJspSurffix() {
        return jspSurffix;
    }

    /**
     * @param jspSurffix
     * @uml.property  name="jspSurffix"
     */
    public void setJspSurffix(String jspSurffix) {
        this.jspSurffix = jspSurffix;
    }

    /**
     * @return
     * @uml.property  name="queryConmments"
     */
    public String getQueryConmments() {
        return queryConmments;
    }

    /**
     * @param queryConmments
     * @uml.property  name="queryConmments"
     */
    public void setQueryConmments(String queryConmments) {
        this.queryConmments = queryConmments;
    }

    /**
     * @return
     * @uml.property  name="queryStatus"
     */
    public String getQueryStatus() {
        return queryStatus;
    }

    /**
     * @param queryStatus
     * @uml.property  name="queryStatus"
     */
    public void setQueryStatus(String queryStatus) {
        this.queryStatus = queryStatus;
    }

}
