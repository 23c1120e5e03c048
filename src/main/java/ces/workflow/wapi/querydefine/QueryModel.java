package ces.workflow.wapi.querydefine;

import java.util.List;

/**
 * One query definition. queryName is the key ProcessDefineModel stores it under, so a model
 * already added there stays under its old name after a rename. Every field starts null, including
 * both field lists.
 */
public class QueryModel {
    /**
     * This is public and not final, so an assignment anywhere changes it for every caller. This
     * class never copies it into columnCount, which stays null until set.
     */
    public static String DEFAULT_COLUMNCOUNT = "8";
    /**
     * @uml.property name="queryKey"
     */
    private String queryKey;
    /**
     * @uml.property name="queryName"
     */
    private String queryName;
    /**
     * @uml.property name="queryTitle"
     */
    private String queryTitle;
    /**
     * @uml.property name="columnCount"
     */
    private String columnCount;
    /**
     * @uml.property name="orderNodeName"
     */
    private String orderNodeName;
    /**
     * @uml.property name="orderFieldName"
     */
    private String orderFieldName;
    /**
     * @uml.property name="busiActionNames"
     */
    private String busiActionNames;
    /**
     * @uml.property name="queryStatus"
     */
    private String queryStatus;
    /**
     * @uml.property name="startFlowJsp"
     */
    private String startFlowJsp;

    /**
     * @uml.property name="condFields"
     */
    // 获取显示在节点级别上的字段
    private List condFields;
    /**
     * @uml.property name="dispFields"
     */
    private List dispFields;


    /**
     * @return
     * @uml.property name="queryTitle"
     */
    public String getQueryTitle() {
        return queryTitle;
    }

    /**
     * @param queryTitle
     * @uml.property name="queryTitle"
     */
    public void setQueryTitle(String queryTitle) {
        this.queryTitle = queryTitle;
    }

    /**
     * @return
     * @uml.property name="queryName"
     */
    public String getQueryName() {
        return queryName;
    }

    /**
     * @param queryName
     * @uml.property name="queryName"
     */
    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }


    /**
     * @return
     * @uml.property name="busiActionNames"
     */
    public String getBusiActionNames() {
        // Several action names share this one String. This class does not split it.
        return busiActionNames;
    }

    /**
     * @param busiActionNames
     * @uml.property name="busiActionNames"
     */
    public void setBusiActionNames(String busiActionNames) {
        this.busiActionNames = busiActionNames;
    }

    /**
     * @return
     * @uml.property name="queryKey"
     */
    public String getQueryKey() {
        return queryKey;
    }

    /**
     * @param queryKey
     * @uml.property name="queryKey"
     */
    public void setQueryKey(String queryKey) {
        this.queryKey = queryKey;
    }

    /**
     * @return
     * @uml.property name="columnCount"
     */
    public String getColumnCount() {
        return columnCount;
    }

    /**
     * @param columnCount
     * @uml.property name="columnCount"
     */
    public void setColumnCount(String columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * @return
     * @uml.property name="orderNodeName"
     */
    public String getOrderNodeName() {
        return orderNodeName;
    }

    /**
     * @param orderNodeName
     * @uml.property name="orderNodeName"
     */
    public void setOrderNodeName(String orderNodeName) {
        this.orderNodeName = orderNodeName;
    }

    /**
     * @return
     * @uml.property name="orderFieldName"
     */
    public String getOrderFieldName() {
        return orderFieldName;
    }

    /**
     * @param orderFieldName
     * @uml.property name="orderFieldName"
     */
    public void setOrderFieldName(String orderFieldName) {
        this.orderFieldName = orderFieldName;
    }

    /**
     * @return
     * @uml.property name="condFields"
     */
    public List getCondFields() {
        // Returns null until setCondFields has been called, because no list is created here.
        return condFields;
    }

    /**
     * @param condFields
     * @uml.property name="condFields"
     */
    public void setCondFields(List condFields) {
        // Keeps the caller's list itself, so later changes to that list show up here.
        this.condFields = condFields;
    }

    /**
     * @return
     * @uml.property name="dispFields"
     */
    public List getDispFields() {
        return dispFields;
    }

    /**
     * @param dispFields
     * @uml.property name="dispFields"
     */
    public void setDispFields(List dispFields) {
        this.dispFields = dispFields;
    }

    /**
     * @return
     * @uml.property name="queryStatus"
     */
    public String getQueryStatus() {
        return queryStatus;
    }

    public void setQueryStatus(String queryStatus) {
        this.queryStatus = queryStatus;
    }

    /**
     * @return
     * @uml.property name="startFlowJsp"
     */
    public String getStartFlowJsp() {
        return startFlowJsp;
    }

    /**
     * @param startFlowJsp
     * @uml.property name="startFlowJsp"
     */
    public void setStartFlowJsp(String startFlowJsp) {
        this.startFlowJsp = startFlowJsp;
    }
}
