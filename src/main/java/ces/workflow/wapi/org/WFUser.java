/*
 * Extends the organization-element contract with an email address and an integer order.
 */
package ces.workflow.wapi.org;

public interface WFUser extends OrgElement {


    public String getEmail();

    public void setEmail(String email);

    public int getOrder();

    public void setOrder(int order);
}
