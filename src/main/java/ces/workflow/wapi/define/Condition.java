/*
 * Holds one condition expression and keeps its parent's single condition slot pointing at it: an
 * Activity's join condition, or an Action's or Transition's condition.
 */
package ces.workflow.wapi.define;

public class Condition extends Model {

    private String express;

    public Condition(Model parent) {
        super(parent);
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    /**
     * @see ces.workflow.wapi.define.Model#dispose()
     */
    public void dispose() {
        // Clears the slot that setParent filled; this object's own parent reference stays set.
        if (getParent() != null) {
            if (getParent() instanceof Activity) {
                ((Activity) getParent()).setJoinCondition(null);
            } else if (getParent() instanceof Action) {
                ((Action) getParent()).setCondition(null);
            } else if (getParent() instanceof Transition) {
                ((Transition) getParent()).setCondition(null);
            }
        }
    }

    /**
     * Runs from the Model constructor too, so creating a Condition with an Activity, Action or
     * Transition parent replaces any condition already in that slot; other parent types are only
     * recorded.
     */
    public void setParent(Model parent) {
        super.setParent(parent);
        if (getParent() != null) {
            if (getParent() instanceof Activity) {
                ((Activity) getParent()).setJoinCondition(this);
            } else if (getParent() instanceof Action) {
                ((Action) getParent()).setCondition(this);
            } else if (getParent() instanceof Transition) {
                ((Transition) getParent()).setCondition(this);
            }
        }
    }

    void print() {
        System.out.println("Condition ");
        System.out.println(" express: " + express);
    }
}
