/*
 * A mutable name-value pair. The value is an untyped Object, so readers cast it back to whatever
 * type was stored; both fields stay null after the no-argument constructor.
 */
package ces.workflow.wapi;

/**
 * One process attribute (relevant data): its name and value.
 */
public class AttributeInstance {
	private String name;

	private Object value;

	public AttributeInstance() {
	}

	public AttributeInstance(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
