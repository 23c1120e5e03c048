/*
 * Bean base for the organisation elements: the three text fields start null and attributes starts
 * as an empty map.
 */
package ces.workflow.wapi.org;

import java.util.HashMap;
import java.util.Map;

/**
 * Id, name, description and free string attributes shared by users, departments and roles.
 */
public abstract class AbstractElement implements OrgElement {
    private String id;
    private String name;
    private String description;
    /**
     * Values are Strings. getAttribute returns null for a key that was never put, and putting an
     * existing key replaces its value.
     */
    private Map attributes = new HashMap();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAttribute(String name) {
        return (String) attributes.get(name);
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }
}
