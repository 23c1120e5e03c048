package ces.workflow.wapi.org;

import ces.workflow.wapi.ActivityInstance;

/**
 * 执行人解析器接口
 * <p/>
 * 说明：解析结果User需要为已存在的人员
 */
public interface IUserParser {
    /**
     * 根据传回的参数自定义解析动态执行人员
     */
    User[] parserUser(String expression, String cWHL, String userId);

    /**
     * 根据节点中设定的参数自定义解析动态执行人员
     */
    User[] parserUser(String expression, ActivityInstance activityInstance, String userId);
}
