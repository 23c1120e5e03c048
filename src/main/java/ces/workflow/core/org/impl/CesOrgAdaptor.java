/*
 * Loads an organization XML file into an Organization model and answers lookups by linear scans
 * over its lists. Each query reaches the model through organization(), which calls update() while
 * the field is null. update() opens the file under the CES home, passes the stream to parser(),
 * and replaces the field. parser() turns each element into a User, Department or Role and copies
 * its XML attributes into the element's attribute map, where the membership queries read them.
 */
package ces.workflow.core.org.impl;

import ces.workflow.core.util.XmlBeans;
import ces.workflow.util.Globals;
import ces.workflow.wapi.org.Department;
import ces.workflow.wapi.org.OrgElement;
import ces.workflow.wapi.org.Organization;
import ces.workflow.wapi.org.Role;
import ces.workflow.wapi.org.User;
import ces.workflow.wapi.org.WFOrgAccess;
import ces.workflow.wapi.org.WFOrgException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

/**
 * 组织机构访问 over cesHome/Organization.xml: Department, User and Role elements. Relations are kept
 * as OrgElement attributes: a department's ParentId, a user's DepartmentId and RoleIds (comma
 * separated). The file is read on first use and again by update().
 */
public class CesOrgAdaptor implements WFOrgAccess {
    /**
     * These names must match the XML attribute names exactly, because parser stores attributes
     * under their own names.
     */
    public static final String PARENT_ID = "ParentId";
    public static final String DEPARTMENT_ID = "DepartmentId";
    public static final String ROLE_IDS = "RoleIds";

    /**
     * Null until the first load; update() swaps in a freshly parsed model rather than merging.
     */
    private Organization organization;

    /**
     * Synchronized so that concurrent first callers wait while one of them loads; later callers
     * find the field set and return it.
     */
    private synchronized Organization organization() throws WFOrgException {
        if (organization == null) {
            update();
        }
        return organization;
    }

