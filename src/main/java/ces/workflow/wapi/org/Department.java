/*
 * Adds a chairman id, kept as text whichever setter fills it.
 */
package ces.workflow.wapi.org;

/**
 * 部门组件
 */
public class Department extends AbstractElement implements WFDepartment {
    private String chairManId;

    public String getChairManId() {
        return chairManId;
    }

    /**
     * The int overload stores decimal text, so 42 becomes "42".
     */
    public void setChairManId(int ChairManId) {
        this.chairManId = String.valueOf(ChairManId);
    }

    public void setChairManId(String chairManId) {
        this.chairManId = chairManId;
    }
}
