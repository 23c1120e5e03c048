/*
 * Declares attribute lookup by name, plus a count and per-index names for enumeration.
 */
package ces.workflow.wapi;

public interface IAttribute {
	public Object getAttribute(String name);

	public int getAttributeCount();

	public Object getValueAttribute(String name);

	public String getAttributeName(int i);

}
