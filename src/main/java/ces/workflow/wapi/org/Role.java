package ces.workflow.wapi.org;

/**
 * 角色组件
 */
public class Role extends AbstractElement implements WFRole {
}
