/*
 * Adds a chairman id to the shared organization-element contract.
 */
package ces.workflow.wapi.org;

public interface WFDepartment extends OrgElement {


    public String getChairManId();

    public void setChairManId(int ChairManId);
}
