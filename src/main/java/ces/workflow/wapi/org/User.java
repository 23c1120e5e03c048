/*
 * Adds an email and an int display order; order is 0 until setOrder is called, and email stays
 * null until set.
 */
package ces.workflow.wapi.org;

/**
 * 用户组件
 */
public class User extends AbstractElement implements WFUser {
    private String email;
    private int order;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
