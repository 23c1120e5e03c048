/*
 * Pairs a relevant-data name with a new value for an Action; setting an Action parent adds the
 * result to that action's list and dispose removes it, while other parent types are only recorded.
 */
package ces.workflow.wapi.define;

public class Result extends Model {

    private String relevantData;
    private String newValue;

    /**
     * Registration with an Action happens during this call, before either field is set.
     */
    public Result(Model parent) {
        super(parent);
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getRelevantData() {
        return relevantData;
    }

    public void setRelevantData(String relevantData) {
        this.relevantData = relevantData;
    }

    /**
     * @see ces.workflow.wapi.define.Model#dispose()
     */
    public void dispose() {
        // Without a parent there is nothing to remove from; the parent field itself is never
        // cleared here.
        if (getParent() == null) {
            return;
        }
        if (getParent() instanceof Action) {
            ((Action) getParent()).removeResult(this);
        }
    }

    public void setParent(Model parent) {
        super.setParent(parent);
        if (getParent() == null) {
            return;
        }
        if (getParent() instanceof Action) {
            ((Action) getParent()).addResult(this);
        }
    }

    /**
     * for test
     */
    void print() {
        System.out.println("Result ");
        System.out.println(" relevantData: " + relevantData);
        System.out.println(" newValue: " + newValue);
    }
}
