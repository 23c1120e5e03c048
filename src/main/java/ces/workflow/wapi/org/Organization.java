/*
 * Holds an organization's departments, users and roles in three untyped lists. The constructor
 * creates each list empty, so the add and remove methods work before any setter is called. The
 * getters return the live lists, so changes made through them show in this object.
 */
package ces.workflow.wapi.org;

import java.util.LinkedList;
import java.util.List;

public class Organization {

    public Organization() {
        departmentList = new LinkedList();
        userList = new LinkedList();
        roleList = new LinkedList();
    }

    public List getDepartmentList() {
        return departmentList;
    }

    /**
     * Replaces the list outright; passing null makes later addDepartment and removeDepartment
     * calls throw NullPointerException.
     */
    public void setDepartmentList(List departmentList) {
        this.departmentList = departmentList;
    }

    public void addDepartment(Department department) {
        departmentList.add(department);
    }

    public void removeDepartment(Department department) {
        departmentList.remove(department);
    }

    public List getUserList() {
        return userList;
    }

    public void setUserList(List userList) {
        this.userList = userList;
    }

    public void addUser(User user) {
        userList.add(user);
    }

    /**
     * List.remove drops only the first element equal to the argument, as judged by that element's
     * equals.
     */
    public void removeUser(User user) {
        userList.remove(user);
    }

    public List getRoleList() {
        return roleList;
    }

    public void setRoleList(List roleList) {
        this.roleList = roleList;
    }

    public void addRole(Role role) {
        roleList.add(role);
    }

    public void removeRole(Role role) {
        roleList.remove(role);
    }

    private List departmentList;
    private List userList;
    private List roleList;
}