    public void update() throws WFOrgException {
        String file = Globals.getCesHome() + "/Organization.xml";
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The field is assigned only after a successful parse, so a parse exception leaves
                // the previous model in place; the stream is closed either way.
                organization = parser(in);
            } finally {
                in.close();
            }
        } catch (java.io.IOException ex) {
            // I/O failures, including a missing file, are wrapped with the file path in the
            // message.
            throw new WFOrgException("读组织机构文件出错: " + file, ex);
        }
    }

    public Organization parser(InputStream is) throws WFOrgException {
        Organization result = new Organization();
        try {
            List elements = XmlBeans.children(XmlBeans.read(new InputSource(is)), null);
            for (Iterator it = elements.iterator(); it.hasNext();) {
                Element element = (Element) it.next();
                OrgElement orgElement;
                if ("User".equals(element.getTagName())) {
                    orgElement = new User();
                    result.addUser((User) orgElement);
                } else if ("Department".equals(element.getTagName())) {
                    orgElement = new Department();
                    result.addDepartment((Department) orgElement);
                } else if ("Role".equals(element.getTagName())) {
                    orgElement = new Role();
                    result.addRole((Role) orgElement);
                } else {
                    // Any other tag aborts the whole parse, and this exception is rethrown below
                    // unchanged rather than wrapped again.
                    throw new WFOrgException("组织机构文件中未知的元素: " + element.getTagName());
                }
                XmlBeans.fromElement(element, orgElement);
                NamedNodeMap attributes = element.getAttributes();
                // Every XML attribute is stored as a string, including those fromElement has
                // already mapped; this is how ParentId, DepartmentId and RoleIds become readable.
                for (int i = 0; i < attributes.getLength(); i++) {
                    Attr attribute = (Attr) attributes.item(i);
                    orgElement.putAttribute(attribute.getName(), attribute.getValue());
                }
            }
        } catch (WFOrgException ex) {
            throw ex;
        } catch (Exception ex) {
            // Other failures, such as malformed XML, are wrapped with their message.
            throw new WFOrgException("解析组织机构文件出错: " + ex.getMessage(), ex);
        }
        return result;
    }

    private static OrgElement find(List elements, String id) {
        for (Iterator it = elements.iterator(); it.hasNext();) {
            OrgElement element = (OrgElement) it.next();
            // Returns the first match, so a duplicate id hides later elements; a null id argument
            // matches nothing.
            if (element.getId().equals(id)) {
                return element;
            }
        }
        return null;
    }

    public User getUserById(String pUserId) throws WFOrgException {
        // Null when no user has the id.
        return (User) find(organization().getUserList(), pUserId);
    }

    public Role getRoleById(String pRoleId) throws WFOrgException {
        return (Role) find(organization().getRoleList(), pRoleId);
    }

    public Department getDepartmentById(String pDeptId) throws WFOrgException {
        return (Department) find(organization().getDepartmentList(), pDeptId);
    }

    /** Users of the department and/or role (null matches any), in their order. */
    private List users(String pDeptId, String pRoleId) throws WFOrgException {
        List users = new ArrayList();
        for (Iterator it = organization().getUserList().iterator(); it.hasNext();) {
            User user = (User) it.next();
            // A null filter skips that test, and a user with no DepartmentId attribute never
            // matches a non-null department.
            if ((pDeptId == null || pDeptId.equals(user.getAttribute(DEPARTMENT_ID)))
                    && (pRoleId == null || roleIds(user).contains(pRoleId))) {
                users.add(user);
            }
        }
        // Sorted ascending by getOrder; Collections.sort is stable, so users with equal order keep
        // file order.
        Collections.sort(users, new Comparator() {
            public int compare(Object a, Object b) {
                return ((User) a).getOrder() - ((User) b).getOrder();
            }
        });
        return users;
    }

    private static List roleIds(User user) {
        String ids = user.getAttribute(ROLE_IDS);
        // Splits on commas without trimming, so "r1, r2" yields " r2", which does not equal "r2";
        // a missing attribute gives an empty list.
        return ids == null ? Collections.EMPTY_LIST : Arrays.asList(ids.split(","));
    }

    public List getUsersOfDept(String pDeptId) throws WFOrgException {
        return users(pDeptId, null);
    }

    public List getUsersOfRole(String pRoleId) throws WFOrgException {
        return users(null, pRoleId);
    }

    public List getUsersOfDeptRole(String pDeptId, String pRoleId) throws WFOrgException {
        return users(pDeptId, pRoleId);
    }

    public List getAllDepartment() throws WFOrgException {
        // Returns a new list, so callers can change it without altering the loaded model.
        return new ArrayList(organization().getDepartmentList());
    }

    public List getAllRole() throws WFOrgException {
        return new ArrayList(organization().getRoleList());
    }

    public List getRootDeptList() throws WFOrgException {
        return getSubDeptList(null);
    }

    /** The departments whose parent is the given one (null: those without a parent). */
    public List getSubDeptList(String pDeptId) throws WFOrgException {
        List departments = new ArrayList();
        for (Iterator it = organization().getDepartmentList().iterator(); it.hasNext();) {
            Department department = (Department) it.next();
            String parentId = department.getAttribute(PARENT_ID);
            if (pDeptId == null ? parentId == null : pDeptId.equals(parentId)) {
                departments.add(department);
            }
        }
        return departments;
    }

    public boolean hasRole(String pUserId, String pRoleId) throws WFOrgException {
        User user = getUserById(pUserId);
        // An unknown user gives false rather than an exception.
        return user != null && roleIds(user).contains(pRoleId);
    }

    public boolean isInDept(String pUserId, String pDeptId) throws WFOrgException {
        User user = getUserById(pUserId);
        // pDeptId must not be null when the user exists, because equals is called on it.
        return user != null && pDeptId.equals(user.getAttribute(DEPARTMENT_ID));
    }
}
