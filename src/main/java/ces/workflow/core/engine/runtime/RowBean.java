/*
 * Wraps a column-name map and an attribute map. The protected helpers convert raw column values
 * for subclass getters, while the IAttribute methods read the attribute map by name or by
 * position.
 */
package ces.workflow.core.engine.runtime;

import ces.workflow.wapi.AttributeInstance;
import ces.workflow.wapi.IAttribute;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bean over one table row, with the attributes (relevant data) of its process by name.
 */
public class RowBean implements IAttribute {
	protected final Map row;

	private final Map attributes;

	public RowBean(Map row, Map attributes) {
		this.row = row;
		// A null attribute map is replaced by an empty one, so the attribute methods have a map to
		// read.
		this.attributes = attributes == null ? new LinkedHashMap() : attributes;
	}

	protected long number(String column) {
		Object value = row.get(column);
		// A null column yields 0, so a missing number looks the same as a stored 0; a value that
		// is not a Number fails the cast.
		return value == null ? 0 : ((Number) value).longValue();
	}

	protected String text(String column) {
		Object value = row.get(column);
		return value == null ? null : value.toString();
	}

	protected Date date(String column) {
		return (Date) row.get(column);
	}

	public Object getAttribute(String name) {
		return attributes.containsKey(name) ? new AttributeInstance(name, attributes.get(name)) : null;
	}

	public int getAttributeCount() {
		return attributes.size();
	}

	public Object getValueAttribute(String name) {
		return attributes.get(name);
	}

	public String getAttributeName(int i) {
		// Position follows the map's iteration order, which is insertion order for the default
		// LinkedHashMap; an out-of-range i throws from List.get.
		List names = new ArrayList(attributes.keySet());
		return (String) names.get(i);
	}
}
