/*
 * Declares the lookups the workflow engine makes against an organization store. It finds single
 * users, roles and departments by id, and lists members by department, by role or by both. It
 * walks the department tree from its roots down and checks membership. It can also build an
 * Organization from an input stream and be told to update after the engine's organization data
 * changes. Every method reports failure as WFOrgException.
 */
package ces.workflow.wapi.org;

import java.io.InputStream;
import java.util.List;

/**
 * The returned lists are raw, so their element types are fixed only by the implementations.
 */
public interface WFOrgAccess {
    /**
     * 根据ID取建相应的用户
     */
    public User getUserById(String pUserId)
            throws WFOrgException;

    /**
     * 根据ID取建相应的角色
     */
    public Role getRoleById(String pRoleId)
            throws WFOrgException;

    /**
     * 根据ID取建相应的部门
     */
    public Department getDepartmentById(String pDeptId)
            throws WFOrgException;

    /**
     * 取得指定部门下所有的用户
     */
    public List getUsersOfDept(String pDeptId)
            throws WFOrgException;

    /**
     * 取得拥有指定角色的所有用户
     */
    public List getUsersOfRole(String pRoleId)
            throws WFOrgException;

    /**
     * 取得拥有指定角色、并且属于指定部门的所有用户
     */
    public List getUsersOfDeptRole(String pDeptId, String pRoleId)
            throws WFOrgException;

    /**
     * 取得所有的部门
     */
    public List getAllDepartment()
            throws WFOrgException;

    /**
     * 获得所有角色
     */
    public List getAllRole()
            throws WFOrgException;

    /**
     * 取得部门树的所有根部门的列表
     */
    public List getRootDeptList()
            throws WFOrgException;

    /**
     * 取得指定部门的所有下级部门列表
     */
    public List getSubDeptList(String pDeptId)
            throws WFOrgException;

    /**
     * 判断用户是否拥有指定角色
     */
    public boolean hasRole(String pUserId, String pRoleId)
            throws WFOrgException;

    /**
     * 判断用户是否属于指定部门
     */
    public boolean isInDept(String pUserId, String pDeptId)
            throws WFOrgException;

    /**
     * 解析流程应用的组织机构数据文件到对应的JavaBean
     */
    public Organization parser(InputStream is)
            throws WFOrgException;

    /**
     * 当引擎中组织机构数据被改变后，通知到开发平台进行相应的设置
     */
    public void update()
            throws WFOrgException;
}
