/*
 * Groups a process's id, its title and the name of its new-process page with the query models
 * defined for that process. The queries live in a LinkedHashMap keyed by each model's query name.
 * Iteration therefore follows the order in which names were first inserted, and each name maps to
 * at most one model.
 */
package ces.workflow.wapi.querydefine;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessDefineModel {
    /**
     * @uml.property name="processId"
     */
    private String processId;
    /**
     * @uml.property name="processTitle"
     */
    private String processTitle;
    /**
     * 新增流程信息页面
     *
     * @uml.property name="newProcessJspName"
     */
    private String newProcessJspName;
    /**
     * @uml.property name="queryModels"
     * @uml.associationEnd qualifier="QueryName:java.lang.Object ces.workflow.wapi.querydefine.QueryModel"
     */
     private Map queryModels = new LinkedHashMap();

    public void addQueryModel(QueryModel querymodel) {
        // Because put is used, adding a name that already exists replaces the earlier model but
        // keeps its original position; addQueryModel and updateQueryModel behave the same.
        queryModels.put(querymodel.getQueryName(), querymodel);
    }


    public void updateQueryModel(QueryModel querymodel) {
        queryModels.put(querymodel.getQueryName(), querymodel);
    }


    public Iterator getQueryModelIterator() {
        // Iterates the live values, so changing the map other than through this iterator's remove
        // while iterating makes the next step throw ConcurrentModificationException.
        return queryModels.values().iterator();
    }


    public QueryModel getQueryModel(String queryName) {
        // Returns null when no model has that name.
        return (QueryModel) queryModels.get(queryName);
    }

    /**
     * 不多判断，直接删除
     */
    public void deleteQueryModel(String queryName) {
        // Removing a name that is not present does nothing.
        queryModels.remove(queryName);
    }


    /**
     * @return
     * @uml.property name="queryModels"
     */
    public Map getQueryModels() {
        return queryModels;
    }


    /**
     * @param queryModels
     * @uml.property name="queryModels"
     */
    public void setQueryModels(Map queryModels) {
        // Replaces the map wholesale; insertion order holds only if the new map keeps it, and null
        // breaks the query methods.
        this.queryModels = queryModels;
    }


    /**
     * @return
     * @uml.property name="processId"
     */
    public String getProcessId() {
        return processId;
    }


    /**
     * @param processId
     * @uml.property name="processId"
     */
    public void setProcessId(String processId) {
        this.processId = processId;
    }


    /**
     * @return
     * @uml.property name="processTitle"
     */
    public String getProcessTitle() {
        return processTitle;
    }


    /**
     * @param processTitle
     * @uml.property name="processTitle"
     */
    public void setProcessTitle(String processTitle) {
        this.processTitle = processTitle;
    }


    /**
     * @return
     * @uml.property name="newProcessJspName"
     */
    public String getNewProcessJspName() {
        return newProcessJspName;
    }


    /**
     * @param newProcessJspName
     * @uml.property name="newProcessJspName"
     */
    public void setNewProcessJspName(String newProcessJspName) {
        this.newProcessJspName = newProcessJspName;
    }
}
