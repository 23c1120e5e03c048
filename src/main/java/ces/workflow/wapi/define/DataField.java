/*
 * Holds the id, name, type and description of one process variable and keeps a WorkflowProcess
 * parent's field list in step: setParent adds the field to that parent and dispose removes it.
 */
package ces.workflow.wapi.define;

/**
 * 流程变量（相关数据）。Registers itself with a WorkflowProcess parent like the other models.
 */
public class DataField extends Model {

    private String id;
    private String name;
    private String dataType;
    private String description;

    /**
     * A new field gets its id from getSequenceId and the basic string type until setDataType
     * changes it.
     */
    public DataField(Model parent) {
        super(parent);
        this.id = getSequenceId();
        this.dataType = WFDefineConstant.BASIC_TYPE_STRING.getValue();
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

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void dispose() {
        if (getParent() instanceof WorkflowProcess)
            ((WorkflowProcess) getParent()).removeDataField(this);
    }

    public void setParent(Model parent) {
        // Only a WorkflowProcess parent is told about the field; any other parent is simply stored
        // through Model.
        super.setParent(parent);
        if (getParent() instanceof WorkflowProcess)
            ((WorkflowProcess) getParent()).addDataField(this);
    }

    /**
     * Package-private debug dump of the four fields to standard output.
     */
    void print() {
        System.out.println("DataField ");
        System.out.println(" id: " + id);
        System.out.println(" name: " + name);
        System.out.println(" dataType: " + dataType);
        System.out.println(" description: " + description);
    }
}
