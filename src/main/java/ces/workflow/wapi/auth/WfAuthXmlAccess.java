package ces.workflow.wapi.auth;

import java.util.HashMap;
import java.util.List;

/**
 * Read and query methods report failure through WFAuthException. updateAuthXml declares no checked
 * exception and reports its outcome only through the returned boolean. Maps and lists are untyped,
 * so callers must cast the entries themselves.
 */
public interface WfAuthXmlAccess
{
    /**
     * 取得所有权限定义包信息
     * 
     * @throws WFAuthException
     */
    List getAuthPackages() throws WFAuthException;

    /**
     * 
     * <p>Description: 根据packageId processId activityIds </p>
     *
     * @param packageId
     * @param activityIds
     */
    public AuthWorkflowprocess getProcess(String packageId, List activityIds)
            throws WFAuthException;

    /**
     * 根据packageId processId 查询所有的环节
     * 
     * @param packageId
     * @param processId
     */
    List getActivity(String packageId, String processId) throws WFAuthException;

    /**
     * 
     * <p>Description: 根据packageId processId activityId</p>
     *
     * @param packageId
     * @param processId
     * @param activityId
     */
    List getAuth(String packageId, String processId, String activityId)
            throws WFAuthException;

    /**
     * 
     * <p>Description: 根据属性标识获取developtitle</p>
     *
     * @param authFields
     */
    HashMap getDisplayAuthMamp(List authFields) throws WFAuthException;

    /**
     * 
     * <p>Description: 根据属性标识查询 developtitle</p>
     *
     * @param authFields
     */
    public HashMap getReadonlyAuthMamp(List authFields) throws WFAuthException;

    /**
     * 
     * <p>Description: 更新权限xml</p>
     *
     * @param list
     */
    public boolean updateAuthXml(List list);
}
