package ces.workflow.wapi.org;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds departments, users and roles in three lists that start empty. add keeps duplicates, and
 * remove drops only the first element equal to its argument.
 */
public class Organization {

    public Organization() {
        DepartmentList = new LinkedList();
        UserList = new LinkedList();
        RoleList = new LinkedList();
    }

    public List getDepartmentList() {
        return DepartmentList;
    }

    /**
     * Keeps the caller's list itself, so later add and remove calls change that list; null makes
     * them throw.
     */
    public void setDepartmentList(List DepartmentList) {
        this.DepartmentList = DepartmentList;
    }

    public void addDepartment(Department Department) {
        DepartmentList.add(Department);
    }

    public void removeDepartment(Department Department) {
        DepartmentList.remove(Department);
    }

    public List getUserList() {
        return UserList;
    }

    public void setUserList(List UserList) {
        this.UserList = UserList;
    }

    public void addUser(User User) {
        UserList.add(User);
    }

    public void removeUser(User User) {
        UserList.remove(User);
    }

    public List getRoleList() {
        return RoleList;
    }

    public void setRoleList(List RoleList) {
        this.RoleList = RoleList;
    }

    public void addRole(Role Role) {
        RoleList.add(Role);
    }

    public void removeRole(Role Role) {
        RoleList.remove(Role);
    }

    private List DepartmentList;
    private List UserList;
    private List RoleList;
}
