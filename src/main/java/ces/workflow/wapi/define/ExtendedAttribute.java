/*
 * A name/value pair attached to a BaseModel, which adds itself to the parent's attribute list when
 * its parent is set and removes itself on dispose.
 */
package ces.workflow.wapi.define;

public class ExtendedAttribute extends Model {

    /**
     * This initializer runs after the Model constructor has already added the object to the
     * parent's list, so the entry briefly has a null name, which BaseModel's name lookup skips
     * while a free name is chosen here.
     */
    private String name = getSequenceId();
    private String value;

    public ExtendedAttribute(Model parent) {
        super(parent);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @see ces.workflow.wapi.define.Model#dispose()
     */
    public void dispose() {
        if (getParent() == null) {
            return;
        }
        if (getParent() instanceof BaseModel) {
            ((BaseModel) getParent()).removeExtendedAttribute(this);
        }
    }

    public void setParent(Model parent) {
        super.setParent(parent);
        if (getParent() == null) {
            return;
        }
        if (getParent() instanceof BaseModel) {
            ((BaseModel) getParent()).addExtendedAttribute(this);
        }
    }

    /**
     * for test
     */
    void print() {
        System.out.println("ExtendedAttribute ");
        System.out.println(" name: " + name);
        System.out.println(" value: " + value);
    }
}
