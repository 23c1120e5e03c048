package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for models with an id, name, description and a list of extended attributes; subclasses
 * supply validate and dispose.
 */
public abstract class BaseModel extends Model {

    /**
     * This runs after Model's constructor has already called setParent, so it replaces the id
     * assigned there. It is null when the model has no parent.
     */
    private String id = getSequenceId();
    private String name;
    private String description;
    private List extendedAttributes = new ArrayList();

    public BaseModel(Model parent) {
        super(parent);
    }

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

    protected void addExtendedAttribute(ExtendedAttribute extendedAttribute) {
        // Null is ignored, but duplicates are not checked, so the same attribute or name can be
        // listed twice.
        if (extendedAttribute != null)
            extendedAttributes.add(extendedAttribute);
    }

    protected void removeExtendedAttribute(ExtendedAttribute extendedAttribute) {
        extendedAttributes.remove(extendedAttribute);
    }

    /**
     * Get all of extended attributes.
     * @return java.util.List A list of extended attributes.
     */
    public List getExtendedAttributes() {
        // Returns the live list, not a copy, so changes made through it change this model.
        return extendedAttributes;
    }

    /**
     * Get the extended attribute by name.
     * @param name ExtendedAttribute's name.
     * @return The extended attribute with given name, or null.
     */
    public ExtendedAttribute getExtendedAttribute(String name) {
        // Null never matches and attributes with a null name are skipped. The first match in
        // insertion order wins.
        if (name == null) {
            return null;
        }
        for (Iterator it = extendedAttributes.iterator(); it.hasNext();) {
            ExtendedAttribute ea = (ExtendedAttribute) it.next();
            // will not return the extended attribute until we find that the
            // name is not null and the name of the extended attribute
            // equals with specified name.
            if (ea.getName() != null && name.equals(ea.getName())) {
                return ea;
            }
        }
        return null;
    }

    /**
     * Get the extended attribute's value by name.
     *
     * @param name
     *            ExtendedAttribute's name.
     * @return The extended attribute's value with given name, or null.
     */
    public String getExtendedAttributeValue(String name) {
        if (this.getExtendedAttribute(name) != null) {
            return this.getExtendedAttribute(name).getValue();
        } else {
            return null;
        }
    }

    public void setParent(Model parent) {
        super.setParent(parent);
        // A null id, as left by construction without a parent, is filled in here. An existing id
        // is kept when the model is reparented.
        if (getId() == null)
            setId(getSequenceId());
    }

    /**
     * Validate this model, and list the error messages.
     *
     * @return A list of error messages.
     */
    abstract public List validate();

    void print() {
        System.out.println(" id: " + getId());
        System.out.println(" name: " + getName());
        System.out.println(" description: " + getDescription());
        for (Iterator it = extendedAttributes.iterator(); it.hasNext();) {
            ((ExtendedAttribute) it.next()).print();
        }
    }
}
