package ces.workflow.wapi.querydefine;

/**
 * One business action of a query meta model.
 */
public class QueryActionModel {
    private String actionName;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}
