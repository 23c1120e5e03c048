/*
 * Declares lookup of attribute instances and their values, either by name or all at once.
 */
package ces.workflow.wapi;

public interface AttributeEntity {
	// 取得名字为name的属性名的值
	public AttributeInstance getAttribute(String name);

	// 取得属性名的值
	public AttributeInstance[] getAttributes();

	public Object getAttributeValue(String name);
}
